/*
 * Shows a paged list of houses for one category, narrowed by five dropdown tabs (type, area,
 * price, filters, sort). Everything sent to the server lives in the shared requestParam map. Each
 * popup callback adds or removes its own keys there, then reloads from page 1 through houseData.
 * initView fills `types` and builds the tab strip and list. initData reads `types` to build
 * popupType, wires the popups, loads the first page and fetches the option lists for three popups.
 * selectIndex drives the tab highlight: a click sets it, and closing any popup resets it.
 */
package com.zennedor.fhouse.activity.search

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.AreaBean
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.adapter.HouseListAdapter
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.bean.ConditionBean
import com.zennedor.fhouse.bean.HouseBean
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.popup.PopupHouseFilter
import com.zennedor.fhouse.popup.PopupLocation
import com.zennedor.fhouse.popup.PopupPriceRange
import com.zennedor.fhouse.popup.PopupSort
import com.zennedor.fhouse.popup.PopupType
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import razerdp.basepopup.BasePopupWindow

/**
 * Activity for one category's house listing; it also handles the back button click through
 * IClickListener.
 */
class CateDataActivity : BaseActivity(), IClickListener {
    /**
     * Tab labels; the position of each label is the `when` branch in the click handler that opens
     * the matching popup, so order must match those branches.
     */
    val typeList = arrayListOf("类型", "区域", "价格", "筛选", "排序")

    var typeAdapter: BaseAdapter<String>? = null
    /**
     * Position of the highlighted tab; -1 means none, which is the value restored whenever any
     * popup is dismissed.
     */
    var selectIndex = -1

    // 类型
    var popupType: PopupType? = null

    // 同城-地铁-1
    var popupLocation: PopupLocation? = null

    // 租金
    var popupPriceRange: PopupPriceRange? = null

    // 筛选
    var popupHouseFilter: PopupHouseFilter? = null

    // 排序
    var popupSort: PopupSort? = null

    /**
     * Adapter over houseList; the list is mutated in place and the adapter notified, so houseList
     * must stay the same instance.
     */
    private var houseListAdapter: HouseListAdapter? = null
    private val houseList: ArrayList<HouseBean> = ArrayList()
    private var pageNum = 1
    /**
     * Query parameters for every houseList request; the intent and city keys are set once, popup
     * keys come and go, and pageNum/pageSize are rewritten on each call.
     */
    private var requestParam: HashMap<String, String> = HashMap()
    /**
     * Type options for popupType; the Int its callback returns is used directly as an index into
     * this list.
     */
    private var types: ArrayList<CateBean> = ArrayList()

    override fun layoutID(): Int {
        return R.layout.activity_cate_data
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        // Falls back to the literal title when the intent carries no cateName.
        var cateName = intent.extras?.getString("cateName") ?: "分类"
        findViewById<TitleView>(R.id.titleView).tvTitle.text = cateName
        // 在类型列表前加入不限
        types = intent.extras?.getSerializable("types") as ArrayList<CateBean>
        // The added entry has an empty id, so picking index 0 in popupType sends houseTypeIds as
        // an empty string.
        var cateBean = CateBean().apply {
            id = ""; name = "不限"
        }
        types.add(0, cateBean)

        // Five columns, so the five tab labels sit in one row.
        findViewById<RecyclerView>(R.id.rvType).layoutManager = GridLayoutManager(this, 5)
        typeAdapter = BaseAdapter(typeList, R.layout.view_type_cate_list)
        findViewById<RecyclerView>(R.id.rvType).adapter = typeAdapter
        typeAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(
                viewHolder: BaseViewHolder,
                position: Int
            ) {
                // The row's content view is the anchor the popup is shown under.
                val linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
                val tvTypeName = viewHolder.getCurrentView(R.id.tvTypeName) as TextView
                tvTypeName.setTextSize(15f)
                tvTypeName.text = typeList[position]
                // The selected tab is shown red with an up arrow; every other tab is black with a
                // down arrow, so rebinding all rows after a selectIndex change repaints the whole
                // strip.
                if (selectIndex == position) {
                    tvTypeName.setTextColor(ContextCompat.getColor(this@CateDataActivity, R.color.red))
                    tvTypeName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(this@CateDataActivity, R.drawable.icon_jiantou_up), null
                    )
                } else {
                    tvTypeName.setTextColor(
                        ContextCompat.getColor(
                            this@CateDataActivity,
                            R.color.black_333
                        )
                    )
                    tvTypeName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, ContextCompat.getDrawable
                            (this@CateDataActivity, R.drawable.icon_bottom_2), null
                    )
                }
                // The listener is set again on every bind and captures this row's position.
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        // Highlight first, then toggle the popup; if the click closes an open
                        // popup, the dismiss listener sets selectIndex back to -1 right away.
                        selectIndex = position
                        typeAdapter?.notifyDataSetChanged()
                        // Each branch toggles its own popup: dismiss if showing, otherwise show
                        // under the tab; a popup that is still null ignores the click.
                        when (position) {
                            0 -> {
                                popupType?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                    } else {
                                        it.showPopupWindow(linContent)
                                    }
                                }
                            }
                            1 -> {
                                popupLocation?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                    } else {
                                        it.showPopupWindow(linContent)
                                    }
                                }
                            }
                            2 -> {
                                popupPriceRange?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                    } else {
                                        it.showPopupWindow(linContent)
                                    }
                                }
                            }
                            3 -> {
                                popupHouseFilter?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                    } else {
                                        it.showPopupWindow(linContent)
                                    }
                                }
                            }
                            4 -> {
                                popupSort?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                    } else {
                                        it.showPopupWindow(linContent)
                                    }
                                }
                            }
                        }
                    }
                })
            }
        })

        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        houseListAdapter = HouseListAdapter(this, houseList)
        findViewById<RecyclerView>(R.id.rvList).adapter = houseListAdapter
    }

    override fun initData() {
        // The category id stays in the query for the life of the screen; a missing extra sends an
        // empty string.
        val cateId = intent.extras?.getString("cateId") ?: ""
        requestParam.put("houseTypeUpIds", cateId)
        requestParam.put("regionOptId", SharePreUtils.getString("cityId"))
        // Popup heights are fractions of the screen height: on a 2000 px screen type and sort get
        // 600, location and price 1000, filter 1200.
        popupType =
            PopupType(this, 0, (ScreenUtils.getScreenHeight() * 0.3).toInt(), types)
        popupLocation =
            PopupLocation(this, 0, (ScreenUtils.getScreenHeight() * 0.5).toInt())
        popupPriceRange =
            PopupPriceRange(this, 0, (ScreenUtils.getScreenHeight() * 0.5).toInt())
        popupHouseFilter =
            PopupHouseFilter(this, 0, (ScreenUtils.getScreenHeight() * 0.6).toInt())
        popupSort =
            PopupSort(this, 0, (ScreenUtils.getScreenHeight() * 0.3).toInt())

        // All five popups share one dismiss listener, so closing any of them clears the tab
        // highlight.
        popupType?.setOnDismissListener(ondismissListener)
        popupLocation?.setOnDismissListener(ondismissListener)
        popupPriceRange?.setOnDismissListener(ondismissListener)
        popupHouseFilter?.setOnDismissListener(ondismissListener)
        popupSort?.setOnDismissListener(ondismissListener)
        // A null index changes nothing and does not reload; any other index reloads page 1 with
        // the chosen type id.
        popupType?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                t?.let {
                    var id = types[it].id
                    requestParam.put("houseTypeIds", id ?: "")
                    houseData(false)
                }
            }
        })
        // The map is keyed by parent id, each holding that parent's picked children; keys of the
        // picked tab are rebuilt from it, and a null or empty map clears all four.
        popupLocation?.setOnCallback(object : OnCallback<HashMap<String, HashMap<String, AreaBean>>> {
            override fun callback(t: HashMap<String, HashMap<String, AreaBean>>?) {
                if (t != null && t.isNotEmpty()) {
                    // Only the tab picked now filters: the keys of an earlier area or metro pick go.
                    listOf("regionOptIdMetroOnline", "regionOptIdMetroDepots", "regionOptIdArea", "regionOptIdAreaStreets").forEach { requestParam.remove(it) }
                    var ids = ""
                    var parId = ""
                    // parId ends as the last key visited, or empty if that key was 不限. Example:
                    // {"A": {x: id 5, y: id 7}} gives ids "5,7," and parId "A".
                    for (entryParent in t.entries) {
                        parId = entryParent.key
                        if (parId == "不限") {
                            parId = ""
                            continue
                        }
                        var childIds = entryParent.value
                        for (entryChild in childIds.entries) {
                            var child = entryChild.value
                            // Children whose id is 不限 add nothing, so a parent with only that
                            // child is sent without child ids.
                            if (child.id != "不限") {
                                ids += child.id + ","
                            }
                        }
                    }
                    // With no child ids only the parent key is sent, or nothing when no real
                    // parent was picked; the child keys are always cleared here.
                    if (TextUtils.isEmpty(ids)) {
                        if (TextUtils.isEmpty(parId)) {
                            requestParam.remove("regionOptIdMetroOnline")
                            requestParam.remove("regionOptIdArea")
                        } else {
                            // popupLocation.type 1 writes the Metro keys; any other value writes
                            // the Area keys.
                            if (popupLocation?.type == 1) {
                                requestParam.put("regionOptIdMetroOnline", parId)
                            } else {
                                requestParam.put("regionOptIdArea", parId)
                            }
                        }
                        requestParam.remove("regionOptIdMetroDepots")
                        requestParam.remove("regionOptIdAreaStreets")
                    } else {
                        // Drops the trailing comma, e.g. "5,7," becomes "5,7".
                        ids = ids.substring(0, ids.length - 1)
                        if (popupLocation?.type == 1) {
                            requestParam.put("regionOptIdMetroOnline", parId)
                            requestParam.put("regionOptIdMetroDepots", ids)
                        } else {
                            requestParam.put("regionOptIdArea", parId)
                            requestParam.put("regionOptIdAreaStreets", ids)
                        }
                    }
                } else {
                    requestParam.remove("regionOptIdMetroOnline")
                    requestParam.remove("regionOptIdMetroDepots")
                    requestParam.remove("regionOptIdArea")
                    requestParam.remove("regionOptIdAreaStreets")
                }
                // Only the area keys are logged; metro picks do not show here.
                LogUtils.e("===区域id==" + requestParam.get("regionOptIdArea") + ",====" + requestParam.get
                    ("regionOptIdAreaStreets"))
                houseData(false)
            }
        })
        // Price is a "min-max" string: "1000-2000" sets minPrice 1000, maxPrice 2000 and typePrice
        // 2. A null price or one without "-" leaves the previous range in place but still reloads.
        popupPriceRange?.setOnCallback(object : OnCallback<ConditionBean> {
            override fun callback(t: ConditionBean?) {
                if (t != null) {
                    LogUtils.e("====" + t.price)
                    t.price?.let { price ->
                        val split = price.split("-")
                        // "1000-" splits into two parts, giving an empty maxPrice.
                        if (split.size >= 2) {
                            requestParam.put("minPrice", split[0])
                            requestParam.put("maxPrice", split[1])
                            requestParam.put("typePrice", "2")
                        }
                    }
                } else {
                    requestParam.remove("minPrice")
                    requestParam.remove("maxPrice")
                    requestParam.remove("typePrice")
                }
                houseData(false)
            }
        })
        // Joins the ids of every picked option whose id is not 不限 into one comma list for
        // houseScreenIds.
        popupHouseFilter?.setOnCallback(object : OnCallback<Map<String, CateBean>> {
            override fun callback(t: Map<String, CateBean>?) {
                if (t == null || t.isEmpty()) {
                    requestParam.remove("houseScreenIds")
                } else {
                    var ids = ""
                    for (entry in t.entries) {
                        val cateBean = entry.value
                        if (cateBean.id != "不限") {
                            ids += cateBean.id + ","
                        }
                    }
                    // If only 不限 options were picked, ids stays empty and the key is removed, as
                    // for an empty map.
                    if (!TextUtils.isEmpty(ids)) {
                        LogUtils.e("====选择的id===" + ids.substring(0, ids.length - 1))
                        ids = ids.substring(0, ids.length - 1)
                        requestParam.put("houseScreenIds", ids)
                    } else {
                        requestParam.remove("houseScreenIds")
                    }
                }
                houseData(false)
            }
        })
        // Maps the picked sort row to the server's orderBy code: 1→2, 2→3, 3→8, 4→9. Null or 0
        // removes orderBy, and any other index sends "0"; e.g. row 3 sends "8".
        popupSort?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                if (t != null) {
                    if (t == 0) {
                        requestParam.remove("orderBy")
                    } else {
                        var ids = when (t) {
                            0 -> {
                                0
                            }
                            1 -> {
                                2
                            }
                            2 -> {
                                3
                            }
                            3 -> {
                                8
                            }
                            4 -> {
                                9
                            }
                            else -> {
                                0
                            }
                        }
                        requestParam.put("orderBy", "$ids")
                    }
                } else {
                    requestParam.remove("orderBy")
                }
                houseData(false)
            }
        })
        // Pull to refresh restarts from page 1; load more asks for the next page.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                houseData(false)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                houseData(true)
            }

        })
        // The first page loads at once with only the intent and city keys; the three option lists
        // load in parallel, and popupType needs none because it uses the intent types.
        houseData(false)
        // An empty city id still sends the request, but the response is then ignored.
        getHouseRegion(SharePreUtils.getString("cityId", ""))
        getHouseRentList()
        getHouseScreen()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * Only the title back button is registered with this listener.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    /**
     * isLoad true appends the next page; false resets to page 1 and replaces the list when the
     * response arrives.
     */
    private fun houseData(isLoad: Boolean) {
        if (isLoad) {
            // The page number is this screen's own; a failed page is asked for again.
            pageNum = pageNum + 1
        } else {
            pageNum = 1
        }
        requestParam.put("pageNum", "${pageNum}")
        // Page size is fixed at 20, so total / 20 rounded up pages cover the result.
        requestParam.put("pageSize", "20")
        HttpRequest.send(HttpManager.request().houseList(requestParam), object :
            BaseObservableSubscriber<ResultBean<BaseBean<HouseBean>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<HouseBean>>) {
                // Called on both the success and the error path of a delivered response.
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (t.isSuccess()) {
                    // Clearing happens only after a successful reply, so a failed refresh keeps
                    // the old list on screen.
                    if (!isLoad) {
                        houseList.clear()
                    }
                    t?.data?.list?.let { houseList.addAll(it) }
                    houseListAdapter?.notifyDataSetChanged()
                    var totalSize = t?.data?.total
                    var dataSize = houseList.size
                    // Load more is turned off once the loaded count equals the total. With total
                    // 45, pages of 20, 20 and 5 bring the count to 45 and disable it. A null total
                    // keeps it enabled.
                    if (totalSize != null && totalSize == dataSize) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    }
                } else {
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            // A transport failure leaves houseList and the load-more state as they were.
            override fun onFailed(msg: String?) {
                if (isLoad) pageNum--
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                ToastUtils.showShort(msg)
            }
        })
    }

    //获取同城和地铁区域
    private fun getHouseRegion(city: String) {
        // Region and metro options feed popupLocation; its callback later sends back the picked
        // parents and children as a nested map.
        HttpRequest.send(HttpManager.request().getHouseRegion(city), object :
            BaseObservableSubscriber<ResultBean<List<AreaBean>>>() {
            override fun onSuccess(t: ResultBean<List<AreaBean>>) {
                if (t.isSuccess()) {
                    // Uses the city argument from the call, not the stored value, to decide
                    // whether to apply the data.
                    if (!TextUtils.isEmpty(city)) {
                        t?.data?.let {
                            popupLocation?.updateInfo(it)
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    //获取租金区间
    private fun getHouseRentList() {
        // Rent ranges feed popupPriceRange, whose callback hands one ConditionBean back to the
        // price handler in initData.
        HttpRequest.send(HttpManager.request().getHouseRentList(), object :
            BaseObservableSubscriber<ResultBean<List<ConditionBean>>>() {
            override fun onSuccess(t: ResultBean<List<ConditionBean>>) {
                if (t.isSuccess()) {
                    t?.data?.let {
                        popupPriceRange?.updateInfo(it)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    //筛选
    private fun getHouseScreen() {
        // Filter options feed popupHouseFilter; the picked options come back in its callback keyed
        // by string.
        HttpRequest.send(HttpManager.request().getHouseScreen("0"), object :
            BaseObservableSubscriber<ResultBean<List<ConditionBean>>>() {
            override fun onSuccess(t: ResultBean<List<ConditionBean>>) {
                if (t.isSuccess()) {
                    t?.data?.let {
                        popupHouseFilter?.updateInfo(it)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * Defined as a property, so it is already set during construction, before initData registers
     * it on the popups.
     */
    val ondismissListener: BasePopupWindow.OnDismissListener = object : BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            // Clears the highlight and repaints all tab rows so none shows the up arrow.
            selectIndex = -1
            typeAdapter?.notifyDataSetChanged()
        }
    }


}
