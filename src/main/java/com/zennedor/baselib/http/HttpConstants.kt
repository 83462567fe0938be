package com.zennedor.baselib.http

/**
 * 请求错误：v1 在异常信息中匹配（不分大小写），v2 为提示
 */
enum class HttpConstants(val v1: String, val v2: String) {
    FAIL_TIMEOUT("SocketTimeoutException", "网络连接超时，请稍后重试"),
    FAIL_JSON_PARSE_ERROR("Json", "数据解析错误"),
    FAIL_400("HTTP 400", "请求参数错误"),
    FAIL_404("HTTP 404", "请求的地址不存在"),
    FAIL_401("HTTP 401", "登录已失效，请重新登录"),
    FAIL_441("HTTP 441", "请求被拒绝"),
    FAIL_411("HTTP 411", "请求长度错误"),
    FAIL_413("HTTP 413", "请求内容过大"),
    FAIL_500("HTTP 500", "服务器错误，请稍后重试"),
    FAIL_502("HTTP 502", "服务器暂不可用，请稍后重试"),
    FAIL_504("HTTP 504", "网络不可用，请检查网络"),
    FAIL_TIMEOUT2("timeout", "请求超时，请稍后重试"),
    FAIL_UNKNOWN_HOST("UnknownHostException", "无法连接服务器，请检查网络"),
    FAIL("", "请求失败，请稍后重试")
}
