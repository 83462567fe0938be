/*
 * Builds one shared OkHttp client whose interceptors stamp every request with common headers and a
 * cache policy, and react to 401 and 409 responses. The request interceptor is added before the
 * logging interceptor, so the log shows the added headers. The response interceptor is a network
 * interceptor, so it sees only responses that came from the network, not cache hits. Subclasses
 * supply the logging level and the URLs exempt from the 401 broadcast; level() is called while
 * this base class is being constructed.
 */
package com.zennedor.baselib.http

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.zennedor.baselib.BaseApp
import com.zennedor.baselib.conf.KeyConf
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.utils.FileUtils
import com.zennedor.baselib.utils.MD5Utils
import com.zennedor.baselib.utils.SharePreUser
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 请求动作的入口
 */
abstract class BaseHttpManager {
    /**
     * The setter gets another JVM name so that the explicit setHeaders below does not clash with
     * the property's generated setter.
     */
    @set:JvmName("assignHeaders")
    var headers: Headers? = null
    fun setHeaders(h: Headers?) { headers = h }
    /**
     * Read only when httpClient is built during construction, so changing it afterwards leaves the
     * client's timeouts at the value they had then.
     */
    var timeout: Long = 30;
    /**
     * 请求拦截，在okhttp中，为header添加统一的参数
     */
    var baseRequestInterceptor: Interceptor =
        Interceptor(fun(chain): Response {
            val builder = chain.request().newBuilder()
            // When set, these headers replace every header the request came with, and the fixed
            // headers below are appended after them.
            headers?.let { builder.headers(it) }
            //添加统一参数
            //拼接token
            val token = SharePreUser.getString(Constance.TOKEN.v2)
            builder.addHeader("token", token)
            builder.addHeader("api-version", "1")
            val nowTime = System.currentTimeMillis()
            builder.addHeader("timestamp", nowTime.toString())
            builder.addHeader(
                "apiSecret",
                MD5Utils.encode(MD5Utils.encode(nowTime.toString() + KeyConf.comName))
            )
            //根据网络是否可用设置不同的缓存机制
            val request = if (!NetworkUtils.isAvailable()) //无网络时只读取缓存
                // Offline, only-if-cached lets OkHttp answer from a cached copy up to a day stale.
                // With no such copy, OkHttp fails the call with a 504 instead of going to the
                // network.
                builder
                    .header("Cache-Control", "public, only-if-cached, max-stale=$CACHE_TIME")
                    .build()
            else // 有网络时从网络取，回来的数据留作无网络时用
                builder.header("Cache-Control", "no-cache").build()
            return chain.proceed(request)
        })
    /**
     * 响应拦截，在okhttp中，处理返回码
     */
    var baseResponseInterceptor: Interceptor =
        Interceptor(fun(chain): Response {
            try {
                //获取返回体
                val proceed = chain.proceed(chain.request())
                if (proceed.code == 401) {
                    var isFliter = false;
                    if (!filterUrls().isNullOrEmpty()) {
                        // A match is any substring of the full URL. The loop does not stop at the
                        // first hit, so each match is logged.
                        for (s in filterUrls()!!) {
                            if (chain.request().url.toString().contains(s)) {
                                isFliter = true
                                LogUtils.e("===过滤了401==" + chain.request().url.toString())
                            }
                        }
                    }
                    LogUtils.e("===401==" + isFliter)
                    //用户令牌过期
                    if (!isFliter) {
                        BaseApp.getInstance().sendBroadcast(Intent("action_http_401"))
                    } else {
                        SharePreUser.clearAll()
                    }
                } else if (proceed.code == 409) {
                    BaseApp.getInstance().sendBroadcast(Intent("action_http_409"))
                }
                val maxAge = CACHE_TIME//在线缓存60*60*24秒,缓存一天
                return proceed.newBuilder()
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .removeHeader("Pragma")
                    .build()
            } catch (e: Exception) {
                // The failure goes on as it is; BaseObservableSubscriber.onError classifies errors
                // by their text.
                throw e
            }
        })


    /**
     * 返回401时需要过滤的地址：匹配的请求只清除用户数据，不发送401广播
     */
    abstract fun filterUrls(): List<String>?

    //缓存时间 一天
    private val CACHE_TIME = 60 * 60 * 24

    //获取请求类型不同的打印方式
    abstract fun level(): HttpLoggingInterceptor.Level

    val httpClient = OkHttpClient
        .Builder()
        .cache(
            Cache(
                File(FileUtils.getJsonCacheDir()), 10 * 1024 * 1024.toLong()
            )
        )//设置缓存路径和大小
        .addInterceptor(baseRequestInterceptor)//这个是请求拦截
        .addNetworkInterceptor(baseResponseInterceptor)//这个是响应拦截，在网络层改写缓存头才会存入缓存
        .addInterceptor(
            HttpLoggingInterceptor().setLevel(
                level()
            ))
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()
}
