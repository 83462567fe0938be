/*
 * Keeps app-wide strings in the "app" preferences file, apart from the "user" file. Reads fall
 * back to the given default, or to an empty string when none is given.
 */
package com.zennedor.baselib.utils

import android.content.Context
import android.content.SharedPreferences
import com.zennedor.baselib.BaseApp

/**
 * 应用数据（城市、广告等），退出登录不清空
 */
object SharePreUtils {
    private val sp: SharedPreferences
        get() = BaseApp.instance.getSharedPreferences("app", Context.MODE_PRIVATE)

    fun getString(key: String): String = getString(key, "")

    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def

    fun saveString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }
}
