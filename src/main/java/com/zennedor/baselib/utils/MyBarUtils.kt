/*
 * Makes the status bar transparent, with dark or light text and icons. It can also push a title
 * view down by the status-bar height, so the title is not drawn under the bar.
 */
package com.zennedor.baselib.utils

import android.app.Activity
import android.view.View
import com.blankj.utilcode.util.BarUtils

/**
 * 沉浸式状态栏
 */
object MyBarUtils {

    /**
     * 透明状态栏，flag 为 true 时状态栏文字为深色（白色标题栏）
     */
    fun setTitle(activity: Activity, flag: Boolean) {
        BarUtils.transparentStatusBar(activity)
        BarUtils.setStatusBarLightMode(activity, flag)
    }

    /**
     * 同 setTitle，并给标题栏加上状态栏高度的上边距
     */
    fun setTitleCL(activity: Activity, flag: Boolean, titleView: View) {
        setTitle(activity, flag)
        BarUtils.addMarginTopEqualStatusBarHeight(titleView)
    }
}
