/*
 * Shows house listings that match a search keyword. The keyword comes first from the launching
 * intent and later from the keyboard's search action. One shared parameter map carries the
 * keyword, the stored city region and the paging values into each list request. The keyboard
 * search, pull-to-refresh and the first load all replace the list with page one, while load-more
 * adds the next page to it. Every response stops the refresh indicator and either updates the
 * shared list and adapter or shows the server's message as a toast.
 */
package com.zennedor.fhouse.activity.search

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.adapter.HouseListAdapter
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.HouseBean
import com.zennedor.fhouse.http.HttpManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SearchDataActivity : BaseActivity(), IClickListener {

    private var houseListAdapter: HouseListAdapter? = null
    /**
     * The adapter is given this same list instance, so changing it in place and then notifying the
     * adapter is what updates the screen.
     */
    private var houseList = arrayListOf<HouseBean>()
    private var pageNum = 1
    /**
     * Each request overwrites only its own keys, so a new keyword search still sends the
     * regionOptId set in initData.
     */
    private var requestParam: HashMap<String, String> = HashMap<String, String>()

    override fun layoutID(): Int {
        return R.layout.activity_search_data
    }

    override fun initView() {
        MyBarUtils.setTitleCL(this, true, findViewById<LinearLayout>(R.id.linTitle))
        findViewById<EditText>(R.id.editContent)
                .setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val editText =  v?.text.toString()
                        KeyboardUtils.hideSoftInput(this)
                        // Empty input falls back to the hint text as the search keyword
                        requestParam["name"] = if(TextUtils.isEmpty(editText)) v?.hint.toString() else editText
                        houseData(false)
                        true
                    } else
                        false
                }
    }

    override fun initData() {
        var content = intent.extras?.getString("content") ?: ""
        findViewById<EditText>(R.id.editContent).setText(content)
        requestParam["name"] = content
        // The region filter is read once from shared preferences under the "cityId" key and is not
        // changed by later searches.
        requestParam["regionOptId"] = SharePreUtils.getString("cityId")
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = linearLayoutManager
        houseListAdapter = HouseListAdapter(this,  houseList).apply { findViewById<RecyclerView>(R.id.rvList).adapter = this }
        findViewById<SmartRefreshLayout>(R.id.refresh).let {
            it.setOnRefreshListener { houseData(false) }
            it.setOnLoadMoreListener { houseData(true) }
        }
        houseData(false)
        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
    }

    private fun houseData(isLoad: Boolean) {
        // Refresh and new searches restart at page 1, while load-more moves to the next page.
        // pageNum is this screen's own; a page that fails is asked for again.
        if(isLoad) pageNum ++ else pageNum = 1
        // For example, after the first load and two load-mores, pageNum is 3, so the map sends "3"
        // with a fixed page size of "20".
        requestParam["pageNum"] = pageNum.toString()
        requestParam["pageSize"] = "20"
        HttpRequest.send(
                HttpManager.request().houseList(requestParam),
                object : BaseObservableSubscriber<ResultBean<BaseBean<HouseBean>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<HouseBean>>) {
                        // The refresh or load-more indicator is stopped before the result is
                        // checked, so it also stops when the server reports an error.
                        finishRefresh(findViewById(R.id.refresh))
                        if (t.isSuccess()) {
                            // Only a refresh or a new search clears the list, so load-more results
                            // are added after the rows already shown.
                            if (!isLoad) houseList.clear()
                            houseList.addAll(t.data?.list ?: arrayListOf())
                            houseListAdapter?.notifyDataSetChanged()
                            // Load more stays enabled until every item reported by the server is loaded
                            if (t.data?.total != houseList.size) {
                                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true) }
                            else {
                                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false) }
                        } else {
                            if (isLoad) pageNum--
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    // Network failures stop the indicator and show the message, and the list keeps
                    // its current rows.
                    override fun onFailed(msg: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(findViewById(R.id.refresh))
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * Both controls close the screen, and the cancel text also hides the soft keyboard before it
     * finishes.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.tvCancel -> {
                KeyboardUtils.hideSoftInput(this)
                finish()
            }
        }
    }


}
