package com.zennedor.baselib.http

/**
 * 接口根地址（以 / 结尾），在第一次请求前设置
 */
object IHttpUrl {
    @JvmField
    var BASE_URL: String = System.getProperty("fhouse.baseUrl") ?: "http://127.0.0.1:8080/house/"
}
