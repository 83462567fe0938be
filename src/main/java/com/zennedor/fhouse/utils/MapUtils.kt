/*
 * Opens turn-by-turn driving navigation in the Gaode or Baidu map app. It also offers coordinate
 * conversion helpers and a check for installed packages. Gaode is tried first with converted
 * coordinates; if it is missing, the Baidu app is tried with the original coordinates. If neither
 * app is installed, a toast is shown.
 */
package com.zennedor.fhouse.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import java.net.URISyntaxException
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtils {

    /**
     * 打开高德地图导航，未安装高德地图时改用百度地图
     */
    fun openGaoDeNavi(context: Context, lat: Double, lon: Double, address: String) {

        // When falling back, the untouched lat/lon go to openBaiduNavi. Only the Gaode URI uses
        // bdToGaoDe.
        if (!com.blankj.utilcode.util.AppUtils.isAppInstalled("com.autonavi.minimap")) {
            openBaiduNavi(context, address, lat, lon)
        } else {
            // bdToGaoDe returns longitude at index 0 and latitude at index 1, so lat takes [1] and
            // lon takes [0].
            val stringBuffer = StringBuffer(
                "androidamap://navi?sourceApplication="
            )
                .append("项目名称")
                .append("&lat=").append(bdToGaoDe(lat, lon)[1])
                .append("&lon=").append(bdToGaoDe(lat, lon)[0])
                .append("&dev=").append(0)
                .append("&style=").append(4)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Pinning the package makes the URI open only in the Gaode app and not in another
            // handler.
            intent.setPackage("com.autonavi.minimap")
            context.startActivity(intent)
        }


    }


    fun openBaiduNavi(context: Context,address:String, lat:Double, lon:Double){

        if (!com.blankj.utilcode.util.AppUtils.isAppInstalled("com.baidu.BaiduMap")) {
            ToastUtils.showShort("请先安装高德地图或百度地图")
            return
        }

        try {
            // The address goes into the URI as is, so characters such as '&' or '|' in it become
            // part of the query.
            val intent = Intent.getIntent("intent://map/direction?destination=latlng:"
                    + lat + "," + lon + "|name:" + address + //终点
                    "&mode=driving&region=成都" + //导航路线方式
                    "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end")
            // If the URI cannot be parsed, the catch below ends the method without starting
            // anything or showing a message.
            context.startActivity(intent)

        } catch (e: URISyntaxException) {
        }
    }

    // 52.35987755982988 = π * 3000 / 180
    private fun gaoDeToBaidu(gd_lat: Double, gd_lon: Double):DoubleArray {
        val bd_encrypt = DoubleArray(2)
        val x = gd_lon
        val y = gd_lat
        val z =
            sqrt(x * x + y * y) + 0.00002 * sin(y * 52.35987755982988)
        val theta =
            atan2(y, x) + 0.000003 * cos(x * 52.35987755982988)
        bd_encrypt[0] = z * sin(theta) + 0.006
        bd_encrypt[1] = z * cos(theta) + 0.0065
        return bd_encrypt
    }


    /**
     * Shifts the input by fixed offsets, then adjusts its polar radius and angle by small sine and
     * cosine terms before converting back to x/y. The result holds longitude at [0] and latitude
     * at [1].
     */
    private fun bdToGaoDe(bd_lat: Double, bd_lon: Double):DoubleArray {
        val gd_encrypt = DoubleArray(2)
        val x = bd_lon - 0.0065
        val y = bd_lat - 0.006
        val z =
            sqrt(x * x + y * y) - 0.00002 * sin(y * 52.35987755982988)
        val theta =
            atan2(y, x) - 0.000003 * cos(x * 52.35987755982988)
        gd_encrypt[0] = z * cos(theta)
        gd_encrypt[1] = z * sin(theta)
        return gd_encrypt
    }

    @SuppressLint("WrongConstant")
    fun isAvilible(context: Context, packageName: String): Boolean {

        val packageManager = context.packageManager
        val packageInfos = packageManager.getInstalledPackages(0)
        for (i in packageInfos.indices) {
            val packName = packageInfos[i].packageName
            if (packName.equals(packageName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

}
