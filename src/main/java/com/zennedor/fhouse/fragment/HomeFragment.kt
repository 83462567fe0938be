/*
 * Runs the home screen: it asks the server for home data for the chosen city, then fills a banner
 * with a dot indicator, a paged category grid with its own dots, and a house list. initView
 * registers for EventBus and binds the list adapter. initData wires the category pager, restores
 * the saved city and makes the first homeData call. Each homeData success clears the shared lists,
 * refills them and rebuilds the banner and the category pages. The city changes through the city
 * list screen, or through the first region the server returns when no city is set, and is kept in
 * SharePreUtils; collect events and pull-to-refresh also reload.
 */
package com.zennedor.fhouse.fragment

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.adapter.BanAdapter
import com.zennedor.baselib.adapter.FragmentPager2Adapter
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.http.IHttpUrl
import com.zennedor.baselib.popup.PopupShare
import com.zennedor.baselib.update.UpdataAPP
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MainActivity
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.house.CityListActivity
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.activity.search.SearchActivity
import com.zennedor.fhouse.adapter.HouseListAdapter
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.bean.HomeBean
import com.zennedor.fhouse.bean.HouseBean
import com.zennedor.fhouse.fragment.home.HomeCateFragment
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.http.HttpUrl
import com.zennedor.fhouse.utils.AppUtils
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import com.zennedor.fhouse.utils.CMD
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), IClickListener {

    /**
     * Lives at companion level, so it outlives each fragment instance; each HomeCateFragment page
     * gets only its index, and onDetach empties this list.
     */
    public companion object {
        var cateList: ArrayList<CateBean> = ArrayList()
    }

    //城市ID
    private var cityId: String? = null
    private var houseAdapter: HouseListAdapter? = null
    private var pagerAdapter: FragmentPager2Adapter? = null
    private var popupShare: PopupShare? = null
    /**
     * Holds banner image strings in the same order as banList, because both are filled in one
     * loop; a click's position therefore indexes banList directly.
     */
    private var bannerNameList: ArrayList<String> = ArrayList()
    private var banList: ArrayList<BanBean> = ArrayList()
    /**
     * A 20dp by 2dp bar for indicator dots; its 5dp side margins are added in initView, and every
     * dot shares this one instance.
     */
    private val layoutParam = LinearLayout.LayoutParams(SizeUtils.dp2px(20f), SizeUtils.dp2px(2f))
    private val layoutCateParam =
        ConstraintLayout.LayoutParams(SizeUtils.dp2px(20f), SizeUtils.dp2px(2f))

    private var cateNames: ArrayList<String> = arrayListOf("住宅", "公寓", "豪宅", "商铺", "分享", "房贷计算")
    private var cateImgs: ArrayList<Int> = arrayListOf(
        R.mipmap.icon_zhuzhai,
        R.mipmap.icon_gongyu,
        R.mipmap.icon_haozhai,
        R.mipmap.icon_shangpu,
        R.mipmap.icon_fenxiang,
        R.mipmap.icon_jisuanqi,
    )

    override fun onClick(v: View) {
        super.onClick(v)
    }

    /**
     * Holds one HomeCateFragment per page of up to five categories; updateCategory clears and
     * refills it.
     */
    private val fragments = ArrayList<Fragment>()
    private var houseList: ArrayList<HouseBean> = ArrayList()

    override fun layoutID(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        MyBarUtils.setTitleCL(requireActivity(), false, linTitle)
        // The isRegistered check stops a second registration when the view is recreated, because
        // EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        popupShare = PopupShare(requireActivity())
        // The margins are set on the shared params before any indicator view uses them.
        layoutParam.setMargins(SizeUtils.dp2px(5f), 0, SizeUtils.dp2px(5f), 0)
        layoutCateParam.setMargins(SizeUtils.dp2px(5f), 0, SizeUtils.dp2px(5f), 0)
        rvData.isNestedScrollingEnabled = false
        rvData.layoutManager = LinearLayoutManager(requireActivity())
        houseAdapter = HouseListAdapter(requireActivity(), houseList)
        rvData.adapter = houseAdapter
        rvData.isFocusable = false
    }

    override fun initData() {
        refresh.setEnableLoadMore(false)
        vPager.isNestedScrollingEnabled = false
        // Starts with an empty adapter; updateCategory replaces it after each load.
        pagerAdapter = FragmentPager2Adapter(requireActivity(), fragments)
        vPager.adapter = pagerAdapter
        // Page changes drive the category dots, so the dot at the selected index turns dark.
        vPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateCateIndex(position)
            }
        })

        val city: String = SharePreUtils.getString("city", "")
        // cityId is restored only when a city name was stored; otherwise it stays null and
        // homeData lets the server's first region become the default.
        if (!TextUtils.isEmpty(city)) {
            cityId = SharePreUtils.getString("cityId", "")
            tvLocation.text = city
        }

        // Pull-to-refresh reruns the whole home load; load-more is off because the page is loaded
        // in one request.
        refresh.setOnRefreshListener { homeData() }

        homeData()
        UpdataAPP.updataApp(requireActivity(), HttpUrl.API_APP_UPDATE)
        rlSearch.setOnClickListener(this)
        tvLocation.setOnClickListener(this)
        flCalculator.setOnClickListener(this)
        ivShare.setOnClickListener(this)
    }

    /**
     * Called again on each successful load with banner data; the banner loops every 5000 ms (5 s)
     * and each page change moves the banner dots.
     */
    private fun initBan() {
        banHome?.addBannerLifecycleObserver(this)//添加生命周期观察者
            ?.setAdapter(BanAdapter(1, 8, bannerNameList))
            ?.setLoopTime(5000)
            ?.addOnPageChangeListener(object : OnPageChangeListener {

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    updateBanIndex(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
            ?.setOnBannerListener(object : OnBannerListener<String?> {
                override fun OnBannerClick(data: String?, position: Int) {
                    val bundle = Bundle()
                    // objType "1" treats content as a house id for the detail screen; any other
                    // value sends content to WebActivity with type 5.
                    if (banList[position].objType == "1") {
                        bundle.putString("id", banList[position].content)
                        startActivity(HouseDetailActivity::class.java, bundle)
                    } else {
                        bundle.putInt("type", 5)
                        bundle.putString("content", banList[position].content)
                        startActivity(WebActivity::class.java, bundle)
                    }
                }

            })
            ?.start()
    }

    /**
     * Counts pages by rounding up, for example 7 categories give 7/5+1 = 2 pages and 10 give
     * exactly 2; with one page the dots are hidden. A null or empty list leaves fragments
     * unchanged, but the adapter is still rebuilt.
     */
    private fun updateCategory(cates: List<CateBean>?) {
        var size = 0
        if (cates != null && cates.isNotEmpty()) {
            // one page per five categories
            size = if (cates.size % 5 > 0) {
                cates.size / 5 + 1
            } else {
                cates.size / 5
            }
            fragments.clear()
            LogUtils.e("=====分类---${size}")
            for (index in 0 until size) {
                fragments.add(HomeCateFragment.newInstance(index))
            }

            if (size > 1) {
                linCateIndex.visibility = View.VISIBLE
                addCateImgs(fragments.size)
            } else {
                linCateIndex.visibility = View.GONE
            }
        }

        // A new adapter is built on each call instead of notifying the old one, and the pager is
        // reset to page 0 to match the first dark dot.
        pagerAdapter = FragmentPager2Adapter(requireActivity(), fragments)
        vPager.adapter = pagerAdapter
        vPager.setCurrentItem(0)
    }

    private fun addCateImgs(len: Int) {
        linCateIndex.removeAllViews()
        for (index in 0 until len) {
            val view = View(requireActivity())
            // Only the first dot starts dark, matching page 0 after updateCategory.
            if (index == 0) {
                view.layoutParams = layoutCateParam
                view.setBackgroundColor(Color.parseColor("#333333"))
            } else {
                view.layoutParams = layoutCateParam
                view.setBackgroundColor(Color.parseColor("#EEEEEE"))
            }
            linCateIndex.addView(view)
        }
    }

    private fun updateCateIndex(select: Int) {
        val size = linCateIndex.childCount
        // The range reaches childCount, one past the last child; getChildAt returns null there and
        // the let skips it.
        for (index in 0..size) {
            val view: View? = linCateIndex.getChildAt(index)
            view?.let {
                if (select == index) {
                    view.setBackgroundColor(Color.parseColor("#333333"))
                } else {
                    view.layoutParams = layoutParam
                    view.setBackgroundColor(Color.parseColor("#EEEEEE"))
                }
            }
        }
    }

    /**
     * Builds one dot per banner image, with the first dark; a count of 0 just clears the row.
     */
    private fun addBanImgs(len: Int) {
        linBanIndex.removeAllViews()
        for (index in 0 until len) {
            val view = View(requireActivity())
            if (index == 0) {
                view.layoutParams = layoutParam
                view.setBackgroundColor(Color.parseColor("#333333"))
            } else {
                view.layoutParams = layoutParam
                view.setBackgroundColor(Color.parseColor("#EEEEEE"))
            }
            linBanIndex.addView(view)
        }
    }

    private fun updateBanIndex(select: Int) {
        val size = linBanIndex.childCount
        for (index in 0..size) {
            val view: View? = linBanIndex.getChildAt(index)
            view?.let {
                if (select == index) {
                    view.setBackgroundColor(Color.parseColor("#333333"))
                } else {
                    view.layoutParams = layoutParam
                    view.setBackgroundColor(Color.parseColor("#EEEEEE"))
                }
            }
        }
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.rlSearch -> {
                startActivity(SearchActivity::class.java)
            }

            R.id.tvLocation -> {
                (requireActivity() as MainActivity).startActivity(CityListActivity::class.java,
                    {
                        // The result may be null, and only RESULT_OK is acted on; a missing city
                        // or cityId extra becomes an empty string, and homeData turns an empty
                        // cityId into null before the request.
                        it?.let {
                            if (it.resultCode == Activity.RESULT_OK) {
                                val city = it.data?.extras?.getString("city") ?: ""
                                cityId = it.data?.extras?.getString("cityId") ?: ""
                                SharePreUtils.saveString("city", city)
                                SharePreUtils.saveString("cityId", cityId ?: "")
                                tvLocation.text = city
                                homeData()
                            }
                        }
                    })
            }

            R.id.flCalculator -> {
                val bundle = Bundle()
                // Uses the same WebActivity type 5 as banner links, pointing at a page under the
                // base URL.
                bundle.putInt("type", 5)
                bundle.putString("title", "房贷计算")
                bundle.putString("content", IHttpUrl.BASE_URL + "share/index.html")
                startActivity(WebActivity::class.java, bundle)
            }

            R.id.ivShare -> {
                // Sharing requires a login; when the check returns false the click does nothing
                // more.
                if (!AppUtils.isLoginToLogin(requireActivity())) {
                    return
                }
                // Tapping toggles the popup; if userBean is null the popup is still shown, but
                // with whatever data it held before.
                popupShare?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    } else {
                        MyApp.instance.userBean?.let { data ->
                            val appInfo = resources.getString(R.string.app_info)
                            // headImg and nickname go through Uri.encode so their characters are
                            // escaped in the query; id is inserted as it is.
                            val appUrl = String.format(
                                "https://house-share.example/house/h5/index.html#/?id=%s&headImg=%s&name=%s",
                                data.id, Uri.encode(data.headImg), Uri.encode(data.nickname)
                            )
                            it.updateData(
                                "房大侠",
                                appInfo,
                                appUrl,
                                R.mipmap.ic_launcher_round
                            )
                        }
                        it.showPopupWindow()
                    }
                }
            }
        }
    }

    private fun homeData() {
        // An empty id is sent as null, so a request with no city lets the server pick the regions
        // it returns.
        if (TextUtils.isEmpty(cityId)) {
            cityId = null
        }
        HttpRequest.send(
            HttpManager.request().getHomeData(cityId),
            object : BaseObservableSubscriber<ResultBean<HomeBean>>() {
                override fun onSuccess(t: ResultBean<HomeBean>) {
                    // An answer that comes after the view is gone is dropped.
                    if (view == null) return
                    // Refresh is finished before the success check, so the spinner stops on both
                    // outcomes.
                    refresh.finishRefresh()
                    if (t.isSuccess) {
                        // All four lists are cleared first so a reload replaces the old content
                        // instead of appending; cateList is cleared even though it is shared at
                        // companion level.
                        bannerNameList.clear()
                        cateList.clear()
                        houseList.clear()
                        banList.clear()
                        t.data?.bannerList?.let {
                            if (it.isNotEmpty()) {
                                for (data in it) {
                                    banList.add(data)
                                    // A null img becomes an empty string so the two banner lists
                                    // keep the same length and order.
                                    bannerNameList.add(data.img ?: "")
                                }
                            }
                            addBanImgs(bannerNameList.size)
                            initBan()
                        }
                        t.data?.houseApiVOList?.let {
                            houseList.addAll(it)
                        }
                        houseAdapter?.notifyDataSetChanged()
                        t.data?.regionOptList?.let {
                            if (it.isNotEmpty()) {
                                // The first region becomes the default only when no city is set.
                                // Only cityId is saved here, and initData restores cityId only
                                // when a city name is stored, so this default is chosen again on
                                // the next start.
                                if (TextUtils.isEmpty(cityId)) {
                                    cityId = it[0].id
                                    SharePreUtils.saveString("cityId", cityId ?: "")
                                    tvLocation.text = it[0].name
                                }
                            }
                        }
                        t.data?.houseTypeList?.let { cateList.addAll(it) }
                        // Two local entries are appended after the server's types, so they always
                        // take the last slots; for example 8 server types plus these 2 give 10
                        // entries and 2 pages. cateList therefore always reaches updateCategory
                        // with at least two items.
                        val share = CateBean()
                        share.id = "share"
                        share.name = "分享"
                        share.imgLocal = R.mipmap.icon_fenxiang
                        val fd = CateBean()
                        fd.id = "fd"
                        fd.name = "房贷计算"
                        fd.imgLocal = R.mipmap.icon_jisuanqi
                        cateList.add(share)
                        cateList.add(fd)
                        updateCategory(cateList)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    // The toast is shown even after the view is gone, but refresh is touched only
                    // while the view exists.
                    ToastUtils.showShort(msg)
                    if (view == null) return
                    refresh.finishRefresh()
                }

            }
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Empties the shared category list so the next instance does not start with stale entries.
        cateList.clear()
    }

    /**
     * MAIN delivery runs the handler on the main thread, where homeData and its view updates must
     * run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectEvent(event: EventBean?) {
        // Only ACTION_UPDATE_COLLECT triggers a reload; other events are ignored.
        if (event?.status == CMD.ACTION_UPDATE_COLLECT) {
            homeData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView, which runs again when the view is recreated.
        EventBus.getDefault().unregister(this)
    }
}
