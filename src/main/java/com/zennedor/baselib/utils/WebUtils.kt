/*
 * Shows either a web page or an HTML fragment in a WebView. The overload that loads content
 * installs a WebViewClient and wraps fragments in a page with a viewport and base styles. The
 * other overloads pass a default text color, or first hook up a progress bar through a
 * WebChromeClient.
 */
package com.zennedor.baselib.utils

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * WebView 加载：http 开头按网址打开，否则按 html 内容显示
 */
object WebUtils {

    fun webViewLoad(content: String, webView: WebView) {
        webViewLoad(content, webView, "#333333")
    }

    /**
     * pb 显示加载进度，加载完隐藏
     */
    fun webViewLoad(content: String, webView: WebView, pb: ProgressBar) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                pb.progress = newProgress
                pb.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
        // The chrome client is set before loading starts, so the first progress events reach the
        // bar.
        webViewLoad(content, webView)
    }

    /**
     * textColor 为 html 文字颜色，如 "#666666"；图片宽度不超过屏幕
     */
    fun webViewLoad(content: String, webView: WebView, textColor: String) {
        // 链接在本 WebView 内打开
        webView.webViewClient = WebViewClient()
        // Any string starting with "http", including "https", loads as a URL; everything else is
        // shown as HTML.
        if (content.startsWith("http")) {
            webView.loadUrl(content)
        } else {
            val html = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                    "<style>body{margin:0;padding:0;color:$textColor;word-wrap:break-word;}" +
                    "img{max-width:100%;height:auto;}</style></head><body>$content</body></html>"
            // With a null base URL, relative links and image paths in the fragment do not resolve
            // against any host.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
    }
}
