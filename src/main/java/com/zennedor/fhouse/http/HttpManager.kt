/*
 * Hands out HttpService proxies for the app's API. request() returns one shared proxy, built once
 * over the base class's httpClient with Gson bodies and RxJava3 Observables, after passing null to
 * setHeaders. request(header) instead builds a fresh proxy on each call, whose client carries the
 * given headers.
 */
package com.zennedor.fhouse.http

import com.zennedor.baselib.http.BaseHttpManager
import com.zennedor.baselib.http.IHttpUrl
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager : BaseHttpManager() {

    /**
     * Despite its name this holds the generated HttpService proxy, not the Retrofit instance, and
     * it is created once when the object is first used.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(IHttpUrl.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(httpClient)
        .build().create(HttpService::class.java)

    private var requestInterceptor : Interceptor = RequestInterceptor

    var responseInterceptor : Interceptor = ResponseInterceptor

    /**
     * 日志输出级别
     */
    override fun level() = HttpLoggingInterceptor.Level.BODY

    override fun filterUrls() = listOf<String>().toList()

    fun request(): HttpService {
        setHeaders(null)
        return retrofit
    }

    fun request(header: HashMap<String, String>): HttpService {
        val headerBuilder= Headers.Builder()
        for (entry in header.entries) {
            // Headers.Builder.add throws IllegalArgumentException when a name or value holds
            // characters OkHttp disallows, such as non-ASCII text.
            headerBuilder.add(entry.key, entry.value)
        }
        // These headers go with this service's own calls alone, not through the shared field.
        val own = headerBuilder.build()
        // Index 0 puts the header interceptor ahead of the client's other application
        // interceptors. headers(own) replaces every header the request already had, so an empty
        // map sends the request with none.
        return Retrofit.Builder()
            .baseUrl(IHttpUrl.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(httpClient.newBuilder().apply { interceptors().add(0, Interceptor { it.proceed(it.request().newBuilder().headers(own).build()) }) }.build())
            .build().create(HttpService::class.java)
    }

}
