/*
 * Image viewer with two modes, chosen in initData. If the "img" extra is non-empty, the mode is
 * type 1: pages come from the "^^"-separated "imgs" string, and the viewer opens on the entry
 * equal to "img". Otherwise the mode is type 0: pages come from the bundled drawable list. The
 * type flag then decides which list the adapter, the page count and the "n/total" counter use.
 */
package com.zennedor.baselib.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.zennedor.baselib.AbstractBaseActivity
import com.zennedor.baselib.R
import com.zennedor.baselib.custom.HackyViewPager
import com.zennedor.baselib.custom.TitleView
import uk.co.senab.photoview.PhotoView

class WebPreviewActivity : AbstractBaseActivity(), View.OnClickListener {
    private var position: Int = 0
    private var imgPath = ""
    private var index = 0
    /**
     * 1 means the string list imgListStr is used, and 0 means the drawable list imgList is used.
     * The value is set once in initData and read by the adapter and the page listener.
     */
    private var type: Int = 0
    private var imgList = ArrayList<Int>()
    private var imgListStr = ArrayList<String>()

    /**
     * Bundled drawables used in type 0. The list holds a single placeholder image.
     */
    private val imgs = arrayListOf<Int>(
        R.drawable.bg_img_def
    )

    override fun layoutID(): Int {
        return R.layout.activity_web_preview
    }

    override fun initView() {
    }

    override fun initData() {
        if (intent.extras != null) {
            imgPath = intent.extras?.getString("img")!!
            // This local string shadows the drawable list field of the same name inside this
            // block.
            val imgs = intent.extras?.getString("imgs")!!
            position = intent.extras?.getInt("position")!!
            if (!TextUtils.isEmpty(imgs)) {
                LogUtils.e("+图片==" + imgs)
                // the first segment before "^^" is skipped
                val imgList = imgs.split("^^").subList(
                    1,
                    imgs.split("^^").size
                )
                for (i in imgList.indices) {
                    if (!TextUtils.isEmpty(imgList[i])) {
                        // If "img" is "b.jpg" in that example, index becomes 1. If the same entry
                        // appears more than once, the last match wins.
                        if (imgPath == imgList[i]) {
                            index = i
                        }
                        imgListStr.add(imgList[i])
                    } else {
                        LogUtils.e("===图片为空");
                    }
                }

            }
        }
        // The mode depends only on whether "img" is set, not on whether any entries were parsed
        // from "imgs".
        if (!TextUtils.isEmpty(imgPath)) {
            type = 1
        } else {
            type = 0
            // In this mode index stays 0, because an empty imgPath never matches a parsed entry.
            // The single drawable therefore shows "1/1".
            imgList.addAll(imgs)
        }
        LogUtils.e("+==接受的图片==" +
                imgListStr.size + "," + index)
        findViewById<HackyViewPager>(R.id.vPagerPics).adapter = myPagerApdapter()
        findViewById<HackyViewPager>(R.id.vPagerPics).currentItem = index
        if (type == 1) {
            findViewById<TextView>(R.id.tvNum).text = "${index + 1}/${imgListStr.size}"
        } else {
            findViewById<TextView>(R.id.tvNum).text = "${index + 1}/${imgList.size}"
        }
        findViewById<HackyViewPager>(R.id.vPagerPics).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (type == 1) {
                    findViewById<TextView>(R.id.tvNum).text = "${position + 1}/${imgListStr.size}"
                } else {
                    findViewById<TextView>(R.id.tvNum).text = "${position + 1}/${imgList.size}"
                }


            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    inner class myPagerApdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imgView = PhotoView(container.context)
            // Glide treats the Int as a drawable resource id and the String as a path or URL.
            if (type == 0) {
                Glide.with(this@WebPreviewActivity).load(imgList[position]).placeholder(
                    R.drawable.bg_img_def
                ).into(imgView)
            } else {
                Glide.with(this@WebPreviewActivity).load(imgListStr[position])
                    .placeholder(R.drawable.bg_img_def).into(imgView)
            }
            container.addView(imgView, -1, -1)
            return imgView
        }

        override fun getCount(): Int {
            // The count must come from the same list that instantiateItem reads, or the pager
            // would ask for positions that list does not have.
            return if (type == 0) imgList.size else imgListStr.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

}
