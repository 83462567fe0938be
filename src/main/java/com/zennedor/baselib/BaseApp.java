package com.zennedor.baselib;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;

/**
 * 基础Application：保存全局实例
 */
public class BaseApp extends Application {

    public static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first: the HTTP managers and the preference helpers read it.
        instance = this;
        super.onCreate();
    }

    /**
     * 加载动画的lottie json（assets/loading.json）
     */
    public InputStream getInputStream() throws IOException {
        return getAssets().open("loading.json");
    }
}
