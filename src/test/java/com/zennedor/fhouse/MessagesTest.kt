/*
 * Tests unread counts on the 消息 tab, the platform notice list and detail, and system messages with
 * their type labels and routing. Lists load asynchronously, so rows waits for the adapter's item
 * count and then lays the RecyclerView out at a fixed size to get row views. drag sends a finger
 * gesture to a SmartRefreshLayout, pulling up to load more or down to refresh. Offline steps run
 * inside TestEnv.offline, and the tests check that a page that failed is asked for again rather
 * than skipped.
 */
package com.zennedor.fhouse

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zennedor.baselib.custom.TitleView
import com.zennedor.fhouse.activity.LoginActivity
import com.zennedor.fhouse.activity.msg.NoticeDetailActivity
import com.zennedor.fhouse.activity.msg.PlatformActivity
import com.zennedor.fhouse.activity.msg.SysMsgActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.activity.person.WithdrawalDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Unread counts on the 消息 tab, platform notices, system messages. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Read only for the side effects of reading server, before reset.
        TestEnv.server
        TestEnv.reset()
    }

    /** Waits for the list to hold n items and lays its rows out. */
    private fun rows(rv: RecyclerView, n: Int): List<View> {
        // Counting the adapter's items rather than child views waits for the data to arrive, not
        // for layout.
        TestEnv.waitUntil { rv.adapter!!.itemCount == n }
        // An exact 1080 by 20000 pixel size is tall enough for these lists, so a child view exists
        // for each row the callers index.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** A finger dragged over the view from fromY to toY. */
    private fun drag(v: View, fromY: Float, toY: Float) {
        // A short idle first lets earlier posted work settle before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, fromY, 0))
        // Twenty moves, 16 ms apart, each covering 1/20 of the distance; 380 to 20 pulls up for
        // more, and 20 to 400 pulls down to refresh.
        for (i in 1..20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100f, fromY + (toY - fromY) * i / 20, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100f, toY, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun mainOnMsgTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 3 of the tab bar is the message tab, whose fragment is tagged tab3.
        main.findViewById<LinearLayout>(R.id.linTab).getChildAt(3).performClick()
        TestEnv.waitUntil { main.supportFragmentManager.findFragmentByTag("tab3")?.isVisible == true }
        return main
    }

    @Test
    fun msgTabCountsUnreadAndRefreshesThemWhenShownAgain() {
        TestEnv.loginAs("13800000001")
        val main = mainOnMsgTab()
        val notices = main.findViewById<TextView>(R.id.tvPlatNum)
        val messages = main.findViewById<TextView>(R.id.tvSysNum)
        // Both badges stay hidden until the counts load; this account then has 2 unread of each.
        TestEnv.waitUntil { notices.visibility == View.VISIBLE && messages.visibility == View.VISIBLE }
        assertEquals("2", notices.text.toString())
        assertEquals("2", messages.text.toString())

        // Reading a list clears its count once the tab shows again.
        main.findViewById<View>(R.id.clSys).performClick()
        // The list is built from the intent the tap started, and loading its four rows is expected
        // to be enough to clear the system count.
        val list = Robolectric.buildActivity(SysMsgActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        rows(list.findViewById(R.id.rvMsg), 4)
        val tabs = main.findViewById<LinearLayout>(R.id.linTab)
        // Leaving for tab 0 and returning to tab 3 makes the tab fetch counts again; the system
        // badge hides while the notice count stays 2.
        tabs.getChildAt(0).performClick()
        tabs.getChildAt(3).performClick()
        TestEnv.waitUntil { messages.visibility == View.GONE }
        assertEquals("2", notices.text.toString())

        main.findViewById<View>(R.id.clPlatform).performClick()
        val notes = Robolectric.buildActivity(PlatformActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        rows(notes.findViewById(R.id.rvMsg), 3)
        tabs.getChildAt(0).performClick()
        tabs.getChildAt(3).performClick()
        TestEnv.waitUntil { notices.visibility == View.GONE }
    }

    @Test
    fun systemMessagesAskToLogInWhenLoggedOut() {
        val main = mainOnMsgTab()
        main.findViewById<View>(R.id.clSys).performClick()
        // Logged out, the tap starts nothing and shows the login prompt; confirming it opens
        // LoginActivity.
        assertNull(shadowOf(app).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前未登录，立即登录?", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<View>(R.id.tvComplete).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun platformNoticesPageAndOpenDetailAndBothGoBack() {
        val notices = TestEnv.server.state().getAsJsonArray("notices")
        // Twenty old notices with an older createTime join the three already there, making 23: a
        // first page of 20 and a second of 3.
        for (i in 1..20) notices.add(JsonParser.parseString("""{"id":"x$i","title":"旧公告$i","img":"","createTime":"2024-01-01 09:00:00","content":"","readBy":[]}"""))
        val list = Robolectric.buildActivity(PlatformActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvMsg)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refresh)
        rows(rv, 20)
        rv.scrollToPosition(19)
        // Offline, load more fails with the network toast; the later pull-up must ask for that
        // same page, bringing the list to 23.
        TestEnv.offline { refresh.loadMore(); assertEquals("网络不可用，请检查网络", TestEnv.toast()) }
        drag(refresh, 380f, 20f)                            // pull up at the end: the page that failed
        rows(rv, 23)
        drag(refresh, 380f, 20f)                            // all 23 shown: load more is off
        // With all 23 loaded, a further pull-up leaves the layout idle instead of loading.
        assertEquals(RefreshState.None, refresh.state)
        rv.scrollToPosition(0)
        drag(refresh, 20f, 400f)                            // pull down at the top: page 1 again
        val rows = rows(rv, 20)
        // Refresh goes back to page 1, newest first: the three seeded notices come before the
        // older ones.
        assertEquals(listOf("佣金结算时间调整", "五月新房节活动", "平台上线公告"), rows.take(3).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        assertEquals("2025-05-15", rows[0].findViewById<TextView>(R.id.tvTime).text.toString())

        rows[0].performClick()
        val open = shadowOf(list).nextStartedActivity
        // The newest notice, n3, is passed to the detail screen by id.
        assertEquals("n3", open.getStringExtra("id"))
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, open).setup().get()
        val title = detail.findViewById<TextView>(R.id.tvMsgTitle)
        TestEnv.waitUntil { title.text.toString() == "佣金结算时间调整" }
        assertEquals("2025-05-15 09:00:00", detail.findViewById<TextView>(R.id.tvCreateTime).text.toString())
        // The detail's content is loaded into the WebView as HTML data.
        val html = shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<p>自六月起佣金每周三结算。</p>"))
        detail.findViewById<TitleView>(R.id.titleView).btnBack.performClick()
        assertTrue(detail.isFinishing)
        list.findViewById<TitleView>(R.id.titleView).btnBack.performClick()
        assertTrue(list.isFinishing)

        // offline, the list opens with the notices read online
        TestEnv.offline { rows(Robolectric.buildActivity(PlatformActivity::class.java).setup().get().findViewById(R.id.rvMsg), 20) }
    }

    @Test
    fun systemMessagesLoadMoreAsksAgainForAPageThatFailed() {
        TestEnv.loginAs("13800000001")
        val messages = TestEnv.server.state().getAsJsonArray("messages")
        // Twenty read messages for u1 join the four already there, making 24: pages of 20 and 4.
        for (i in 1..20) messages.add(JsonParser.parseString("""{"id":"y$i","userId":"u1","type":2,"objId":"","content":"旧消息$i","createTime":"2024-01-01 09:00:00","read":true}"""))
        val list = Robolectric.buildActivity(SysMsgActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvMsg)
        rows(rv, 20)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refresh)
        // The same failed-page retry as for notices, driven through loadMore directly.
        TestEnv.offline { refresh.loadMore(); assertEquals("网络不可用，请检查网络", TestEnv.toast()) }
        refresh.loadMore()
        rows(rv, 24)
    }

    @Test
    fun systemMessagesShowTypeLabelsAndRouteByType() {
        TestEnv.loginAs("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = Robolectric.buildActivity(SysMsgActivity::class.java).setup().get()
        val rows = rows(list.findViewById(R.id.rvMsg), 4)
        // Rows come newest first, and each message type has its own label.
        assertEquals(listOf("反馈消息", "报备消息", "审核消息", "审核消息"), rows.map { it.findViewById<TextView>(R.id.tvTypeName).text.toString() })
        TestEnv.waitUntil {
            // Icons for the first three rows load asynchronously, so the clock is stepped 100 ms
            // per pass until each has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rows.take(3).all { it.findViewById<ImageView>(R.id.imgType).drawable != null }
        }
        // Taps go to each row's clContent area, where routing by type happens.
        fun tap(row: Int) = rows[row].findViewById<View>(R.id.clContent).performClick()

        tap(0)                                        // feedback: nothing opens
        assertNull(shadowOf(app).nextStartedActivity)
        tap(2)                                        // withdrawal
        val withdrawal = shadowOf(app).nextStartedActivity
        assertEquals(WithdrawalDetailActivity::class.java.name, withdrawal.component!!.className)
        assertEquals("w1", withdrawal.getStringExtra("id"))
        tap(3)                                        // certification
        assertEquals(MyCertificationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        tap(1)                                        // report: list closes, 报备 tab shows
        assertTrue(list.isFinishing)
        // main, built at the start, must switch to tab 1 while the list finishes.
        TestEnv.waitUntil { main.supportFragmentManager.findFragmentByTag("tab1")?.isVisible == true }

        val again = Robolectric.buildActivity(SysMsgActivity::class.java).setup().get()
        // A fresh list closes through the title bar's back button.
        again.findViewById<TitleView>(R.id.titleView).btnBack.performClick()
        assertTrue(again.isFinishing)
    }
}
