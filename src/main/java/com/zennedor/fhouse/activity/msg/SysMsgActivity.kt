/*
 * Shows system messages as a paged pull-to-refresh list. initView binds each MsgBean row to a
 * label, icon, time and content, and routes taps by message type. initData wires
 * SmartRefreshLayout refresh and load-more to msgData. msgData fetches 20 items per page, clears
 * msgList only on a successful refresh, appends the page, and switches load-more on or off by
 * comparing the server total with the list size. The row binder, the tap handler and the request
 * callbacks all share msgList and pageNum.
 */
package com.zennedor.fhouse.activity.msg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.AppUtils
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.activity.person.WithdrawalDetailActivity
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.bean.MsgBean
import com.zennedor.fhouse.http.HttpManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zennedor.fhouse.utils.CMD
import org.greenrobot.eventbus.EventBus

class SysMsgActivity : BaseActivity(),IClickListener {

    /**
     * Both the row binder and the tap handler read this list by position, and msgData only clears
     * it and appends to it.
     */
    var msgList = arrayListOf<MsgBean>()
    private var msgAdapter : BaseAdapter<MsgBean>? = null
    /**
     * Page to request, counted from 1; msgData resets it or advances it before each call.
     */
    private var pageNum = 1
    override fun initView() {
        MyBarUtils.setTitle(this,true)
        findViewById<RecyclerView>(R.id.rvMsg).layoutManager = LinearLayoutManager(this)
        msgAdapter = BaseAdapter(msgList, R.layout.view_sys_msg_list)
        findViewById<RecyclerView>(R.id.rvMsg).adapter = msgAdapter
        msgAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgType = viewHolder.getCurrentView(R.id.imgType) as ImageView
                val typeName = viewHolder.getCurrentView(R.id.tvTypeName) as TextView
                val tvTime = viewHolder.getCurrentView(R.id.tvTime) as TextView
                val tvContent = viewHolder.getCurrentView(R.id.tvContent) as TextView
                val msgBean = msgList[position]
                tvTime.text = AppUtils.splitTime(msgBean.createTime)
                tvContent.text = msgBean.content
                // 系统消息
                // 0,提现 1,审核消息 2,意见反馈 3，报备信息
                when(msgBean.type){
                    // Types 0 and 1 share one label and icon and differ only in where a tap leads.
                    0,1 -> {
                        typeName.text = "审核消息"
                        imgType.load(R.drawable.icon_shxx)
                    }
                    2 -> {
                        typeName.text = "反馈消息"
                        imgType.load(R.drawable.icon_fkxx)
                    }
                    3 -> {
                        typeName.text = "报备消息"
                        imgType.load(R.drawable.icon_bbxx)
                    }
                    else -> {
                        // Unknown types get an empty label and no icon.
                        typeName.text = ""
                        imgType.setImageDrawable(null)
                    }
                }

                // 点击跳转
                viewHolder.setOnClickListener(R.id.clContent, object : IClickListener{
                    override fun onClickView(v: View?) {
                        // Looks the type up again when tapped, using the bound position; type 2
                        // and any unlisted value do nothing.
                        when(msgList[position].type){
                            0 -> {
                                // Type 0 passes the message's objId under the key "id" to
                                // WithdrawalDetailActivity.
                                var bundle = Bundle()
                                bundle.putString("id", msgList[position].objId)
                                startActivity(WithdrawalDetailActivity::class.java,bundle)
                            }
                            1 -> {
                                startActivity(MyCertificationActivity::class.java)
                            }
                            3 -> {
                                // Type 3 opens no screen; it posts ACTION_CHECK_HOME_BAOBEI to EventBus
                                // subscribers and closes this one.
                                EventBus.getDefault().post(EventBean(CMD.ACTION_CHECK_HOME_BAOBEI))
                                finish()
                            }
                        }
                    }
                })

            }
        })

    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh goes back to page 1 and replaces the rows once the response succeeds.
                msgData(false)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                msgData(true)
            }
        })

        // The first load goes through the refresh path, so it always starts at page 1 with an
        // empty list.
        msgData(false)
        // The title bar's back button calls this activity's onClickView.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * The page number is this screen's own: load-more advances it before the request and takes it
     * back when the page fails, refresh resets it to 1. Page size is fixed at "20".
     */
    private fun msgData(isLoad:Boolean){
        if (isLoad){
            pageNum++
        }else{
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request()
            .sysMsgList(pageNum.toString(),"20"), object : BaseObservableSubscriber<ResultBean<BaseBean<MsgBean>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<MsgBean>>) {
                // Called on every response before the success check, and onFailed calls it too, so
                // both outcomes pass through finishRefresh.
                finishRefresh(findViewById(R.id.refresh))
                if (t.isSuccess){
                    // The old rows are dropped only after the new first page succeeds, so a failed
                    // refresh leaves the current list on screen.
                    if (!isLoad){
                        msgList.clear()
                    }
                    // A null data or list adds nothing, but the adapter is still notified and the
                    // total check still runs.
                    t.data?.list?.let { msgList.addAll(it) }
                    msgAdapter?.notifyDataSetChanged()
                    // Example with a total of 45: successive pages give sizes 20, 40 and 45, and
                    // load-more stays on until the third page makes the size equal 45. A null
                    // total never matches, so load-more stays enabled.
                    if (t.data?.total == msgList.size){
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    }else{
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    }
                }else{
                    // Takes back the earlier increment so the next load-more asks for the same
                    // page again; on refresh pageNum is already 1.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                // A transport failure gets the same page rollback as an unsuccessful result, and
                // nothing in msgList changes.
                if (isLoad) pageNum--
                finishRefresh(findViewById(R.id.refresh))
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Only a view with id R.id.btnBack closes the screen.
     */
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_sys_msg
    }
}
