/*
 * Lists platform messages in pages of 20 inside a pull-to-refresh layout, and rows are bound from
 * msgList by position. msgData changes msgList and then notifies the adapter: refresh replaces the
 * list's contents and load-more appends to them. After each successful page, load-more is switched
 * off once the list holds as many items as the reported total. Tapping a row opens
 * NoticeDetailActivity with that message's id.
 */
package com.zennedor.fhouse.activity.msg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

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
import com.zennedor.baselib.utils.AppUtils
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.MsgBean
import com.zennedor.fhouse.http.HttpManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

//平台消息
class PlatformActivity : BaseActivity(), IClickListener {

    private var msgAdapter: BaseAdapter<MsgBean>? = null
    private var pageNum = 1
    /**
     * Holds every loaded message in page order, and both row binding and the row click handler
     * index into it by position.
     */
    var msgList: ArrayList<MsgBean> = ArrayList<MsgBean>()
    override fun initView() {
        MyBarUtils.setTitle(this, true)
        findViewById<RecyclerView>(R.id.rvMsg).layoutManager = LinearLayoutManager(this)
        msgAdapter = BaseAdapter(msgList, R.layout.view_platform_msg_list)
        findViewById<RecyclerView>(R.id.rvMsg).adapter = msgAdapter
        // Each row shows the cover image, title and time of the message at its position.
        msgAdapter?.onBindViewListener = object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val cover = viewHolder.getCurrentView(R.id.imgCover) as ImageView
                val tvTime = viewHolder.getCurrentView(R.id.tvTime) as TextView
                val tvTitle = viewHolder.getCurrentView(R.id.tvTitle) as TextView
                val msg = msgList[position]
                tvTime.text = AppUtils.splitTime(msg.createTime)
                tvTitle.text = msg.title
                ImageLoader.showImage(this@PlatformActivity, msg.img, cover)
                // The handler looks up msgList at click time, using the position captured when the
                // row was bound.
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        val bundle = Bundle()
                        bundle.putString("id", msgList[position].id)
                        startActivity(NoticeDetailActivity::class.java, bundle)
                    }
                })
            }

        }
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            msgData( false)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            msgData( true)
        }
        // The first page is requested at once, before any pull.
        msgData( false)

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    private fun msgData(isLoad: Boolean) {
        // The page number is this screen's own. Load-more advances it before the request and
        // takes it back when the page fails; refresh resets it to 1. The page size is fixed at 20.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().noticeMsgList(pageNum.toString(),"20"),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MsgBean>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MsgBean>>) {
                    // The refresh or load-more animation is stopped whatever the result, and
                    // onFailed does the same.
                    finishRefresh(findViewById(R.id.refresh))
                    if (t.isSuccess()) {
                        // Refresh clears the old rows only after a successful reply, so a failed
                        // refresh keeps the list on screen.
                        if (!isLoad) {
                            msgList.clear()
                        }
                        t.data?.also {
                            it.list?.also {
                                msgList.addAll(it)
                            }
                        }
                        msgAdapter?.notifyDataSetChanged()
                        // For example, with total 45, pages of 20, 20 and 5 bring the list to 45
                        // and load-more turns off. If the data is missing the comparison never
                        // matches, so load-more stays on.
                        if (t.data?.total == msgList.size) {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                        }
                    } else {
                        // A reply that is not a success undoes the page advance just as a network
                        // failure does, while refresh stays at page 1.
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

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun layoutID(): Int = R.layout.activity_platform
}
