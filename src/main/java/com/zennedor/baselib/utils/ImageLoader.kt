/*
 * Loads images into an ImageView through Glide, from a URL or a resource. A placeholder shows
 * while loading, and the same image shows on failure. Calls with a null context or a null view do
 * nothing.
 */
package com.zennedor.baselib.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zennedor.baselib.R

/**
 * 图片加载，加载中和失败显示默认图
 */
object ImageLoader {

    fun showImage(context: Context?, url: String?, imageView: ImageView?) {
        showImage(context, url, R.drawable.bg_img_def, imageView)
    }

    fun showImage(context: Context?, resId: Int, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(resId).placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).into(imageView)
    }

    fun showImage(context: Context?, url: String?, placeholder: Int, imageView: ImageView?) {
        if (context == null || imageView == null) return
        // The given placeholder resource also serves as the error image.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }
}
