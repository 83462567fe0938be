/*
 * Shows one filtered list of baobei records, loaded page by page from the server into a
 * pull-to-refresh list, where tapping a row opens its detail screen. The newInstance argument
 * selects the record states sent with every request. requestParam is one map reused across
 * requests, so the search text, states and paging fields put into it persist between calls.
 * Pull-to-refresh and EventBus events reload from page 1, load-more fetches the next page, and the
 * server's total decides whether load-more stays on. The fragment registers on EventBus in
 * initView and unregisters in onDestroyView.
 */
package com.zennedor.fhouse.fragment.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.house.BaobeiDetailActivity
import com.zennedor.fhouse.bean.BaoBeiBean
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.fragment.BaoBeiFragment
import com.zennedor.fhouse.fragment.BaseFragment
import com.zennedor.fhouse.http.HttpManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zennedor.fhouse.utils.CMD
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

/**
 * 宝贝小区
 */
private const val ARG_PARAM1 = "param1"

class VillageFragment : BaseFragment() {

    /**
     * State filter passed to newInstance. "4" is widened to states 4 and 5, and a null value is
     * sent as "0".
     */
    private var param1: String? = null
    private var areaAdapter:BaseAdapter<BaoBeiBean>?=null
    var areaList:ArrayList<BaoBeiBean> = ArrayList()
    /**
     * Query sent to baoBeiList, which keeps its content, states and paging entries from one
     * request to the next.
     */
    private var requestParam = HashMap<String,String>()
    /**
     * One-based page of the last request, lowered again when a load-more fails.
     */
    private var pageNum = 1
    override fun layoutID(): Int {
        return R.layout.fragment_village
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun initView() {
        // The guard keeps a repeated initView from registering the same subscriber twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        // The search text already typed on BaoBeiFragment is taken over, so a newly created page
        // starts with the same filter.
        if(!BaoBeiFragment.searchContent.isNullOrEmpty()){
            requestParam.put("content",BaoBeiFragment.searchContent)
        }else{
            requestParam.remove("content")
        }
        var viewManager = LinearLayoutManager(requireActivity())
        view?.findViewById<RecyclerView>(R.id.rvList)?.layoutManager=viewManager
        // The adapter holds areaList itself, so every later change to the list shows after
        // notifyDataSetChanged.
        areaAdapter= BaseAdapter(areaList, R.layout.view_baobei_village_list)
        view?.findViewById<RecyclerView>(R.id.rvList)?.adapter=areaAdapter
        areaAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
          var houseName = viewHolder.getCurrentView<TextView>(R.id.tvHouseName)
          var name = viewHolder.getCurrentView<TextView>(R.id.tvName)
          var visitTime = viewHolder.getCurrentView<TextView>(R.id.tvVisitTime)
            var bean = areaList[position]
            houseName.text=bean.houseName
            name.text=bean.name
            visitTime.text= bean.visitTime
            // The click reads areaList at tap time to get the id sent to BaobeiDetailActivity.
            viewHolder.setOnRootClickListener(object :IClickListener{
                override fun onClickView(v: View?) {

                    val bundle = Bundle()
                    bundle.putString("id",areaList[position].id)
                    startActivity(BaobeiDetailActivity::class.java,bundle)
                }

            })
            }
        })
    }

    override fun initData() {
        // Refresh starts over at page 1, while load-more asks for the next page.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                baoBeiData(false)
            }
        })
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnLoadMoreListener(object:OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                baoBeiData(true)
            }
        })
        // First load, made from page 1 with the current filter.
        baoBeiData(false)
    }

    private fun baoBeiData(isLoad: Boolean) {
        // Each page keeps its own page number: the pager holds the five state pages at once.
        if (isLoad){
            pageNum+=1
        }else{
            pageNum=1
        }
        // An empty content entry, such as one left by an event with no msg, is removed so the
        // server gets no empty filter.
        if (TextUtils.isEmpty(requestParam.get("content"))){
            requestParam.remove("content")
        }

        if(param1 == "4"){
            requestParam.put("states","4,5")
        }else{
            requestParam.put("states",param1?:"0")
        }
        requestParam.put("pageNum",pageNum.toString())
        // Twenty rows per page, so with a total of 45, pages 1, 2 and 3 bring the list to 20, 40
        // and 45 rows.
        requestParam.put("pageSize","20")

        HttpRequest.send(HttpManager.request().baoBeiList(requestParam), object :BaseObservableSubscriber<ResultBean<BaseBean<BaoBeiBean>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<BaoBeiBean>>) {
                // The refresh or load-more spinner is stopped before the result is checked, so it
                // stops on success and on a server error alike.
                this@VillageFragment.finishRefresh(view?.findViewById(R.id.refresh))
                if (t.isSuccess()){
                    // A refresh replaces the list only once a successful reply arrives, and on
                    // failure the old rows stay.
                    if (!isLoad){
                        areaList.clear()
                    }
                    t.getData()?.list?.let { areaList.addAll(it) }
                    areaAdapter?.notifyDataSetChanged()
                    val total = t.getData()?.total
                    val size = areaList.size
                    // Load-more stays on while the row count differs from total, or when total is
                    // missing. In the example above it turns off once 45 of 45 rows are held.
                    if (total == null || total != size) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(true)
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
                    }
                }else{
                    // The page that failed is asked for again by the next load-more.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.getMsg())
                }
            }

            override fun onFailed(msg: String?) {
                // Rolls back the page as the server-error path above does, so the next load-more
                // retries the same page.
                if (isLoad) pageNum--
                this@VillageFragment.finishRefresh(view?.findViewById(R.id.refresh))
                ToastUtils.showShort(msg)
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun baobeiEvent(event: EventBean?){
        // ACTION_UPDATE_BAOBEI reloads with the current filter. ACTION_UPDATE_BAOBEI_CONTENT replaces the
        // search text with msg and reloads from page 1, and an empty msg drops the filter.
        if (event?.status==CMD.ACTION_UPDATE_BAOBEI){
            baoBeiData(false)
        }else if (event?.status==CMD.ACTION_UPDATE_BAOBEI_CONTENT){
            requestParam.put("content",event?.msg?:"")
            baoBeiData(false)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView, so no events reach the fragment between this
        // call and the next initView.
        EventBus.getDefault().unregister(this)
    }
    /**
     * The state filter is stored as a string argument and read back into param1 in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            VillageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
