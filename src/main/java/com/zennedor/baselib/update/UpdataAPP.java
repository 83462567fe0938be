/*
 * Starts an update check for the given URL and reacts to its result. It builds an UpdateAppManager
 * that uses UpdateAppHttpUtil as its HTTP layer with an empty parameter map, then runs checkNewApp
 * with an anonymous UpdateCallback. When a new version is reported, the manager's update dialog is
 * shown; otherwise the reason is logged. The context is cast to Activity, so callers must pass an
 * Activity.
 */
package com.zennedor.baselib.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.zennedor.baselib.update.update_app.UpdateAppBean;
import com.zennedor.baselib.update.update_app.UpdateAppManager;
import com.zennedor.baselib.update.update_app.UpdateCallback;

import java.util.HashMap;

/**
 * app更新辅助类
 */
public class UpdataAPP {

    public static void updataApp(final Context context, String url) {
        // TextUtils.isEmpty covers both null and "", so no manager is built and no request is made
        // without a URL.
        if(TextUtils.isEmpty(url)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // setPost(false) asks for a non-POST request.
        new UpdateAppManager.Builder()
                .setActivity((Activity) context)
                .setPost(false)
                .setHttpManager(new UpdateAppHttpUtil(context))
                .setUpdateUrl(url)
                .setParams(params)
                .build()
                .checkNewApp(new UpdateCallback() {

                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    protected void noNewApp(String error) {
                        // The base noNewApp in UpdateCallback does nothing, so the call only keeps
                        // any base behaviour before the log line.
                        super.noNewApp(error);
                        LogUtils.e("====app更新="+error);
                    }

                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }
}
