package com.zennedor.fhouse

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import com.zennedor.fhouse.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() {
        TestEnv.server
        TestEnv.reset()
    }

    @Test
    fun welcomeCountsDownToMainScreenWithFiveTabs() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<LinearLayout>(R.id.linTab)
        assertEquals(5, tabs.childCount)
        TestEnv.waitUntil { main.supportFragmentManager.findFragmentByTag("tab0")?.isVisible == true }
    }
}
