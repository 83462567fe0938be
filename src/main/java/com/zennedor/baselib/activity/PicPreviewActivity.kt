/*
 * Full-screen image viewer that pages through images with swipes. The "path" extra is a
 * comma-separated list of image locations, and "index" selects the starting page. Each page is a
 * zoomable PhotoView that Glide fills. A counter shows the current page as "n/total" and updates
 * whenever the selected page changes. The back button closes the screen.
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

class PicPreviewActivity : AbstractBaseActivity(), View.OnClickListener {
    /**
     * This is the starting page, read from the "index" extra. It defaults to 0 when the extra is
     * absent.
     */
    private var position = 0
    private var imgList = ArrayList<String>()
    override fun layoutID(): Int {
        return R.layout.activity_pic_preview
    }

    override fun initView() {
    }

    override fun initData() {
        if (intent.extras != null) {
            // A missing "path" becomes an empty string, which leaves imgList empty and gives the
            // pager zero pages.
            val path: String = intent.extras?.getString("path") ?: ""
            position = intent.extras?.getInt("index") ?: 0
            if (!TextUtils.isEmpty(path)) {
                // For example, "a.jpg,,b.jpg" splits into three parts. The empty part is logged
                // and skipped, so imgList holds two entries, and "index" counts within that
                // filtered list.
                val list = path.split(",")
                for (i in list.indices) {
                    if (!TextUtils.isEmpty(list[i])) {
                        imgList.add(list[i])
                    } else {
                        LogUtils.e("===图片为空");
                    }
                }
            }
        }

        findViewById<HackyViewPager>(R.id.vPagerPics).adapter = myPagerApdapter()
        // The current item is set after the adapter, because the pager has no pages to select
        // until the adapter exists.
        findViewById<HackyViewPager>(R.id.vPagerPics).currentItem = position
        // For example, index 1 with three images shows "2/3".
        findViewById<TextView>(R.id.tvNum).text = "${position + 1}/${imgList.size}"
        findViewById<HackyViewPager>(R.id.vPagerPics).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.tvNum).text = "${position + 1}/${imgList.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }


    /**
     * Each page gets a new PhotoView, and that view is also the key object returned to the pager,
     * so isViewFromObject can compare by identity.
     */
    inner class myPagerApdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imgView = PhotoView(container.context)
            Glide.with(this@PicPreviewActivity).load(imgList[position]).placeholder(
                R.drawable.bg_img_def
            ).into(imgView)
            // Both -1 values are MATCH_PARENT, so each image fills the pager.
            container.addView(imgView, -1, -1)
            return imgView
        }

        override fun getCount(): Int {
            return imgList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages the pager discards are removed, so only the views near the current page stay
            // attached.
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
