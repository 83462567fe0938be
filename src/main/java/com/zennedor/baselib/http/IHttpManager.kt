package com.zennedor.baselib.http

import java.net.SocketTimeoutException
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * HTTP框架的入口类
 */
object IHttpManager : BaseHttpManager() {
    /**
     * Retrofit 网络接口实例
     */
    private val retrofit: IHttpService = Retrofit.Builder()
        .baseUrl(IHttpUrl.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(httpClient)
        .build()
        .create(IHttpService::class.java)

    /**
     * 响应拦截，在okhttp中，处理返回码
     */
    private var responseInterceptor =
        Interceptor(fun(chain): Response {
            try {
                //获取返回体
                val proceed = chain.proceed(chain.request());

                val maxAge = 60 * 60 * 24 * 7//在线缓存60*60*24*7秒,缓存7天
                return proceed.newBuilder()
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .removeHeader("Pragma")
                    .build();

            } catch (e: Exception) {
                throw SocketTimeoutException()
            }
        })

    /**
     * NONE makes the logging interceptor in httpClient print nothing.
     */
    override fun level(): HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE
    fun request(): IHttpService {
        // headers is shared state read by the request interceptor at send time; it stays null, as
        // request(header) gives its headers to a client of its own.
        headers = null
        return retrofit
    }

    fun request(header: HashMap<String, String>): IHttpService {
        // Headers.Builder.add throws IllegalArgumentException for names or values with illegal
        // characters. An empty map still yields empty headers, which replace the request's own
        // headers.
        val builder = Headers.Builder()
        for ((key, value) in header) {
            builder.add(key, value)
        }
        // These headers go with this service's own calls alone, not through the shared field.
        val own = builder.build()
        return Retrofit.Builder()
            .baseUrl(IHttpUrl.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(httpClient.newBuilder().apply { interceptors().add(0, Interceptor { it.proceed(it.request().newBuilder().headers(own).build()) }) }.build())
            .build()
            .create(IHttpService::class.java)
    }
    /**
     * 不过滤任何地址的401
     */
    override fun filterUrls(): List<String>? {

        // null exempts no URL, so every 401 sends the action_http_401 broadcast.
        return null
    }
}
