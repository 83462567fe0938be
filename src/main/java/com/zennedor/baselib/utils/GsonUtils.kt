/*
 * Wraps one shared Gson instance that serializes objects and parses JSON into a given class.
 */
package com.zennedor.baselib.utils

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> asEntity(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
