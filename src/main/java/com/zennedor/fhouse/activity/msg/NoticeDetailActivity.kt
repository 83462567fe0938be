/*
 * Shows one system notice. The id from the intent extras is sent to the notice-detail request, and
 * on success the title, creation time and content fill the screen. The content is handed to
 * WebUtils with the web view and the colour #666666. A failed request, or a reply that is not a
 * success, shows its message as a toast, and the back button finishes the screen.
 */
package com.zennedor.fhouse.activity.msg

import android.view.View
import android.widget.TextView

import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.custom.CustomWebview
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.baselib.utils.WebUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.MsgBean
import com.zennedor.fhouse.http.HttpManager

//系统公告
class NoticeDetailActivity : BaseActivity(), IClickListener {

    private var detailID: String = ""
    override fun initView() {
        MyBarUtils.setTitle(this, true)
    }

    override fun initData() {
        // A missing id becomes an empty string and is still sent to the request.
        detailID = intent.extras?.getString("id") ?: ""
        msgData()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    private fun msgData() {
        HttpRequest.send(HttpManager.request().noticeMsgDetail(detailID),
            object : BaseObservableSubscriber<ResultBean<MsgBean>>() {
                override fun onSuccess(t: ResultBean<MsgBean>) {
                    if (t.isSuccess()) {
                        val data = t.data
                        // A successful reply without data leaves the screen as it was and shows no
                        // toast.
                        data?.also {
                            findViewById<TextView>(R.id.tvMsgTitle).text = data.title
                            findViewById<TextView>(R.id.tvCreateTime).text = data.createTime
                            // Null content is loaded as an empty string so the web view still gets
                            // a value.
                            WebUtils.webViewLoad(
                                data.content ?: "",
                                findViewById<CustomWebview>(R.id.webView),
                                "#666666"
                            )
                        }
                    } else {
                        // The reply's own message is shown, so the text depends on the server.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun layoutID(): Int = R.layout.activity_notice_detail
}
