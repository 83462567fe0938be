package com.zennedor.baselib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.zennedor.baselib.BaseApp

/**
 * 管理打开的界面
 */
object ActivityManager {
    private val activityList = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        if (!activityList.contains(activity)) activityList.add(activity)
    }

    fun delActivity(activity: Activity) {
        activityList.remove(activity)
    }

    fun getActivityList(): List<Activity> = activityList

    /**
     * 关闭所有界面（退出登录）
     */
    fun delAllActivity() {
        ArrayList(activityList).forEach { it.finish() }
        activityList.clear()
    }

    /**
     * 从最上层界面打开，没有界面时用 Application 新开任务栈
     */
    fun startActivity(clazz: Class<*>) {
        startActivity(ActivityUtils.getTopActivity() ?: BaseApp.instance, clazz, null)
    }

    fun startActivity(clazz: Class<*>, bundle: Bundle) {
        startActivity(ActivityUtils.getTopActivity() ?: BaseApp.instance, clazz, bundle)
    }

    fun startActivity(context: Context, clazz: Class<*>) {
        startActivity(context, clazz, null)
    }

    private fun startActivity(context: Context, clazz: Class<*>, bundle: Bundle?) {
        val intent = Intent(context, clazz)
        bundle?.let { intent.putExtras(it) }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
