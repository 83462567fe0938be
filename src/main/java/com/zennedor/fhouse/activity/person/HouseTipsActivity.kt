/*
 * Shows a paged list of house tips from the server and opens a tapped tip in WebActivity. initView
 * builds the row adapter over tipsList. initData wires pull-to-refresh and load-more to
 * getHouseTips and requests the first page. Each response either replaces tipsList (refresh) or
 * appends to it (load-more), then notifies the adapter so the bind listener redraws from tipsList.
 * pageNum is the state these calls share, and load-more is switched off once the list holds the
 * server's total.
 */
package com.zennedor.fhouse.activity.person

import android.os.Bundle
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
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.http.HttpManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_house_tips.*

class HouseTipsActivity : BaseActivity() ,IClickListener{
    private var tipsAdapter: BaseAdapter<BanBean>? = null
    private var tipsList=arrayListOf<BanBean>()
    private var pageNum = 1
    override fun initView() {
        MyBarUtils.setTitle(this,true)
        rvList.layoutManager=LinearLayoutManager(this)
        tipsAdapter= BaseAdapter(tipsList,R.layout.view_tips_list)
        rvList.adapter=tipsAdapter
        tipsAdapter?.setOnBindViewListener(object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val vSplit=viewHolder.getCurrentView<View>(R.id.vSplit)
                val tvContent=viewHolder.getCurrentView<TextView>(R.id.tvContent)
                tvContent.text=tipsList[position].title
                // The divider under a row is hidden only on the last row, so with 3 tips rows 0
                // and 1 show it and row 2 does not. The else branch is needed because a recycled
                // row may come back with its divider hidden.
                if (position==tipsList.size-1){
                    vSplit.visibility=View.GONE
                }else{
                    vSplit.visibility=View.VISIBLE
                }
                // The tip is read from tipsList when the tap happens, at the position captured
                // when the row was bound.
                viewHolder.setOnClickListener(R.id.linContent,object : IClickListener{
                    override fun onClickView(view: View?) {
                        val bundle= Bundle()
                        // WebActivity gets type 5 plus the tip's title and content, and a null
                        // title falls back to the fixed 购房贴士 text.
                        bundle.putInt("type",5)
                        bundle.putString("title",tipsList[position].title?:"购房贴士")
                        bundle.putString("content",tipsList[position].content)
                        startActivity(WebActivity::class.java,bundle)
                    }
                })
            }

        })
    }

    override fun initData() {
        refresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                getHouseTips(false)
            }
        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                getHouseTips(true)
            }
        })
        // Opening the screen loads the first page right away instead of waiting for a pull.
        getHouseTips(false)
        titleView.btnBack.setOnClickListener(this)

    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> finish()
        }
    }

    // The page number is this screen's own. A refresh resets it to 1, and a load-more raises it
    // before sending (and takes it back when the page fails), so the second page goes out as "2"
    // with a page size of "20".
    private fun getHouseTips(isLoad:Boolean){
        if (isLoad){
            pageNum=pageNum+1
        }else{
            pageNum=1
        }
        HttpRequest.send(HttpManager.request().getHouseTips(pageNum.toString(),"20"), object : BaseObservableSubscriber<ResultBean<BaseBean<BanBean>>>(this){
            override fun onSuccess(t: ResultBean<BaseBean<BanBean>>) {
                // The refresh or load-more indicator is stopped before the result is checked, so
                // it ends whether the server reports success or not.
                finishRefresh(refresh)
                if (t.isSuccess){
                    // Only a refresh drops the old rows, while a load-more appends. A null data or
                    // list adds nothing but still notifies the adapter.
                    if (!isLoad){
                        tipsList.clear()
                    }
                    t.data?.list?.let { tipsList.addAll(it) }
                    tipsAdapter?.notifyDataSetChanged()
                    // Load-more is turned off once the row count equals the server total. With a
                    // total of 45, pages bring the list to 20, 40 and then 45, and only the third
                    // page disables it. A null data or total never matches, so load-more stays on.
                    if (tipsList.size==t.data?.total){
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

    override fun layoutID(): Int {
        return R.layout.activity_house_tips
    }
}
