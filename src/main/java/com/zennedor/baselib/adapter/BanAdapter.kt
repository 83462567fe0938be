/*
 * Banner carousel adapter that shows each string entry as a full-size, center-cropped image.
 * Holders are built in code as RoundedImageView instances instead of being inflated from a layout.
 * The three-argument constructor sets a type and radius, where type 1 rounds the corners and any
 * other type keeps them square. Binding treats the string "welcome" as the bundled welcome
 * drawable and passes every other string to ImageLoader.
 */
package com.zennedor.baselib.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.BaseApp
import com.zennedor.baselib.R
import com.zennedor.baselib.utils.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.adapter.BannerAdapter

import java.util.ArrayList

/**
 * 轮播图适配器
 */

class BanAdapter : BannerAdapter<String, BanAdapter.BannerViewHolder> {
    private var dataList: ArrayList<String>
    /**
     * Only the value 1 enables rounded corners; the single-list constructor leaves it at 0.
     */
    private var type = 0
    private var radius = 0

    constructor(datas: ArrayList<String>) : super(datas) {
        dataList = datas
    }

    constructor(t: Int, r: Int, datas: ArrayList<String>) : super(datas) {
        type = t
        radius = r
        dataList = datas
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        val view = RoundedImageView(parent?.context)
        view.isOval = false
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
        )
        if (type == 1) {
            // The radius is given in dp. For example, radius 8 becomes 8dp converted to pixels by
            // SizeUtils.
            view.cornerRadius = SizeUtils.dp2px(radius.toFloat()).toFloat()
        } else {
            view.cornerRadius = 0f
        }
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder?, data: String?, position: Int, size: Int) {
        // A null data value does not match here and goes to the ImageLoader branch.
        if (data == "welcome") {
            holder?.imgView?.let {
                ImageLoader.showImage(BaseApp.getInstance(),R.drawable.welcome, it)
            }
        }else{
            ImageLoader.showImage(BaseApp.getInstance(), data, holder?.imgView)
        }
    }

    inner class BannerViewHolder(item: ImageView) : RecyclerView.ViewHolder(item) {
        val imgView: ImageView = item
    }
}
