/*
 * Declares the app's server API for Retrofit. Each method maps one HttpUrl path, resolved against
 * the base URL the service is built with, to an RxJava3 Observable of a ResultBean wrapper. Form
 * posts send @Field or @FieldMap pairs as a URL-encoded body, and GETs put @Query or @QueryMap
 * values in the query string. Paged lists take pageNum and pageSize as strings and return a
 * BaseBean of items. A call's Observable sends nothing until it is subscribed.
 */
package com.zennedor.fhouse.http

import com.zennedor.baselib.bean.AreaBean
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.bean.BaoBeiBean
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.BillBean
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.bean.CityBean
import com.zennedor.fhouse.bean.ConditionBean
import com.zennedor.fhouse.bean.HomeBean
import com.zennedor.fhouse.bean.HouseBean
import com.zennedor.fhouse.bean.MsgBean
import com.zennedor.fhouse.bean.OssBean
import com.zennedor.fhouse.bean.OtherBean
import com.zennedor.fhouse.bean.UserBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface HttpService {

    @FormUrlEncoded
    @POST(HttpUrl.API_LOGIN)
    fun login(
        @Field("account") account: String?,
        @Field("msgCode") msgCode: String?
    ): Observable<ResultBean<UserBean>>

    @FormUrlEncoded
    @POST(HttpUrl.API_PWD_CHECK)
    fun checkPwd(
        @Field("securityPassword") securityPassword:String
    ):Observable<ResultBean<CateBean>>

    @GET(HttpUrl.API_USER_INFO)
    fun userInfo(): Observable<ResultBean<UserBean>>

    /**
     * The Kotlin name state is sent as the objType query parameter. When it is null, Retrofit
     * leaves that parameter off the URL.
     */
    @GET(HttpUrl.API_BILL_LIST)
    fun billList(
        @Query("objType") state:String?,
        @Query("pageNum") pageNum:String,
        @Query("pageSize") pageSize:String
    ): Observable<ResultBean<BaseBean<BillBean>>>

    @GET(HttpUrl.API_EXTEND_LIST)
    fun getExtendList(
        @Query("pageNum") pageNum:String,
        @Query("pageSize") pageSize:String
    ):Observable<ResultBean<BaseBean<UserBean>>>

    /**
     * Each map entry becomes one form field, URL-encoded by Retrofit. The field names come
     * entirely from the caller's keys.
     */
    @FormUrlEncoded
    @POST(HttpUrl.API_UPDATE_USER)
    fun updateUser(
        @FieldMap map: HashMap<String, String>
    ):Observable<ResultBean<String>>

    @GET(HttpUrl.API_SYS_MSG_LIST)
    fun sysMsgList(
        @Query("pageNum") pageNum:String,
        @Query("pageSize") pageSize:String
    ):Observable<ResultBean<BaseBean<MsgBean>>>

    @GET(HttpUrl.API_NOTICE_MSG_LIST)
    fun noticeMsgList(
        @Query("pageNum") pageNum:String,
        @Query("pageSize") pageSize:String
    ):Observable<ResultBean<BaseBean<MsgBean>>>

    @GET(HttpUrl.API_NOTICE_MSG_DETAIL)
    fun noticeMsgDetail(@Query("id") id:String):Observable<ResultBean<MsgBean>>

    /**
     * A null regionOptId drops the parameter, so the request goes to the bare home path.
     */
    @GET(HttpUrl.API_HOME)
    fun getHomeData(
        @Query("regionOptId") regionOptId:String?
    ):Observable<ResultBean<HomeBean>>

    @GET(HttpUrl.API_AD_LIST)
    fun getAdList():Observable<ResultBean<BanBean>>

    @GET(HttpUrl.API_AUTH_INFO)
    fun authInfo():Observable<ResultBean<UserBean>>

    @GET(HttpUrl.API_STS_INFO)
    fun getOssInfo2():Observable<ResultBean<OssBean>>

    @GET(HttpUrl.API_MSG_NUM)
    fun msgNum():Observable<ResultBean<MsgBean>>

    @GET(HttpUrl.API_COLLECT_LIST)
    fun houseCollectList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<HouseBean>>>

    @GET(HttpUrl.API_HOT_TAG_LIST)
    fun hotTagList(
        @Query("cityId") cityId:String
    ):Observable<ResultBean<List<BanBean>>>

    @GET(HttpUrl.API_CITY_LIST)
    fun getCityList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ):Observable<ResultBean<BaseBean<CityBean>>>

    /**
     * Entries become query parameters in HashMap iteration order, which need not match the order
     * they were put in.
     */
    @GET(HttpUrl.API_HOUSE_LIST)
    fun houseList(
        @QueryMap map: HashMap<String, String>
    ):Observable<ResultBean<BaseBean<HouseBean>>>

    @GET(HttpUrl.API_HOUSE_RENT_LIST)
    fun getHouseRentList():Observable<ResultBean<List<ConditionBean>>>

    @GET(HttpUrl.API_HOUSE_SCREEN)
    fun getHouseScreen(@Query("upId")upId:String):Observable<ResultBean<List<ConditionBean>>>

    /**
     * Both values travel in the URL query string, not in a form body.
     */
    @GET(HttpUrl.API_MSG_CODE)
    fun getMsgCode(
        @Query("account")account: String,
        @Query("secret")secret: String
        ):Observable<ResultBean<OtherBean>>

    @GET(HttpUrl.API_SYS_CODE_LIST)
    fun getSysList(
        @Query("type")type: String
    ):Observable<ResultBean<List<BanBean>>>

    @GET(HttpUrl.API_TIMESTAMP)
    fun getTimeStamp(
        @Query("phone")phone: String
    ):Observable<ResultBean<String>>

    @FormUrlEncoded
    @POST(HttpUrl.API_COLLECT)
    fun collect(
        @Field("objId") objId: String
    ):Observable<ResultBean<String>>

    @FormUrlEncoded
    @POST(HttpUrl.API_FEEDBACK)
    fun feedback(
        @FieldMap map: HashMap<String, String>
    ):Observable<ResultBean<String>>

    @FormUrlEncoded
    @POST(HttpUrl.API_WITHDRAWAL_APPLY)
    fun withdrawal(
        @FieldMap map: HashMap<String, String>
    ):Observable<ResultBean<String>>

    @GET(HttpUrl.API_WITHDRAWAL_DETAIL)
    fun withdrawalDetail(
        @Query("id") id: String
    ):Observable<ResultBean<BillBean>>

    @GET(HttpUrl.API_HOUSE_REGION)
    fun getHouseRegion(
        @Query("cityId") cityId: String
    ):Observable<ResultBean<List<AreaBean>>>

    @GET(HttpUrl.API_TIPS_LIST)
    fun getHouseTips(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ):Observable<ResultBean<BaseBean<BanBean>>>

    /**
     * Retrofit turns the non-null coordinates into text with toString, so 31.23 is sent as
     * lat=31.23. A null lat or lon is left out.
     */
    @GET(HttpUrl.API_HOUSE_DETAIL)
    fun houseDetail(
        @Query("id") id: String,
        @Query("lat") lat: Double?,
        @Query("lon") lon: Double?
    ):Observable<ResultBean<HouseBean>>

    @FormUrlEncoded
    @POST(HttpUrl.API_SET_PWD)
    fun updatePwd(
        @FieldMap map: HashMap<String, String>
    ):Observable<ResultBean<String>>

    @FormUrlEncoded
    @POST(HttpUrl.API_SAVE_AUTH)
    fun saveAuth(
        @FieldMap map: HashMap<String, String>
    ):Observable<ResultBean<String>>

    @FormUrlEncoded
    @POST(HttpUrl.API_SAVE_BAOBEI)
    fun saveBaobei(
        @FieldMap map: HashMap<String, String>
    ):Observable<ResultBean<String>>


    /**
     * Works like houseList: each map entry becomes a query parameter, and paging keys go in the
     * map if the caller adds them.
     */
    @GET(HttpUrl.API_APPLY_LIST)
    fun baoBeiList(
        @QueryMap map: HashMap<String, String>
    ):Observable<ResultBean<BaseBean<BaoBeiBean>>>

    @GET(HttpUrl.API_BAOBEI_DETAIL)
    fun baoBeiDetail(@Query("id") id: String):Observable<ResultBean<BaoBeiBean>>
}
