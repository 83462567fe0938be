/*
 * Debounces repeated actions across the whole app with one shared timestamp. Every call resets the
 * 2-second window, whether it returns true or not.
 */
package com.zennedor.baselib.utils

object ClickUtils {
    private const val INTERVAL = 2000L
    private var lastTime = 0L

    /**
     * 距上次调用不到 2 秒返回 true
     */
    @Synchronized
    fun isMultipleJump(): Boolean {
        val now = System.currentTimeMillis()
        val multiple = now - lastTime < INTERVAL
        lastTime = now
        return multiple
    }
}
