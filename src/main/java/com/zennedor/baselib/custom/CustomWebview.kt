package com.zennedor.baselib.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 开启 JS 和 DOM storage 的 WebView
 */
@SuppressLint("SetJavaScriptEnabled")
class CustomWebview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
