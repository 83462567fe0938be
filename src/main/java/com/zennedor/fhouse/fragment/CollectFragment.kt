/*
 * Shows the user's collected houses in a paged list, fetched 20 per page and only while logged in.
 * initData wires pull-to-refresh to reload page 1 and load-more to fetch the next page.
 * houseCollectData keeps pageNum, the shared houseList and the adapter in step, clearing the list
 * on a reload and appending to it on a load. The list is also reloaded when the fragment is shown
 * again while empty, and on an ACTION_UPDATE_COLLECT event. For that event the fragment registers
 * with EventBus in initView and unregisters in onDestroyView.
 */
package com.zennedor.fhouse.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.adapter.HouseListAdapter
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.bean.HouseBean
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.AppUtils
import com.zennedor.fhouse.utils.CMD
import kotlinx.android.synthetic.main.fragment_collect.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectFragment : BaseFragment() {
    private var houseList: ArrayList<HouseBean> = ArrayList()
    private var houseListAdapter: HouseListAdapter? = null
    private var pageNum = 1

    override fun initView() {
        MyBarUtils.setTitle(requireActivity(), true)
        // The isRegistered check stops a repeated initView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun initData() {
        rvCollect.layoutManager = LinearLayoutManager(requireActivity())
        // The adapter wraps this same houseList instance, so later edits to the list only need
        // notifyDataSetChanged.
        houseListAdapter = HouseListAdapter(requireActivity(), houseList, true)
        rvCollect.adapter = houseListAdapter
        refresh.setOnRefreshListener {
            houseCollectData(false)
        }
        refresh.setOnLoadMoreListener {
            houseCollectData(true)
        }

        if (AppUtils.isLogin()) {
            houseCollectData(false)
        } else {
            // When not logged in, no request is made here, so the list stays empty until it is
            // shown again while logged in or an update event arrives.
            AppUtils.isLoginToLogin(requireActivity())
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (AppUtils.isLogin()) {
                // Only an empty list is fetched again, so switching back to this fragment keeps
                // the pages already loaded.
                if (houseList.isEmpty()) houseCollectData(false)
            } else {
                AppUtils.isLoginToLogin(requireActivity())
            }
        }
    }

    /**
     * 收藏列表
     */
    private fun houseCollectData(isLoad: Boolean) {
        if (isLoad) {
            // The page number moves before the request is sent, and an unsuccessful result or a
            // failure moves it back.
            pageNum++
        } else {
            pageNum = 1
        }
        val houseCollectList = HttpManager.request().houseCollectList(pageNum.toString(), "20")
        HttpRequest.send(houseCollectList, object : BaseObservableSubscriber<ResultBean<BaseBean<HouseBean>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<HouseBean>>) {
                finishRefresh(refresh)
                if (t.isSuccess) {
                    if (!isLoad) houseList.clear()
                    t.data?.list?.let { houseList.addAll(it) }
                    houseListAdapter?.notifyDataSetChanged()
                    // Load-more stays on until the list size equals the server total. For example,
                    // a total of 45 arrives in pages of 20, 20 and 5, and after the third page
                    // both are 45, so load-more turns off. A null total never equals the size, so
                    // load-more then stays on.
                    if (t.data?.total != houseList.size) {
                        refresh.setEnableLoadMore(true)
                    } else {
                        refresh.setEnableLoadMore(false)
                    }
                } else {
                    // The page that failed is asked for again by the next load-more.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                // This rollback keeps the next load-more asking for the same page that failed.
                if (isLoad) pageNum--
                finishRefresh(refresh)
                ToastUtils.showShort(msg)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectEvent(event: EventBean?) {
        // ACTION_UPDATE_COLLECT reloads the list from page 1.
        if (event?.status == CMD.ACTION_UPDATE_COLLECT) {
            houseCollectData(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun layoutID(): Int {
        return R.layout.fragment_collect
    }
}
