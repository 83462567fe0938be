package com.zennedor.baselib.enumer

/**
 * v2 为存储的 key
 */
enum class Constance(val v1: String, val v2: String) {
    TOKEN("用户令牌", "token"),
    USER("用户信息", "user")
}
