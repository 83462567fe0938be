/*
 * Shows a titled web page whose source depends on the integer "type" extra. Types 2, 3, 4, 7 and 8
 * fetch a named system parameter and load the first returned item's codeValue; any other type
 * loads the "content" extra directly. Type 2 also shows a share button, which toggles a popup
 * holding a link built from the current user's id, avatar and nickname.
 */
package com.zennedor.fhouse.activity

import android.net.Uri
import android.view.View
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.popup.PopupShare
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.baselib.utils.WebUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.http.HttpUrl
import com.zennedor.fhouse.utils.AppUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity(), IClickListener {
    // Set from the intent in initData and read only there, to choose the content source.
    private var type = 0
    override fun layoutID(): Int {
        return R.layout.activity_web
    }

    private var popupShare: PopupShare? = null
    override fun initView() {
        MyBarUtils.setTitle(this, true)
        popupShare = PopupShare(this)
    }

    override fun initData() {
        // A missing extras bundle gives 0, which falls to the else branch and loads the content
        // extra.
        type = intent.extras?.getInt("type") ?: 0
        val title = intent.extras?.getString("title", "详情")
        titleView.tvTitle.text=title
        when(type){
            2->{
                //关于我们,分享
                titleView.btnRightImg.visibility = View.VISIBLE
                titleView.imgRight.setImageResource(R.drawable.icon_share)
                sysList("aboutWe")
            }
            3->{
                //注册协议
                sysList("userAgreement")
            }
            4->{
                //注册隐私
                sysList("userPrivacy")
            }
            7->{
                //使用说明
                sysList("useIntro")
            }
            8->{
                //分佣规则
                sysList("commissionRule")
            }
            else->{
                // A missing content extra loads an empty string.
                WebUtils.webViewLoad(intent.getStringExtra("content") ?: "", webView, pb)
            }
        }
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {

        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightImg -> {
                //分享好友
                if (!AppUtils.isLoginToLogin(this)) {
                    return
                }
                //显示分享弹出框
                if (popupShare != null) {
                    // A second tap while the popup is showing closes it instead of reopening it.
                    if (popupShare!!.isShowing) {
                        popupShare!!.dismiss()
                    } else {
                        val shareData = MyApp.instance.userBean
                        // With no user bean the popup still opens, keeping whatever data it was
                        // last given.
                        if (shareData != null){
                            val content = resources.getString(R.string.app_info)
                            // Avatar and nickname are URI-encoded so their characters cannot break
                            // the query string; the id goes in as it is.
                            val url = String.format(HttpUrl.SHARE_URL, shareData.id,Uri.encode(shareData.headImg), Uri.encode(shareData.nickname))
                            popupShare?.updateData(
                                "房大侠",
                                content,
                                url,
                                R.mipmap.ic_launcher_round
                            )
                        }
                        popupShare?.showPopupWindow()
                    }
                }
            }
        }
    }

    /**
     * 系统参数列表
     *commissionRule 分佣规则 aboutWe 关于我们 useIntro使用说明 userAgreement 使用协议 userPrivacy 隐私协议
     */
    private fun sysList(type:String){
        HttpRequest.send(
            HttpManager.request().getSysList(type),
            object : BaseObservableSubscriber<ResultBean<MutableList<BanBean>>>() {

                override fun onSuccess(t: ResultBean<MutableList<BanBean>>) {
                    if (t.isSuccess) {
                        val list = t.data
                        // Only the first item is shown; an empty or null list leaves the WebView
                        // untouched and shows no message.
                        if (!list.isNullOrEmpty()){
                            //刷新界面
                            WebUtils.webViewLoad(list[0].codeValue ?: "", webView, pb)
                        }
                    } else {
                        // An unsuccessful response shows its own message, while a request failure
                        // shows the message passed to onFailed.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

}
