/*
 * Shows one place on an AMap map, using the name, address, distance and coordinates passed as
 * intent extras. initData fills the title and info line from these extras. The MapView is given
 * the activity's create, save, resume, pause and destroy calls so it follows the activity's
 * lifecycle. initMap configures the map once location permission is held, either at once or after
 * the user grants it. moveMap places a flat marker at the point and centres the camera there, and
 * the navigation row hands the same point and address to MapUtils.
 */
package com.zennedor.fhouse.activity.house

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.utils.MapUtils
import com.qmuiteam.qmui.layout.QMUILinearLayout

import java.math.BigDecimal

class MapActivity : BaseActivity(), IClickListener {
    /**
     * Null until initMap runs, and every use is a safe call, so moveMap leaves the map untouched
     * before then.
     */
    private var aMap: AMap? = null
    /**
     * Filled by initData and read later by moveMap and by the navigation tap, so they must be set
     * before either runs.
     */
    private var lat: Double = 0.0
    private var lon: Double = 0.0
    private var address: String = ""

    override fun initView() {
        MyBarUtils.setTitle(this, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view keeps its own state, so it receives the saved bundle here and in
        // onSaveInstanceState.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }


    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun initData() {
        val name = intent.extras?.getString("name") ?: ""
        address = intent.extras?.getString("address") ?: ""
        val distance = intent.extras?.getString("distance") ?: "0"
        // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates put the marker at
        // 0,0.
        lat = intent.extras?.getDouble("lat") ?: 0.0
        lon = intent.extras?.getDouble("lon") ?: 0.0
        findViewById<TitleView>(R.id.titleView).tvTitle.text = name
        findViewById<TextView>(R.id.tvName).text = name
        // Distance is read as metres and shown in km, rounded up to two places. For example,
        // "1234" gives 1.234, then 1.24, so the line reads "1.24km" followed by the address. A
        // missing extra defaults to "0" and shows as 0.00km.
        if (!TextUtils.isEmpty(distance)) {
            var distanc = distance.toDouble()
            var dis = BigDecimal.valueOf(distanc / 1000).setScale(2, BigDecimal.ROUND_UP)
            findViewById<TextView>(R.id.tvInfo).text =
                String.format("%skm %s", dis, address)
        } else {
            // Reached only for an empty distance string, and prints a bare 0 with no decimals.
            findViewById<TextView>(R.id.tvInfo).text =
                String.format("%skm %s", 0, address)
        }
        // Without location permission the map waits for the user's answer, and initMap runs only
        // from the grant callback.
        val local = PermissionUtils.getLocalPermission()
        if (!permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, *local)) {
            val call = object : com.blankj.utilcode.util.PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    permissionsGranted.forEach {
                        LogUtils.e("====成功的===${it}")
                    }
                    initMap()
                    // The map has loaded while the user answered, so its load callback is past.
                    moveMap()
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                }

            }
            PermissionUtils.requestPermission(call, *PermissionUtils.getLocalPermission())
        } else {
            initMap()
        }
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<QMUILinearLayout>(R.id.linNav).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }


    fun initMap() {
        aMap = findViewById<MapView>(R.id.mapView).map
        // Zoom 14 is set here, and moveMap only changes the centre, so this zoom level stays.
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(14f))
        //隐藏缩放按钮
        aMap?.uiSettings?.isZoomControlsEnabled = false
        //设置定位蓝点
        aMap?.isMyLocationEnabled = false
        aMap?.myLocationStyle = MyLocationStyle()
        //地图加载完成监听
        aMap?.addOnMapLoadedListener { //地图加载完成回调
            LogUtils.e("=====地图加载完成")
            // On the normal path this load callback is where the marker and camera move happen.
            moveMap()
        }
    }

    private fun moveMap() {
        //在地图上添加一个点
        val markerOptions = MarkerOptions()
        // The marker uses the coordinates from the extras, cannot be dragged and shows the app's
        // location icon.
        markerOptions.position(LatLng(lat, lon))
        markerOptions.draggable(false)
        markerOptions.isFlat = true//设置marker平贴地图效果
        markerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                ImageUtils.getBitmap(
                    R.drawable.icon_dw
                )
            )
        )
        aMap?.addMarker(markerOptions)
        //设置地图中心点坐标
        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lon)))
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.linNav -> {
                // Navigation uses the same lat, lon and address that this screen shows.
                MapUtils.openGaoDeNavi(this, lat, lon, address)
            }
        }
    }

    override fun layoutID(): Int = R.layout.activity_map
}
