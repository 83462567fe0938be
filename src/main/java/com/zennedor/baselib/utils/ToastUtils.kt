/*
 * Forwards messages to the utilcode ToastUtils and drops any message that is null or empty.
 */
package com.zennedor.baselib.utils

import android.text.TextUtils

/**
 * Toast工具类
 */
object ToastUtils {
    fun showShort(msg: String?) {
        if (TextUtils.isEmpty(msg)) return
        com.blankj.utilcode.util.ToastUtils.showShort(msg)
    }

    fun showShort(msg: CharSequence?) {
        // A CharSequence overload so that styled text reaches the toast unchanged.
        if (TextUtils.isEmpty(msg)) return
        com.blankj.utilcode.util.ToastUtils.showShort(msg)
    }

    fun showShort(msg: String?, vararg args: String?) {
        if (TextUtils.isEmpty(msg)) return
        // The args are forwarded as a spread vararg together with msg.
        com.blankj.utilcode.util.ToastUtils.showShort(msg, *args)
    }

    fun showLong(msg: String?) {
        if (TextUtils.isEmpty(msg)) return
        com.blankj.utilcode.util.ToastUtils.showLong(msg)
    }
}
