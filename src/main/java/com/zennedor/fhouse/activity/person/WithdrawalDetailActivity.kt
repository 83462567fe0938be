/*
 * Shows one withdrawal record, fetched by the id that the launching intent passes. initData reads
 * that id into detailID and sends the detail request. On success, the bill's money, account,
 * platform, receiver and contact values fill the TextViews, and its state picks the status text
 * and whether the apply and reason rows appear. A failed result or failed request only shows a
 * toast. The title bar's back button reaches onClickView, which finishes the activity.
 */
package com.zennedor.fhouse.activity.person

import android.view.View
import android.widget.TextView
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BillBean
import com.zennedor.fhouse.http.HttpManager
import java.math.BigDecimal

class WithdrawalDetailActivity : BaseActivity(), IClickListener {


    override fun layoutID(): Int {
        return R.layout.activity_withdrawal_detail
    }

    /**
     * Stays "" when the intent has no extras or no "id" key, and the request is still sent with
     * "".
     */
    private var detailID: String = ""

    override fun initView() {
        MyBarUtils.setTitle(this, true)
    }

    override fun initData() {
        // `?.` and `?:` turn missing extras or a missing key into "" rather than a crash.
        detailID = intent.extras?.getString("id") ?: ""
        withdrawalDetail()
        // This activity is the listener, so the click arrives in onClickView, which matches the id
        // btnBack.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    private fun withdrawalDetail() {
        HttpRequest.send(
            HttpManager.request().withdrawalDetail(detailID),
            object : BaseObservableSubscriber<ResultBean<BillBean>>(this) {
                override fun onSuccess(t: ResultBean<BillBean>) {

                    // If isSuccess is false, msg is toasted. If it is true but data is null, the
                    // `let` skips and the screen keeps its layout values.
                    if (t.isSuccess) {
                        t.data?.let {
                            // setScale(2, ROUND_DOWN) rounds down, so 12.349 shows as
                            // "￥ 12.34". A null money shows as "￥ null".
                            findViewById<TextView>(R.id.tvPrice).text =
                                String.format("￥ %s", it.money?.setScale(2, BigDecimal.ROUND_DOWN))
                            findViewById<TextView>(R.id.tvBankNo).text = it.account
                            findViewById<TextView>(R.id.tvBankName).text = it.platform
                            findViewById<TextView>(R.id.tvUserName).text = it.receiveMan
                            findViewById<TextView>(R.id.tvPhone).text = it.linkWay

                            // State 0 sets only the status text. States 1 and 2 also show tvApply
                            // and tvReason and put description into tvReason. Any other state
                            // leaves tvStatus and both rows as the layout has them.
                            when (it.state) {
                                0 -> {
                                    findViewById<TextView>(R.id.tvStatus).text =
                                        String.format("%s", "审核中")
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.tvStatus).text =
                                        String.format("%s", "审核通过")
                                    findViewById<TextView>(R.id.tvApply).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvReason).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvReason).text = it.description
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.tvApply).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvReason).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvReason).text = it.description
                                    findViewById<TextView>(R.id.tvStatus).text =
                                        String.format("%s", "审核失败")
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                // Gets the failure message from the subscriber, which may be null, and passes it
                // straight to the toast.
                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun onClickView(view: View?) {
        // view is nullable, so `view?.id` gives null for a null view and no branch matches.
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }
}
