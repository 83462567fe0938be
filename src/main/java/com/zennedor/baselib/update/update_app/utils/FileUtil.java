package com.zennedor.baselib.update.update_app.utils;

import com.zennedor.baselib.update.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class FileUtil {

    /**
     * 把下载内容写到 path/fileName，边写边回调进度
     */
    public static File saveFile(ResponseBody body, String path, String fileName, HttpManager.FileCallback callback) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        long total = body.contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    callback.onProgress(sum * 1f / total, total);
                }
            }
            fos.flush();
        } finally {
            body.close();
        }
        return file;
    }
}
