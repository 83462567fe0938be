/*
 * Rewrites each outgoing request. It adds the manager's shared headers, then token and
 * api-version, and without network asks OkHttp to answer from cache even if up to 604800 seconds
 * (7 days) stale.
 */
package com.zennedor.fhouse.http

import com.blankj.utilcode.util.NetworkUtils
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.utils.SharePreUser
import okhttp3.Interceptor
import okhttp3.Response

object RequestInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        if(null != HttpManager.headers){
            // headers() replaces the whole header set, so it runs before the addHeader calls.
            request.headers(HttpManager.headers!!)
        }
        request.addHeader("token", SharePreUser.getString(Constance.TOKEN.v2))
        request.addHeader("api-version", "1")
        request.run {

            if(!NetworkUtils.isAvailable()){
                header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7)
            }
            return chain.proceed(build())
        }
    }
}
