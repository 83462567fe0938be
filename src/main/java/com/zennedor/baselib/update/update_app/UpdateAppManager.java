package com.zennedor.baselib.update.update_app;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.AppUtils;
import com.zennedor.baselib.utils.FileUtils;
import com.zennedor.baselib.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * app版本更新：检查新版本，弹窗确认后下载并安装
 */
public class UpdateAppManager {

    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final Map<String, String> params;
    private final boolean isPost;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        params = builder.params;
        isPost = builder.isPost;
    }

    /**
     * 检查新版本，结果交给 callback
     */
    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback cb = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                updateApp = callback.parseJson(result);
                if (updateApp != null && updateApp.isUpdate()) {
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (isPost) {
            httpManager.asyncPost(updateUrl, params, cb);
        } else {
            httpManager.asyncGet(updateUrl, params, cb);
        }
    }

    /**
     * 更新弹窗，确定后在弹窗里显示下载进度，下载完安装
     */
    public void showDialogFragment() {
        if (updateApp == null || activity == null || activity.isFinishing()) {
            return;
        }
        String message = "版本：" + updateApp.getNew_version();
        if (!TextUtils.isEmpty(updateApp.getTarget_size())) {
            message += "\n大小：" + updateApp.getTarget_size();
        }
        if (!TextUtils.isEmpty(updateApp.getUpdate_log())) {
            message += "\n\n" + updateApp.getUpdate_log();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(message)
                .setCancelable(!updateApp.isConstraint())
                .setPositiveButton("立即更新", null);
        if (!updateApp.isConstraint()) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog dialog = builder.show();
        // 下载过程中弹窗不关闭
        final Button btnSure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSure.setEnabled(false);
                download(dialog, btnSure);
            }
        });
    }

    private void download(final AlertDialog dialog, final Button btnSure) {
        String fileName = "update_" + updateApp.getNew_version() + ".apk";
        httpManager.download(updateApp.getApk_file_url(), FileUtils.INSTANCE.getPATH(), fileName, new HttpManager.FileCallback() {
            @Override
            public void onProgress(final float progress, long total) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage("正在下载 " + (int) (progress * 100) + "%");
                    }
                });
            }

            @Override
            public void onBefore() {
                dialog.setMessage("正在下载…");
            }

            @Override
            public void onResponse(File file) {
                dialog.dismiss();
                AppUtils.installApp(file);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.INSTANCE.showShort(TextUtils.isEmpty(msg) ? "下载失败" : msg);
                btnSure.setEnabled(true);
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private Map<String, String> params = new HashMap<>();
        private boolean isPost;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setPost(boolean post) {
            isPost = post;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
