/*
 * Runs a splash screen with a five-second skip countdown that opens the main screen when it
 * reaches zero or when the timer button is tapped. The background shows the ad image cached before
 * this launch, while a fresh ad request refreshes the cache for the next launch. Tapping the image
 * when the cached type is "0" and the content is non-empty opens a house detail screen for that id
 * instead.
 */
package com.zennedor.fhouse.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.fhouse.MainActivity
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.http.HttpManager
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity() {
    override fun layoutID(): Int {
        return R.layout.activity_welcome
    }

    // Message 0 is the only signal to leave for the main screen; returning false lets the
    // Handler's own handleMessage run as well.
    private val handler = Handler(
        Looper.getMainLooper()
    ) { msg ->
        if (msg.what == 0) {
            startActivity(MainActivity::class.java)
            finish()
        }
        false
    }
    // Counts down in seconds: from 5, the ticks give 4, 3, 2, 1, and the fifth tick, about five
    // seconds after initData, reaches 0 and triggers navigation.
    private var currentProgress = 5
    override fun initView() {
        MyBarUtils.setTitle(this, true)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
    }

    val runnable = object : Runnable {
        override fun run() {
            currentProgress--
            if (currentProgress <= 0) {
                handler.removeCallbacks(this)
                handler.sendEmptyMessage(0)
            } else {
                handler.postDelayed(this, 1000)
            }
            // The label updates on the last tick as well, briefly showing 0.
            btnTimer.text = String.format("跳过%ss", currentProgress)
        }
    }

    override fun initData() {
        val img =SharePreUtils.getString("adImg")
        val adType =SharePreUtils.getString("adType")
        val adContent =SharePreUtils.getString("adContent")
        if (!TextUtils.isEmpty(img)){
            ImageLoader.showImage(this,img,imgBG)
        }
        adList()

        handler.postDelayed(runnable, 1000)
        imgBG.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                //跳转房源详情
                if (adType == "0" && !TextUtils.isEmpty(adContent)){
                    // The countdown is removed first so the timer does not also start the main
                    // screen.
                    handler.removeCallbacks(runnable)
                    val bundle =Bundle()
                    bundle.putString("id",adContent)
                    addToActivity(MainActivity::class.java, HouseDetailActivity::class.java,bundle)
                    finish()
                }
            }
        })
        btnTimer.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                //跳过倒计时,进入首页
                handler.removeCallbacks(runnable)
                handler.sendEmptyMessage(0)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen left before the countdown ends opens nothing later.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 广告的接口
     */
    private fun adList(){
        HttpRequest.send(
            HttpManager.request().getAdList(),
            object : AdListSubscriber() {
            })
    }

}
