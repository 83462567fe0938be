/*
 * Keeps per-user strings in the "user" preferences file, apart from the "app" file, so clearAll
 * wipes only this data. A missing key reads as an empty string.
 */
package com.zennedor.baselib.utils

import android.content.Context
import android.content.SharedPreferences
import com.zennedor.baselib.BaseApp

/**
 * 用户数据（token等），退出登录时清空
 */
object SharePreUser {
    private val sp: SharedPreferences
        get() = BaseApp.instance.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun saveString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun clearAll() {
        sp.edit().clear().apply()
    }
}
