/*
 * Shows one listing's details. initData reads the listing id from the intent extras and requests
 * the detail. showInfo then fills the title, the status, a six-row info grid, the tags, the
 * commission lines, the banner, a map marker, the HTML description and the nearby list. Once
 * location permission is held, initMap sets up the map and starts a single location fix; a good
 * fix is stored on MyApp and the detail is requested again with those coordinates. Two config
 * requests fill the phone and chat values used by the bottom buttons, and the activity forwards
 * its lifecycle calls to the map view.
 */
package com.zennedor.fhouse.activity.house

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.activity.PicPreviewActivity
import com.zennedor.baselib.adapter.BanAdapter
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.OtherBean
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.custom.CustomWebview
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.custom.WarpLinearLayout
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.popup.PopupShare
import com.zennedor.baselib.utils.AppUtils
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.baselib.utils.TagUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.baselib.utils.WebUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.adapter.HouseListAdapter
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.bean.HouseBean
import com.zennedor.fhouse.http.HttpManager
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import com.youth.banner.listener.OnBannerListener

import com.zennedor.fhouse.http.HttpUrl
import java.math.BigDecimal


/*** 房源详情 */
class HouseDetailActivity : BaseActivity(), IClickListener {
    /*** 房源轮播图 */
    private val bannerNameList = ArrayList<String>()

    /*** 列表标题 */
    private val info2Titles = arrayListOf("均价:", "总价:", "用途:", "开盘:", "户型:", "建面:")
    /**
     * Adapter for the two-column info grid. It binds rows straight from info2List, so rows change
     * by editing that list and calling notifyDataSetChanged.
     */
    private var info2Adapter: BaseAdapter<OtherBean>? = null
    /**
     * Holds one row per entry of info2Titles, in the same order. showInfo writes each row by index
     * 0 to 5, so reordering the titles changes which value lands under which label.
     */
    private val info2List = ArrayList<OtherBean>()

    /*** 周边房源 */
    private var houseAdapter: HouseListAdapter? = null
    /**
     * Backing list for the nearby-listings adapter. It is replaced in place so the adapter built
     * in initData keeps seeing the same list object.
     */
    private val houseList = ArrayList<HouseBean>()

    /*** 当前房源数据 */
    private var houseData: HouseBean? = null
    /**
     * Listing id from the "id" extra, or an empty string when the extra is missing. It is sent
     * with every detail request and passed on to the report screen.
     */
    private var detailID = ""

    /*** 地图 */
    private var aMap: AMap? = null
    /**
     * Location client created in initLocation. It is only set once permission is held, so it stays
     * null when permission is denied, and onDestroy tolerates that through the safe call.
     */
    private var aMapLocationClient: AMapLocationClient? = null
    /**
     * Options for the single high-accuracy fix that initLocation requests.
     */
    private var aMapLocationClientOption: AMapLocationClientOption? = null

    /*** 分享 */
    private var popupShare: PopupShare? = null

    /**
     * Customer-service phone number from the "customerPhone" config. It stays empty until that
     * request succeeds, and the call button dials whatever it holds at that moment.
     */
    private var sysPhone: String = ""
    /**
     * Chat account text built as the config value, a space and a copy prompt. The copy button
     * keeps only the part before the first space.
     */
    private var sysWxService: String = ""

    /**
     * Runs before initData, so the map view, the title fade and the empty info grid exist before
     * any data arrives.
     */
    override fun initView() {

        // 高德地图
        findViewById<TextureMapView>(R.id.mapView).onCreate(savedInstance)
        LogUtils.e("====onCreate")
        MyBarUtils.setTitle(this, false)
        LogUtils.e("====initView")

        // Created once and reused each time the share button toggles it.
        popupShare = PopupShare(this)

        // Fades the title bar in over the first 275dp of scroll, using the same red at an alpha
        // that grows with scrollY.
        findViewById<NestedScrollView>(R.id.nestScroll).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                v?.post {
                    // The fade distance in pixels depends on screen density: 275dp is 825px at 3x.
                    val dp = SizeUtils.dp2px(275f)
                    if (scrollY <= 0) {
                        findViewById<TitleView>(R.id.titleView).setBackgroundColor(Color.argb(0, 242, 83, 74))
                    } else if (scrollY > 0 && scrollY < dp) {
                        // Example at 825px: scrollY 412 gives 412 / 825 ≈ 0.499, and 255 × 0.499
                        // gives alpha 127.
                        val scrollPercent = (scrollY.toFloat() / dp)
                        val alpha = (255 * scrollPercent).toInt()
                        findViewById<TitleView>(R.id.titleView).setBackgroundColor(Color.argb(alpha, 242, 83, 74))
                    } else {
                        findViewById<TitleView>(R.id.titleView).setBackgroundColor(Color.argb(255, 242, 83, 74))
                    }
                }
            }
        })

        // The grid sits inside the NestedScrollView, so it does not scroll on its own and cannot
        // take focus.
        findViewById<RecyclerView>(R.id.rvInfoList).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvInfoList).layoutManager = GridLayoutManager(this, 2)
        // Seeds one row per title with empty content, so the grid shows all labels before the
        // detail arrives.
        for (s in info2Titles) {
            val bean = OtherBean()
            bean.name = s
            bean.content = ""
            info2List.add(bean)
        }
        info2Adapter = BaseAdapter(info2List, R.layout.view_house_info_list)
        findViewById<RecyclerView>(R.id.rvInfoList).adapter = info2Adapter
        findViewById<RecyclerView>(R.id.rvInfoList).isFocusable = false
        info2Adapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvInfoTitle: TextView = viewHolder.getCurrentView(R.id.tvInfoTitle)
                val tvInfoContent: TextView = viewHolder.getCurrentView(R.id.tvInfoContent)
                tvInfoTitle.setTextColor(Color.parseColor("#333333"))
                // Rows 0 and 1 are the average and total price, so their values are drawn in red.
                if (position == 0 || position == 1) {
                    tvInfoContent.setTextColor(ContextCompat.getColor(this@HouseDetailActivity, R.color.red))
                } else {
                    tvInfoContent.setTextColor(ContextCompat.getColor(this@HouseDetailActivity, R.color.black_333))
                }
                tvInfoTitle.text = info2List.get(position).name
                tvInfoContent.text = info2List.get(position).content
            }
        })
    }

    override fun initData() {
        // A missing extra gives an empty id, and the request is still sent with it.
        detailID = intent.extras?.getString("id") ?: ""
        findViewById<RecyclerView>(R.id.rvHouse).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvHouse).layoutManager = LinearLayoutManager(this)
        houseAdapter = HouseListAdapter(this, houseList)
        findViewById<RecyclerView>(R.id.rvHouse).adapter = houseAdapter
        findViewById<RecyclerView>(R.id.rvHouse).isFocusable = false
        // The first detail request is sent before any location fix. Coordinates come from MyApp
        // and may still be null here.
        houseDetail()

        // Checks with one permission helper and requests with the app's own. initMap runs only
        // once location permission is held. On denial the empty callback leaves the map and
        // location unset.
        if (!permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, *PermissionUtils.localPermission))
            PermissionUtils.requestPermission(object : com.blankj.utilcode.util.PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                    for (s in granted) {
                        LogUtils.e("====成功的===" + s)
                    }
                    initMap()
                }

                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {}
            }, *PermissionUtils.localPermission)
        else initMap()

        // The two config requests run independently and may finish in either order. Each one fills
        // only its own field.
        sysList("customerPhone")
        sysList("onlinePhone")

        // All clickable views use this activity as listener, and their ids are handled in
        // onClickView.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightImg.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linBaobei).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linTel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linServer).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRule).setOnClickListener(this)
    }

    private fun initBan() {
        // Rebinds the banner to the current bannerNameList, cycling every 5000 ms with a line
        // indicator.
        findViewById<Banner<String, BanAdapter>>(R.id.ban)?.addBannerLifecycleObserver(this)?.setAdapter(BanAdapter(bannerNameList))?.setIndicator(RoundLinesIndicator(this))?.setLoopTime(5000)?.setOnBannerListener(object : OnBannerListener<String?> {
            override fun OnBannerClick(data: String?, position: Int) {
                val bundle = Bundle()
                // The preview receives the raw bannerImg string and the tapped index, not the
                // single image path.
                bundle.putString("path", houseData?.bannerImg)
                bundle.putInt("index", position)
                startActivity(PicPreviewActivity::class.java, bundle)
            }
        })?.start()
    }

    /**
     * The map view needs its state saved together with the activity's.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.mapView)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<TextureMapView>(R.id.mapView)?.onPause()
    }

    /**
     * Called only from initMap, so it needs location permission first.
     */
    private fun initLocation() {
        aMapLocationClient = AMapLocationClient(this)
        aMapLocationClient?.setLocationListener(myAmapLocation)
        //初始化定位参数
        aMapLocationClientOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        aMapLocationClientOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //设置是否只定位一次
        aMapLocationClientOption?.setOnceLocation(true)
        //给定位客户端对象设置定位参数
        aMapLocationClient?.setLocationOption(aMapLocationClientOption)
        //启动定位
        aMapLocationClient?.startLocation()
        LogUtils.e("====定位====")
    }

    /*** 定位 */
    val myAmapLocation: AMapLocationListener = AMapLocationListener { location ->
        if (location != null && location.errorCode == 0) {
            MyApp.instance.latLon = LatLng(location.latitude, location.longitude)
            LogUtils.e("===当前定位地址===" + location.district)
            houseDetail()
        } else {
            LogUtils.e("===当前定位失败===" + location?.errorCode)
        }
    }

    /**
     * 初始化地图
     */
    fun initMap() {
        // Zooms to level 14 and hides the zoom buttons. The "my location" layer stays off; the
        // position comes from the separate location client instead.
        aMap = findViewById<TextureMapView>(R.id.mapView).map
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(14f))
        val uiSettings = aMap?.uiSettings
        val myLocationStyle = MyLocationStyle()
        uiSettings?.isZoomControlsEnabled = false
        aMap?.isMyLocationEnabled = false
        aMap?.myLocationStyle = myLocationStyle
        aMap?.setOnMapLoadedListener { LogUtils.e("地图加载完成") }
        // Location starts only after the map is configured.
        initLocation()
    }

    /**
     * Builds the marker icon by inflating the marker layout with the listing name and turning it
     * into a bitmap. A null bean or a missing coordinate falls back to 0.0.
     */
    private fun moveMap(houseBean: HouseBean?) {
        val markerOptions = MarkerOptions()
        val convertViewToBitmap = AppUtils.convertViewToBitmap(View.inflate(this, R.layout.view_map_marker, null).also {
            it.findViewById<TextView>(R.id.tvVillageName).text = houseBean?.name ?: ""
        })
        markerOptions.position(LatLng(houseBean?.lat ?: 0.0, houseBean?.lon ?: 0.0))
        markerOptions.draggable(false)
        markerOptions.setFlat(true)
        val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap)
        markerOptions.icon(bitmapDescriptor)
        // A later detail load moves the one marker rather than adding another.
        aMap?.clear()
        aMap?.addMarker(markerOptions)
        // Each call replaces the click listener, so a tap always opens MapActivity with the latest
        // listing's name, address, distance and coordinates. Returning true marks the click as
        // handled.
        aMap?.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                val bundle = Bundle()
                bundle.putString("name", houseBean?.name)
                bundle.putString("address", houseBean?.address)
                bundle.putString("distance", houseBean?.distance)
                bundle.putDouble("lat", houseBean?.lat ?: 0.0)
                bundle.putDouble("lon", houseBean?.lon ?: 0.0)
                startActivity(MapActivity::class.java, bundle)
                return true
            }
        })
        bitmapDescriptor?.recycle()
        // Centres the camera on the listing while keeping the zoom set in initMap.
        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(houseBean?.lat ?: 0.0, houseBean?.lon ?: 0.0)))
    }


    /*** 房源 详情 */
    private fun houseDetail() {
        // Coordinates are sent as null until a fix has been stored. A reply flagged unsuccessful
        // shows its message, and a successful reply with no data changes nothing.
        HttpRequest.send(HttpManager.request().houseDetail(detailID, MyApp.instance.latLon?.latitude, MyApp.instance.latLon?.longitude), object : BaseObservableSubscriber<ResultBean<HouseBean?>>() {
            override fun onSuccess(t: ResultBean<HouseBean?>) {
                if (t.isSuccess) {
                    t.data?.let { showInfo(it) }
                } else ToastUtils.showShort(t.msg)
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Runs for each successful detail reply, so it may run twice. Every section below replaces its
     * earlier content rather than appending. A null bean is ignored.
     */
    private fun showInfo(houseBean: HouseBean?) {
        if (houseBean != null) {
            // The last shown listing, read later by the banner click, the share popup and the
            // marker.
            houseData = houseBean
            // 名称
            findViewById<TextView>(R.id.tvHouseName).text = houseBean.name
            // 在售状态 0:待售 1:在售 2:售罄
            when (houseBean.stateSale) {
                0 -> {
                    findViewById<TextView>(R.id.tvStatus).text = "待售"
                    findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_end_4_yellow)
                }

                1 -> {
                    findViewById<TextView>(R.id.tvStatus).text = "在售"
                    findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_arc_4_red)
                }

                2 -> {
                    findViewById<TextView>(R.id.tvStatus).text = "售罄"
                    findViewById<TextView>(R.id.tvStatus).setBackgroundResource(R.drawable.bg_arc_4_blue)
                }

                else -> findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
            }
            // 地区-街道
            findViewById<TextView>(R.id.tvArea).text = String.format("%s-%s", houseBean.regionName ?: "", houseBean.streetName ?: "")
            // 均价
            info2List.get(0).content = String.format("%s元/平", houseBean.priceAverage?.setScale(0, BigDecimal.ROUND_DOWN))
            // 总价
            info2List.get(1).content = String.format("%s万起/套", houseBean.priceTotalMin?.setScale(0, BigDecimal.ROUND_DOWN))
            // 用途
            info2List.get(2).content = String.format("%s", houseBean.houseTypeNames)
            // 开盘
            info2List.get(3).content = String.format("%s", AppUtils.splitTime(houseBean.opening))
            // 户型
            info2List.get(4).content = String.format("%s", houseBean.houseType)
            // 建面
            info2List.get(5).content = String.format("%s-%sm²", houseBean.min, houseBean.max)
            // Notifies the adapter once after all six rows are updated.
            info2Adapter?.notifyDataSetChanged()
            // 标签
            if (!TextUtils.isEmpty(houseBean.moreTags)) {
                // Clears the old tags so a second load does not duplicate them. Without tags the
                // row is INVISIBLE, which keeps its layout space.
                findViewById<WarpLinearLayout>(R.id.linTag).removeAllViews()
                findViewById<WarpLinearLayout>(R.id.linTag).visibility = View.VISIBLE
                TagUtils.addTag(
                        findViewById<WarpLinearLayout>(R.id.linTag),
                        AppUtils.strToList(houseBean.moreTags),
                        R.drawable.bg_arc_3_cc_red,
                        Color.parseColor("#F2534A")
                )
            } else findViewById<WarpLinearLayout>(R.id.linTag).visibility = View.INVISIBLE
            // 佣金
            if (com.zennedor.fhouse.utils.AppUtils.isEconomy()) {
                var profit: String
                // 预计收益
                if ((houseBean.priceRatio ?: 0.0) >= 0 && (houseBean.priceRatioMax ?: 0.0) > 0) {
                    profit = "佣金 ${String.format("%.2f", houseBean.priceRatio)}%"
                    // Equal ratios show a single value, for example "1.50%". Otherwise the range
                    // shows, for example "1.50%~2.00%".
                    if (houseBean.priceRatio != houseBean.priceRatioMax)
                        profit += "~${String.format("%.2f", houseBean.priceRatioMax)}%"
                    findViewById<TextView>(R.id.tvProfit).visibility = View.VISIBLE
                    // Income equals total price × 10000 × ratio / 100, truncated to 2 places. For
                    // example, min 120 at 1.5% gives 18000.00 and max 150 at 2.0% gives 30000.00.
                    findViewById<TextView>(R.id.tvProfit).text = String.format("预计收益 %s~%s", houseBean.priceTotalMin?.multiply(BigDecimal(10000))?.multiply(BigDecimal.valueOf((houseBean.priceRatio ?: 0.0) / 100))?.setScale(2, BigDecimal.ROUND_DOWN), houseBean.priceTotalMax?.multiply(BigDecimal(10000))?.multiply(BigDecimal.valueOf((houseBean.priceRatioMax ?: 0.0) / 100))?.setScale(2, BigDecimal.ROUND_DOWN))
                } else if ((houseBean.priceRatio ?: 0.0) > 0) {
                    profit = "佣金 ${String.format("%.2f", houseBean.priceRatio)}%"
                    findViewById<TextView>(R.id.tvProfit).visibility = View.VISIBLE
                    // With no max ratio, priceRatio is used for both ends of the income range.
                    findViewById<TextView>(R.id.tvProfit).text = String.format("预计收益 %s~%s", houseBean.priceTotalMin?.multiply(BigDecimal(10000))?.multiply(BigDecimal.valueOf((houseBean.priceRatio ?: 0.0) / 100))?.setScale(2, BigDecimal.ROUND_DOWN), houseBean.priceTotalMax?.multiply(BigDecimal(10000))?.multiply(BigDecimal.valueOf((houseBean.priceRatio ?: 0.0) / 100))?.setScale(2, BigDecimal.ROUND_DOWN))
                } else {
                    // Rounds up, so 1234.561 shows as 1234.57.
                    profit = "佣金 ¥${houseBean.priceView?.setScale(2, BigDecimal.ROUND_UP)}"
                    findViewById<TextView>(R.id.tvProfit).visibility = View.GONE
                }

                // 到访奖金
                houseBean.priceLook?.let {
                    if (it > BigDecimal.valueOf(0)) {
                        profit += " | 到访奖金 ${houseBean.priceLook?.setScale(2, BigDecimal.ROUND_UP)}"
                    }
                }
                findViewById<TextView>(R.id.tvCommissionScale).text = profit
                // 现金奖
                var xianjin = "现金奖 "
                // Follows the same ratio-range, single-ratio and fixed-amount order as the
                // commission. The fixed cash amount is used only when it is positive.
                if ((houseBean.cashRatio ?: 0.0) >= 0 && (houseBean.cashRatioMax ?: 0.0) > 0) {
                    xianjin = "现金奖 ${String.format("%.2f", houseBean.cashRatio)}%"
                    if (houseBean.cashRatio != houseBean.cashRatioMax)
                        xianjin += "~${String.format("%.2f", houseBean.cashRatioMax)}%"
                } else if ((houseBean.cashRatio ?: 0.0) > 0) xianjin = "现金奖 ${String.format("%.2f", houseBean.cashRatio)}%"
                else if (houseBean.cash?.let { it > BigDecimal(0) } == true) xianjin = "现金奖 ¥${houseBean.cash?.setScale(2, BigDecimal.ROUND_UP)}"

                // If no case matched, the text is still the bare prefix, and that sentinel hides
                // the cash line.
                if ("现金奖 " == xianjin) {
                    findViewById<TextView>(R.id.tvXianjin).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvXianjin).text = xianjin
                    findViewById<TextView>(R.id.tvXianjin).visibility = View.VISIBLE
                }
            } else {
                findViewById<TextView>(R.id.tvCommissionScale).text = "佣金 经纪人可见"
            }

            // banner图
            bannerNameList.clear()
            bannerNameList.addAll(AppUtils.strToList(houseBean.bannerImg))
            initBan()

            // 地图
            moveMap(houseData)
            // 房源详情 H5
            WebUtils.webViewLoad(houseBean.detail ?: "", findViewById<CustomWebview>(R.id.webView), "#666666")
            // 周边房源
            if (houseBean.houseApiVOList != null && houseBean.houseApiVOList?.isNotEmpty() == true) {
                houseList.clear()
                houseList.addAll(houseBean.houseApiVOList!!)
                houseAdapter?.notifyDataSetChanged()
            }
        }
    }

    /*** 获取系统配置 */
    private fun sysList(type: String) {
        // Only the first entry's codeValue is used, and an empty list leaves the field unchanged.
        HttpRequest.send(HttpManager.request().getSysList(type), object : BaseObservableSubscriber<ResultBean<List<BanBean>?>>() {
            override fun onSuccess(t: ResultBean<List<BanBean>?>) {
                if (t.isSuccess) {
                    if (t.data?.isNotEmpty() == true)
                        when (type) {
                            "customerPhone" -> sysPhone = t.data!![0].codeValue ?: ""
                            "onlinePhone" -> sysWxService = String.format("%s 点击复制", t.data!![0].codeValue)
                        }
                } else ToastUtils.showShort(t.msg)
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Passes clicks straight to the base class.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            // 返回
            R.id.btnBack -> finish()
            // 分享
            R.id.btnRightImg -> {
                // Returns early when the login check fails.
                if (!com.zennedor.fhouse.utils.AppUtils.isLoginToLogin(this)) return
                // Tapping again while the popup is showing closes it.
                if (popupShare?.isShowing == true) popupShare?.dismiss()
                else {
                    val userBean = MyApp.instance.userBean
                    // The data is refreshed only when a user is stored. The title falls back to a
                    // default name before any detail loads. The three arguments fill SHARE_URL's
                    // placeholders in order: id, avatar, nickname.
                    if (userBean != null) popupShare?.updateData(houseData?.name
                            ?: "房大侠", resources.getString(R.string.app_info), String.format(HttpUrl.SHARE_URL, userBean.id, userBean.headImg, userBean.nickname), houseData?.img
                            ?: "")
                    popupShare?.showPopupWindow()
                }
            }
            // 客服电话
            R.id.linTel -> {
                // With call permission, asks for confirmation and dials only when the dialog
                // returns 1. Without it, the button only requests the permission, so the user must
                // tap again.
                if (PermissionUtils.isPermission(this, *PermissionUtils.callPermission)) CustomDialog.showAlert(this, "确定要拨打客服电话?", 2, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1) PhoneUtils.call(sysPhone)
                    }
                }) else PermissionUtils.requestPermission(*PermissionUtils.callPermission)
            }
            // 在线客服
            R.id.linServer -> {
                // The toast appears before copying, even when the chat value has not loaded yet.
                ToastUtils.showShort("微信号已复制到剪切板")
                val myCop = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                val end = sysWxService.indexOf(" ").let { if (it < 0) sysWxService.length else it }
                // Copies up to the first space, which drops the copy prompt. For example, "abc123
                // 点击复制" copies "abc123". When there is no space, the whole string is used, so an
                // empty value copies an empty string.
                val myClip = ClipData.newPlainText("data", sysWxService.subSequence(0, end))
                myCop?.setPrimaryClip(myClip)
            }
            // 佣金规则
            R.id.tvRule -> {
                val bundle = Bundle()
                // Opens WebActivity with the type code and title that it reads from the bundle.
                bundle.putInt("type", 8)
                bundle.putString("title", "佣金规则")
                startActivity(WebActivity::class.java, bundle)
            }
            // 报备
            R.id.linBaobei -> {
                // Reporting needs login and then the same check that unlocks the commission
                // figures. Failing the second check offers certification instead.
                if (!com.zennedor.fhouse.utils.AppUtils.isLoginToLogin(this)) return

                if (!com.zennedor.fhouse.utils.AppUtils.isEconomy()) {
                    showAuth()
                    return
                }

                val bundle = Bundle()
                // Passes this listing's id to the report screen.
                bundle.putString("id", detailID)
                startActivity(BaobeiActivity::class.java, bundle)
            }
        }
    }

    private fun showAuth() {
        CustomDialog.showAlert(this, "我们是一家专业服务房地产独立经纪人的平台，请马上认证为独立经纪人，用简单的方式去挣钱！", 2, "认证", object : OnCallback<Int> {
            override fun callback(t: Int?) {
                // The login check runs again when the dialog is confirmed, before the
                // certification screen opens.
                if (t == 1 && com.zennedor.fhouse.utils.AppUtils.isLoginToLogin(this@HouseDetailActivity))
                // 经纪人认证
                    startActivity(MyCertificationActivity::class.java)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client, if one was created, and then the map view.
        aMapLocationClient?.onDestroy()
        findViewById<TextureMapView>(R.id.mapView)?.onDestroy()
    }

    override fun layoutID(): Int = R.layout.activity_house_detail
}
