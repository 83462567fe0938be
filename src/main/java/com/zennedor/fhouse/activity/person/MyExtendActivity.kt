/*
 * Shows a paged list of users from getExtendList, with each row's avatar, nickname and account.
 * All setup happens in initData: the adapter over list, the bind listener, the refresh and
 * load-more listeners, the first page request and the back button. Each response replaces list on
 * refresh or appends to it on load-more, then notifies the adapter, and pageNum is the state these
 * calls share. Rows have no click handler, so the back button is the only click this screen
 * handles.
 */
package com.zennedor.fhouse.activity.person

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.UserBean
import com.zennedor.fhouse.http.HttpManager
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_extend.*

class MyExtendActivity : BaseActivity(), IClickListener {
    private var listAdapter: BaseAdapter<UserBean>? = null
    private var list = arrayListOf<UserBean>()
    private var pageNum = 1

    override fun initView() {
        MyBarUtils.setTitle(this,true)
    }

    override fun initData() {
        // The adapter is created here rather than in initView, so it exists before extendList
        // first runs a few lines below.
        rvList.layoutManager= LinearLayoutManager(this)
        listAdapter= BaseAdapter(list,R.layout.view_extend_list)
        rvList.adapter=listAdapter
        listAdapter?.setOnBindViewListener(object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val ivIcon=viewHolder.getCurrentView<RoundedImageView>(R.id.ivIcon)
                val tvNickname=viewHolder.getCurrentView<TextView>(R.id.tvNickname)
                val tvTgm=viewHolder.getCurrentView<TextView>(R.id.tvTgm)
                list[position].apply {
                    // Inside apply, headImg, nickname and account refer to this row's UserBean.
                    ImageLoader.showImage(this@MyExtendActivity,headImg,R.drawable.icon_mrtx_2,ivIcon)
                    // A null nickname or account leaves its text empty, not the previous row's.
                    tvNickname.text=nickname
                    tvTgm.text=account
                }
            }
        })
        refresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                extendList(false)
            }
        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                extendList(true)
            }
        })
        // The first page is requested as a refresh as soon as the listeners are set.
        extendList(false)
        titleView.btnBack.setOnClickListener(this)
    }

    // The page number is this screen's own. A refresh sets it to 1, and a load-more adds 1 before
    // the request and takes it back when the page fails, with 20 rows per page.
    private fun extendList(isLoad:Boolean){
        if (isLoad){
            pageNum=pageNum+1
        }else{
            pageNum=1
        }
        HttpRequest.send(HttpManager.request().getExtendList(pageNum.toString(),"20"), object : BaseObservableSubscriber<ResultBean<BaseBean<UserBean>>>(this){
            override fun onSuccess(t: ResultBean<BaseBean<UserBean>>) {
                // The indicator is finished first, so it stops on both a successful and an
                // unsuccessful response.
                finishRefresh(refresh)
                if (t.isSuccess){
                    // A refresh replaces the rows, while a load-more keeps them and adds the new
                    // page at the end.
                    if (!isLoad){
                        list.clear()
                    }
                    t.data?.list?.let { list.addAll(it) }
                    listAdapter?.notifyDataSetChanged()
                    // Load-more stays available until list.size equals the server total. With a
                    // total of 30, the first page leaves 20 rows and keeps it on, and the second
                    // brings 30 and turns it off. If data or total is null the sizes never match
                    // and it stays on.
                    if (list.size==t.data?.total){
                        refresh.setEnableLoadMore(false)
                    }else{
                        refresh.setEnableLoadMore(true)
                    }
                }else{
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                if (isLoad) pageNum--
                finishRefresh(refresh)
                ToastUtils.showShort(msg)
            }
        })



    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> finish()
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_my_extend
    }
}
