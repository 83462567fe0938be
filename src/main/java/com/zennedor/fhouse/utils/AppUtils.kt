/*
 * Login and account helpers built on the stored token and MyApp's user bean, plus a request that
 * fetches OSS credentials and hands them to OssUtils. The login state is simply whether a token
 * string is stored. The OSS setup runs asynchronously, and its result arrives only through the
 * subscriber.
 */
package com.zennedor.fhouse.utils

import android.app.Activity
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ActivityManager
import com.zennedor.baselib.utils.OssUtils
import com.zennedor.baselib.utils.SharePreUser
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.activity.LoginActivity
import com.zennedor.fhouse.bean.OssBean
import com.zennedor.fhouse.http.HttpManager

object AppUtils {


    /**
     * A null or empty token counts as logged out. Any other value counts as logged in, without
     * checking whether it is still accepted.
     */
    fun isLogin():Boolean{
        var token = SharePreUser.getString(Constance.TOKEN.v2)
        if (!TextUtils.isEmpty(token))
            return true
        return false
    }

    /**
     * Same token test. When it fails, this shows a two-choice alert and returns false at once,
     * without waiting for the answer. Only choice 1 opens LoginActivity.
     */
    fun isLoginToLogin(activity: Activity):Boolean{
        var token = SharePreUser.getString(Constance.TOKEN.v2)
        if (!TextUtils.isEmpty(token))
            return true

        CustomDialog.showAlert(activity, "当前未登录，立即登录?", 2
        ) { t ->
            if (t == 1) {
                ActivityManager.startActivity(LoginActivity::class.java)
            }
        }
        return false
    }

    /**
     * Returns false when there is no user bean or when userType is anything other than "economy".
     * Because the literal is on the left, a null userType simply compares unequal.
     */
    fun isEconomy():Boolean{
        MyApp.instance.userBean?.let {
            if ("economy" == it.userType)
                return true
        }
        return false
    }



    /**
     * oss
    */
    fun initOssInfo(){

        // OssUtils is initialized only when the result reports success and carries data. A null
        // bucket or endpoint falls back to the fixed defaults. On failure the message is only
        // logged and OssUtils is left as it was.
        HttpRequest.send(HttpManager.request().getOssInfo2(), object :
            BaseObservableSubscriber<ResultBean<OssBean?>>(){
            override fun onSuccess(resultBean: ResultBean<OssBean?>) {
                if (resultBean.isSuccess){
                    resultBean.data?.let {
                        OssUtils.get().initAliOss(
                            it.accessKeyId,
                            it.accessKeySecret,
                            it.securityToken,
                            it.bucket ?: "example-bucket",
                            it.endpoint ?: "oss-cn-chengdu.aliyuncs.com"
                        )
                    }
                }
            }

            override fun onFailed(msg: String?) {
                LogUtils.e("====OSS信息获取失败===$msg")
            }

        })

    }
}
