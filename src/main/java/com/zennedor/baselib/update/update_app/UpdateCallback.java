/*
 * Base callback for an update check, with default hooks that subclasses override. parseJson turns
 * the JSON text from the HTTP layer into an UpdateAppBean. hasNewApp shows the manager's dialog by
 * default. onBefore, onAfter and noNewApp do nothing unless overridden.
 */
package com.zennedor.baselib.update.update_app;

import com.zennedor.baselib.utils.GsonUtils;

public class UpdateCallback {

    /**
     * 数据解析
     */
    protected UpdateAppBean parseJson(String json) {
        // If parsing throws, this empty bean is returned instead of an exception.
        UpdateAppBean updateAppBean = new UpdateAppBean();
        try {
            updateAppBean = GsonUtils.asEntity(json,UpdateAppBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateAppBean;
    }

    /**
     * 有新版本
     *
     * @param updateApp        新版本信息
     * @param updateAppManager app升级的管理器，可以调用此对象更新apk
     */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    /**
     * 网络请求之前
     */
    protected void onBefore() {

    }

    /**
     * 网络请求之后
     */
    protected void onAfter() {

    }

    /**
     * 没有新版本
     */

    protected void noNewApp(String error) {

    }

}
