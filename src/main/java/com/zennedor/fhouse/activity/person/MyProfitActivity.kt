/*
 * Shows the user's balance and a paged list of bill records, filterable by record type, with
 * pull-to-refresh and load-more. The type popup's options set objType and call billList(false),
 * which fetches page 1 and replaces the rows. Load-more calls billList(true), which appends the
 * next page. userInfo refreshes the balance and stores the user in MyApp; it runs on
 * pull-to-refresh and after a withdrawal screen returns RESULT_OK. Each row's text, sign and click
 * target depend on its objType: 0 and 1 are income kinds, and 2 is a withdrawal.
 */
package com.zennedor.fhouse.activity.person

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.activity.house.BaobeiDetailActivity
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.BillBean
import com.zennedor.fhouse.bean.UserBean
import com.zennedor.fhouse.http.HttpManager
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.math.BigDecimal

class MyProfitActivity : BaseActivity(), IClickListener {
    /**
     * Holds the most recently shown popup so that the option handlers can dismiss it. It stays
     * null until rlType is first tapped, and dismiss is skipped until then.
     */
    private var qmPopups: QMUIPopup? = null
    private lateinit var popupView: View

    /**
     * Rows are bound by position from this list. A first-page load clears it and a load-more
     * appends to it, so it stays in list order across pages.
     */
    private var billList = ArrayList<BillBean>()
    private var billAdapter: BaseAdapter<BillBean>? = null
    private var pageNum = 1

    override fun layoutID(): Int {
        return R.layout.activity_my_profit
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true)

        // Inflated once and reused each time the popup is shown. onClickView relies on this
        // lateinit view, so initView must run before rlType can be tapped.
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_bill_type, null)
        // All three options follow the same steps: update the header label, give this option the
        // highlight colour, reset the other two, dismiss the popup, set the filter, and reload
        // from page 1.
        popupView.findViewById<TextView>(R.id.tvAll).setOnClickListener {
            findViewById<TextView>(R.id.tvType).text = "全部"
            (it as TextView?)?.setTextColor(Color.parseColor("#FF5950"))
            popupView.findViewById<TextView>(R.id.tvSheng).setTextColor(Color.parseColor("#333333"))
            popupView.findViewById<TextView>(R.id.tvPay).setTextColor(Color.parseColor("#333333"))

            qmPopups?.dismiss()

            // A null filter asks for every record type.
            objType = null

            billList(false)
        }
        popupView.findViewById<TextView>(R.id.tvSheng).setOnClickListener {
            findViewById<TextView>(R.id.tvType).text = "收入"
            (it as TextView?)?.setTextColor(Color.parseColor("#FF5950"))
            popupView.findViewById<TextView>(R.id.tvAll).setTextColor(Color.parseColor("#333333"))
            popupView.findViewById<TextView>(R.id.tvPay).setTextColor(Color.parseColor("#333333"))

            qmPopups?.dismiss()

            // Covers both types that the binder shows as income, 0 and 1, in one request.
            objType = "0,1"

            billList(false)
        }
        popupView.findViewById<TextView>(R.id.tvPay).setOnClickListener {
            findViewById<TextView>(R.id.tvType).text = "支出"
            (it as TextView?)?.setTextColor(Color.parseColor("#FF5950"))
            popupView.findViewById<TextView>(R.id.tvAll).setTextColor(Color.parseColor("#333333"))
            popupView.findViewById<TextView>(R.id.tvSheng).setTextColor(Color.parseColor("#333333"))

            qmPopups?.dismiss()

            // Selects only the type that the binder shows as a withdrawal, with a minus sign.
            objType = "2"

            billList(false)
        }
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.rvBill).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvBill).layoutManager = LinearLayoutManager(this)
        billAdapter = BaseAdapter(billList, R.layout.view_bill_list)
        findViewById<RecyclerView>(R.id.rvBill).adapter = billAdapter
        findViewById<RecyclerView>(R.id.rvBill).isFocusable = false

        billAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvBillName)
                val tvTitle = viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                val tvTime = viewHolder.getCurrentView<TextView>(R.id.tvTime)
                val tvPrice = viewHolder.getCurrentView<TextView>(R.id.tvPrice)

                val item = billList[position]

                // The time is set before the type branch, so rows of any type show it.
                tvTime.text = item.createTime

                when (item.objType) {
                    "0" -> {
                        tvTitle.text = (item.objName ?: "")
                        tvName.text = "%s购房签约".format(item.buyMan ?: "")

                        tvPrice.setTextColor(Color.parseColor("#F2534A"))
                        // ROUND_DOWN truncates rather than rounds. A money value of 12.349 shows
                        // as "+12.34".
                        var price = "+%s".format(item.money?.setScale(2, BigDecimal.ROUND_DOWN))
                        // compareTo returns 1 only when cash is above zero. A null cash falls back
                        // to 0, so null, zero and negative cash add no second line. A cash value
                        // of 20 adds a second line ending in "+20.00".
                        if ((item.cash?.compareTo(BigDecimal(0)) ?: 0) == 1) {
                            price += "\n现金奖 +%s".format(item.cash?.setScale(2, BigDecimal.ROUND_DOWN))
                        }
                        tvPrice.text = price
                    }
                    "1" -> {
                        tvTitle.text = (item.objName ?: "")
                        tvName.text = "%s".format("到访奖金")

                        tvPrice.setTextColor(Color.parseColor("#F2534A"))
                        val price = "+%s".format(item.money?.setScale(2, BigDecimal.ROUND_DOWN))
                        tvPrice.text = price
                    }
                    "2" -> {
                        tvTitle.text = ""
                        tvName.text = "%s".format("提现申请")

                        tvPrice.setTextColor(Color.parseColor("#333333"))
                        val price = "-%s".format(item.money?.setScale(2, BigDecimal.ROUND_DOWN))
                        tvPrice.text = price
                    }
                    else -> {
                        tvName.text = ""
                        tvTitle.text = ""
                        tvPrice.text = ""
                    }
                }

                // The listener keeps the bound position and reads the row again at click time.
                // Types 0 and 1 open the same detail screen, type 2 opens the withdrawal detail,
                // and any other type does nothing. Every branch passes objId under the key "id".
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        val item = billList[position]

                        item?.apply {
                            when (item.objType) {
                                "0" -> {
                                    val bundle = Bundle()
                                    bundle.putString("id", item.objId)
                                    startActivity(BaobeiDetailActivity::class.java, bundle)
                                }
                                "1" -> {
                                    val bundle = Bundle()
                                    bundle.putString("id", item.objId)
                                    startActivity(BaobeiDetailActivity::class.java, bundle)
                                }
                                "2" -> {
                                    val bundle = Bundle()
                                    bundle.putString("id", item.objId)
                                    startActivity(WithdrawalDetailActivity::class.java, bundle)
                                }
                            }
                        }
                    }

                })
            }
        })

        // Shows the cached balance at once, before any network refresh. If no user is cached, the
        // text is left unchanged.
        val userBean = MyApp.getInstance().getUserBean()
        userBean?.apply {
            findViewById<TextView>(R.id.tvPrice).text = "%s".format(userBean.balance?.setScale(2, BigDecimal.ROUND_DOWN))
        }

        // Pull-to-refresh reloads the balance and page 1 together. Only the bill request ends the
        // refresh indicator.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            userInfo()
            billList(false)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            billList(true)
        }

        // The first load uses the current objType, which starts null, so it fetches all types.
        billList(false)
        findViewById<RelativeLayout>(R.id.rlType).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWithdrawal).setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    private var objType: String? = null
    /**
     * The page number is this screen's own. A load-more bumps it by one and takes it back when the
     * page fails; anything else resets it to 1. Pages hold 20 rows.
     */
    private fun billList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().billList(
                objType,
                pageNum.toString(),
                "20"
            ), object : BaseObservableSubscriber<ResultBean<BaseBean<BillBean>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<BillBean>>) {
                    // Ends the refresh or load-more indicator before checking success, so it stops
                    // whether or not the server accepted the request.
                    finishRefresh(findViewById(R.id.refresh))
                    if (t.isSuccess) {
                        // Only a first-page load replaces the rows. A load-more keeps them and
                        // adds the new page after them.
                        if (!isLoad) {
                            billList.clear()
                        }
                        t.data?.list?.apply {
                            billList.addAll(this)
                        }
                        billAdapter?.notifyDataSetChanged()

                        // Load-more stays enabled while fewer rows are held than the server's
                        // total. With a total of 45 and pages of 20, it stays on after pages 1 and
                        // 2 (20 and 40 rows) and turns off after page 3 brings the count to 45.
                        if (billList.size != t.data?.total) {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                        }
                    } else {
                        // Undoes the page bump from a load-more so the next attempt asks for the
                        // same page again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    if (isLoad) pageNum--
                    finishRefresh(findViewById(R.id.refresh))
                    ToastUtils.showShort(msg)
                }
            })
    }

    //刷新用户信息
    private fun userInfo() {
        HttpRequest.send(
            HttpManager.request().userInfo(),
            object : BaseObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess) {
                        // Stores the new user in MyApp so that later reads of the cached bean see
                        // the updated balance. The balance text uses the same truncation to two
                        // places as in initData.
                        t.data?.apply {
                            MyApp.getInstance().setUserBean(this)

                            findViewById<TextView>(R.id.tvPrice).text = "%s".format(balance?.setScale(2, BigDecimal.ROUND_DOWN))
                        }
                    }
                }

                override fun onFailed(msg: String?) {
                }
            })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.rlType -> {
                // Builds a new popup on each tap, anchored to rlType with the background dimmed to
                // half. It reuses the same popupView, so the option colours persist between
                // openings.
                qmPopups = QMUIPopups.popup(this)
                    .dimAmount(0.5F)
                    .view(popupView)
                    .show(findViewById<RelativeLayout>(R.id.rlType))
            }
            R.id.tvWithdrawal -> {
                // Only a RESULT_OK return reloads the balance and page 1. The page 1 reload keeps
                // the current type filter. Any other result leaves the screen as it was.
                startActivity(WithdrawalActivity::class.java, ActivityResultCallback<ActivityResult> { result ->
                    if (result?.resultCode == Activity.RESULT_OK) {
                        userInfo()
                        billList(false)
                    }
                })
            }
        }
    }
}
