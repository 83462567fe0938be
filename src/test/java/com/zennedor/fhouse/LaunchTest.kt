/*
 * Checks app start-up: the welcome screen's countdown, its skip button and the saved house ad it
 * shows on the next launch. It also covers tab switching on the main screen, including a switch
 * driven by an EventBus message. Each test resets TestEnv first and moves the main looper's clock
 * by hand, so timed steps happen only when the test idles the looper.
 */
package com.zennedor.fhouse

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.fhouse.activity.WelcomeActivity
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.utils.CMD
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() {
        // Read only for the side effects of reading server, before reset.
        TestEnv.server
        TestEnv.reset()
    }

    @Test
    fun welcomeCountsDownToMainScreenWithFiveTabs() {
        val left = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        left.get().onBackPressed()  // left before the countdown ends: nothing opens later
        // The screen is backed out and destroyed before six seconds pass, longer than the
        // countdown, so any timer left running would show up as a started activity.
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(shadowOf(left.get()).nextStartedActivity)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // One second in, the label reads 跳过4s; four seconds later, five in all, MainActivity has
        // started and the welcome screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("跳过4s", welcome.findViewById<TextView>(R.id.btnTimer).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<LinearLayout>(R.id.linTab)
        assertEquals(5, tabs.childCount)
        // The first tab's fragment is tagged tab0 and becomes visible asynchronously.
        TestEnv.waitUntil { main.supportFragmentManager.findFragmentByTag("tab0")?.isVisible == true }
    }

    @Test
    fun skipOpensMainAtOnceAndTheSavedHouseAdOpensItsHouseOverMain() {
        val first = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        first.findViewById<View>(R.id.btnTimer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)
        // Opening the main screen fetches and stores the ad in these preferences, and the next
        // launch reads it back from them.
        TestEnv.waitUntil { SharePreUtils.getString("adContent") == "h1" && SharePreUtils.getString("adType") == "0" }

        // Next launch: the saved ad shows; tapping it opens house h1 over the main screen, and the countdown stops.
        val next = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val ad = next.findViewById<ImageView>(R.id.imgBG)
        TestEnv.waitUntil {
            // Each pass advances the clock 10 ms so the image load can finish; the loop ends once
            // the shown bitmap is as wide as the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            (ad.drawable as? BitmapDrawable)?.bitmap?.width == ad.width            // the picture, cropped to fill the screen
        }
        ad.performClick()
        // generateSequence stops at the first null, so this drains every recorded start.
        val opened = generateSequence { shadowOf(next).nextStartedActivity }.toList().reversed()     // in start order
        assertEquals(listOf(MainActivity::class.java.name, HouseDetailActivity::class.java.name), opened.map { it.component!!.className })
        assertEquals("h1", opened[1].getStringExtra("id"))
        assertTrue(next.isFinishing)
        // Five more seconds would end the countdown, yet nothing else starts, which shows the ad
        // tap stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(next).nextStartedActivity)
    }

    @Test
    fun tabsSwitchAndAReportMessageEventShowsTheBaobeiTab() {
        TestEnv.loginAs("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<LinearLayout>(R.id.linTab)
        fun shown() = (0..4).filter { main.supportFragmentManager.findFragmentByTag("tab$it")?.isVisible == true }
        // Tabs are clicked out of order, and after each click exactly one tagged fragment must be
        // visible.
        for (i in listOf(2, 4, 3, 0)) {
            tabs.getChildAt(i).performClick()
            TestEnv.waitUntil { shown() == listOf(i) }
        }
        // Posting ACTION_CHECK_HOME_BAOBEI on the default bus, from outside MainActivity, must
        // switch it to tab 1.
        EventBus.getDefault().post(EventBean(CMD.ACTION_CHECK_HOME_BAOBEI))
        TestEnv.waitUntil { shown() == listOf(1) }
    }
}
