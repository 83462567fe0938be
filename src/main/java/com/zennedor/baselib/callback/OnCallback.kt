package com.zennedor.baselib.callback

/**
 * 通用回调，弹窗中 null 为取消，1 为确定
 */
fun interface OnCallback<in T> {
    fun callback(t: T?)
}
