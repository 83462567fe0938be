/*
 * Builds tag chips as TextViews and appends them to a WarpLinearLayout or a LinearLayout. Each
 * view is created from BaseApp.instance, the application context, not from an activity. The
 * methods only add children and never remove any, so calling one twice on the same layout shows
 * every tag twice. The WarpLinearLayout variants set spacing on the layout first. The LinearLayout
 * variants space the tags with per-view margins instead.
 */
package com.zennedor.baselib.utils

import android.graphics.Color
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.BaseApp
import com.zennedor.baselib.R
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.WarpLinearLayout

object TagUtils {
    /**
     * Padding is converted from dp to px once, when the object is first used: 5dp on the left and
     * right, 2dp on the top and bottom.
     */
    private val pdLR = SizeUtils.dp2px(5f)
    private val pdTB = SizeUtils.dp2px(2f)

    fun addTag(warpLayout: WarpLinearLayout, txtList: List<String>) {
        warpLayout.setGrivate(3)
        warpLayout.setHorizontal_Space(SizeUtils.dp2px(10f))
        warpLayout.setVertical_Space(SizeUtils.dp2px(10f))
        for (txt in txtList) {
            val tv = TextView(BaseApp.instance)
            tv.textSize = 12f
            tv.setTextColor(Color.BLACK)
            tv.setPadding(pdLR, pdTB, pdLR, pdTB)
            tv.text = txt
            tv.setBackgroundResource(R.drawable.bg_arc_white_10)
            warpLayout.addView(tv)
        }
    }

    /**
     * bg is a drawable resource id, passed to setBackgroundResource. txtColor is a color value,
     * not a resource id, because setTextColor(Int) reads it as a color.
     */
    fun addTag(warpLayout: WarpLinearLayout, txtList: List<String>, bg: Int, txtColor: Int) {
        warpLayout.setGrivate(3)
        warpLayout.setHorizontal_Space(SizeUtils.dp2px(10f))
        warpLayout.setVertical_Space(SizeUtils.dp2px(10f))
        for (txt in txtList) {
            val tv = TextView(BaseApp.instance)
            tv.textSize = 12f
            tv.setTextColor(txtColor)
            tv.setPadding(pdLR, pdTB, pdLR, pdTB)
            tv.text = txt
            tv.setBackgroundResource(bg)
            warpLayout.addView(tv)
        }
    }


    /**
     * Same chips as the first addTag, but each one is clickable.
     */
    fun addTag(warpLayout: WarpLinearLayout, txtList: List<String>, onCallback: OnCallback<Int>?) {
        warpLayout.setGrivate(3)
        warpLayout.setHorizontal_Space(SizeUtils.dp2px(10f))
        warpLayout.setVertical_Space(SizeUtils.dp2px(10f))
        for (i in txtList.indices) {
            val tv = TextView(BaseApp.instance)
            tv.textSize = 12f
            tv.setTextColor(Color.parseColor("#333333"))
            tv.setPadding(pdLR, pdTB, pdLR, pdTB)
            tv.text = txtList[i]
            tv.setBackgroundResource(R.drawable.bg_arc_white_10)
            // The lambda captures this iteration's i, so tapping the third tag reports 2.
            tv.setOnClickListener {
                onCallback?.callback(i)
            }
            warpLayout.addView(tv)
        }
    }


    /**
     * Differs from the clickable addTag in its 12dp spacing and its plain white background in
     * place of the rounded drawable.
     */
    fun addTag2(warpLayout: WarpLinearLayout, txtList: List<String>, onCallback: OnCallback<Int>?) {
        warpLayout.setGrivate(3)
        warpLayout.setHorizontal_Space(SizeUtils.dp2px(12f))
        warpLayout.setVertical_Space(SizeUtils.dp2px(12f))
        for (i in txtList.indices) {
            val tv = TextView(BaseApp.instance)
            tv.textSize = 12f
            tv.setTextColor(Color.parseColor("#333333"))
            tv.setPadding(pdLR, pdTB, pdLR, pdTB)
            tv.text = txtList[i]
            tv.setBackgroundColor(Color.WHITE)
            tv.setOnClickListener {
                onCallback?.callback(i)
            }
            warpLayout.addView(tv)
        }
    }

    /**
     * Lays tags out in one LinearLayout with no wrapping. Each tag is capped at one line and
     * ellipsized at the end.
     */
    fun addSingleTag(linTag: LinearLayout, tagList: List<String>) {
        val margin = SizeUtils.dp2px(5f)
        for (name in tagList) {
            val tv = TextView(BaseApp.instance)
            tv.textSize = 12f
            tv.text = name
            tv.maxLines = 1
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.setTextColor(Color.parseColor("#666666"))
            tv.setBackgroundColor(Color.parseColor("#F6F6F6"))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Only a right margin of 5dp is set, so every tag, including the last, is followed by
            // a 5dp gap.
            params.setMargins(0, 0, margin, 0)
            // Padding is horizontal only, so the tag height comes from the text alone.
            tv.setPadding(margin, 0, margin, 0)
            tv.layoutParams = params
            linTag.addView(tv)
        }
    }

    /**
     * bg is a drawable resource id, and txtColor is a color value used directly.
     */
    fun addSingleTag(linTag: LinearLayout, tagList: List<String>, bg: Int, txtColor: Int) {
        val margin = SizeUtils.dp2px(5f)
        for (name in tagList) {
            val tv = TextView(BaseApp.instance)
            tv.textSize = 12f
            tv.text = name
            tv.maxLines = 1
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.setTextColor(txtColor)
            tv.setBackgroundResource(bg)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, margin, 0)
            tv.setPadding(margin, 0, margin, 0)
            tv.layoutParams = params
            linTag.addView(tv)
        }
    }
}
