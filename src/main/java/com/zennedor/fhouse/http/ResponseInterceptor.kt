package com.zennedor.fhouse.http

import okhttp3.Interceptor
import okhttp3.Response

object ResponseInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val response = chain.proceed(chain.request())
            response.code.apply {

            }
            response.newBuilder()
                .header("Cache-Control", "public, max-age=" + 60 * 60 * 24 * 7)
                .removeHeader("Pragma")
                .build()
                .let {
                    return it
                }
        }catch (e:Exception){
            // The failure goes on as it is, so callers tell a timeout from an unknown host.
            throw e
        }
    }
}
