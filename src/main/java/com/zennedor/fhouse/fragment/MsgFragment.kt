/*
 * Message screen with two entries, platform notices and system messages, each with a badge showing
 * its count. While logged in, msgNum fetches both counts on every onResume and whenever the
 * fragment is shown again. Each badge is shown only when its count is above zero. Clicking the
 * platform entry opens PlatformActivity directly, while the system entry first requires login.
 */
package com.zennedor.fhouse.fragment

import android.view.View
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.msg.PlatformActivity
import com.zennedor.fhouse.activity.msg.SysMsgActivity
import com.zennedor.fhouse.bean.MsgBean
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.AppUtils
import kotlinx.android.synthetic.main.fragment_msg.*

class MsgFragment : BaseFragment(), IClickListener {


    override fun initView() {
        MyBarUtils.setTitle(requireActivity(), true)
    }

    override fun initData() {
        // The fragment itself handles both clicks through its IClickListener onClickView.
        clPlatform.setOnClickListener(this)
        clSys.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (AppUtils.isLogin())
            msgNum()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (AppUtils.isLogin())
                msgNum()
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.clPlatform -> {
                startActivity(PlatformActivity::class.java)
            }
            R.id.clSys -> {
                // isLoginToLogin returns false when the user is not logged in, which stops the
                // navigation here.
                if (!AppUtils.isLoginToLogin(requireActivity())) return
                startActivity(SysMsgActivity::class.java)
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_msg
    }

    /**
     * 消息数量统计
     */
    private fun msgNum() {
        val msgNum = HttpManager.request().msgNum()
        HttpRequest.send(msgNum, object : BaseObservableSubscriber<ResultBean<MsgBean>>() {
            override fun onSuccess(t: ResultBean<MsgBean>) {
                if (t.isSuccess) {
                    t.data?.run {
                        // A null count is treated as 0 and hides the badge. For example, noticeNum
                        // 3 shows "3", while 0 or null hides it.
                        if ((noticeNum ?: 0) > 0) {
                            tvPlatNum.visibility = View.VISIBLE
                            tvPlatNum.text = String.format("%d", this.noticeNum)
                        } else {
                            tvPlatNum.visibility = View.GONE
                        }
                        if ((messageNum ?: 0) > 0) {
                            tvSysNum.visibility = View.VISIBLE
                            tvSysNum.text = String.format("%d", this.messageNum)
                        } else {
                            tvSysNum.visibility =
                                View.GONE
                        }

                    }

                } else {
                    // On an unsuccessful result, both badges keep whatever state they had before.
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }
}
