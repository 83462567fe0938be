/*
 * Caches the advertisement from a request by storing its image, type and content strings in shared
 * preferences under fixed keys, so a later screen can read them without waiting for the network.
 */
package com.zennedor.fhouse.activity

import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.fhouse.bean.BanBean

open class AdListSubscriber : BaseObservableSubscriber<ResultBean<BanBean>>() {

    override fun onSuccess(t: ResultBean<BanBean>) {
        if (t.isSuccess){
            val data = t.data
            if (data != null){
                //保存
                /**
                 * 图片
                 */
                SharePreUtils.saveString("adImg",data.img ?: "")
                /**
                 * 0-房源
                 */
                SharePreUtils.saveString("adType",data.objType ?: "")
                /**
                 * 广告内容
                 */
                SharePreUtils.saveString("adContent",data.content ?: "")
            }

        }
    }

    /**
     * A failed request leaves any values saved earlier in place.
     */
    override fun onFailed(msg: String?) {

    }
}
