package com.zennedor.baselib.update.update_app;

import java.io.File;
import java.util.Map;

/**
 * app更新用的网络请求
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /**
     * 下载文件到 path/fileName
     */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /**
         * 下载进度 0..1，在下载线程回调
         */
        void onProgress(float progress, long total);

        void onBefore();

        void onResponse(File file);

        void onError(String msg);
    }
}
