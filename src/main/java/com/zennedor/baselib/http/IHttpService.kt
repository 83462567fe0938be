package com.zennedor.baselib.http

import com.zennedor.baselib.update.update_app.UpdateAppBean
import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * app更新接口
 */
interface IHttpService {

    @GET
    fun getAppUpdateInfo(@Url url: String, @QueryMap params: Map<String, String>): Observable<UpdateAppBean>

    @FormUrlEncoded
    @POST
    fun getAppUpdateInfoPost(@Url url: String, @FieldMap params: Map<String, String>): Observable<UpdateAppBean>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>
}
