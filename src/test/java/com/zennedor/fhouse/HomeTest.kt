/*
 * Shared Robolectric helpers, internal so other test classes can use them, and HomeTest, which
 * drives the main screen's home tab against TestEnv's server. The helpers advance the main
 * looper's clock so posted work, layout and popups run. await checks its condition after each 100
 * ms step, lays out RecyclerView rows on demand, reaches private fields by reflection and edits
 * the server's JSON state. The tests cover banners, category pages, sharing, refresh, an answer
 * that arrives after the screen is gone, choosing a city and the update dialog.
 */
package com.zennedor.fhouse

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.youth.banner.Banner
import com.zennedor.baselib.http.IHttpUrl
import com.zennedor.baselib.popup.PopupShare
import com.zennedor.baselib.utils.FileUtils
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.house.CityListActivity
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.activity.search.CateDataActivity
import com.zennedor.fhouse.adapter.HouseListAdapter
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.bean.UserBean
import com.zennedor.fhouse.custom.LetterView
import com.zennedor.fhouse.fragment.HomeFragment
import com.zennedor.fhouse.fragment.home.HomeCateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Lets the main looper's clock run (animations, layout, popups). */
internal fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Waits, letting the clock run, until the condition holds. */
internal fun await(condition: () -> Boolean) = TestEnv.waitUntil { idle(100); condition() }

/** Logs the phone in and holds its user as LoginActivity does. */
internal fun signIn(phone: String) {
    TestEnv.loginAs(phone)
    // Screens that read MyApp's user without asking the server need this; the token alone leaves
    // it null.
    MyApp.instance.userBean = Gson().fromJson(TestEnv.server.user(phone), UserBean::class.java)
}

/** The row view at an adapter position, laying the list out when it has not been yet. */
internal fun RecyclerView.row(position: Int): View {
    // Idling first lets pending adapter changes apply before the holder is looked up.
    idle()
    findViewHolderForAdapterPosition(position)?.let { return it.itemView }
    // When no holder exists yet, a fixed 1080 × 6000 measure and layout creates the rows. A
    // position beyond what 6000 px holds still finds none, and the !! throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * This throws when the adapter is not a HouseListAdapter or its data is null.
 */
internal fun RecyclerView.names() = (adapter as HouseListAdapter).datas!!.map { it.name }

/** Answers the open two-button CustomDialog alert: 确定 or 取消. */
internal fun answer(sure: Boolean) =
    ShadowDialog.getLatestDialog().findViewById<View>(if (sure) R.id.tvComplete else R.id.tvCancel).performClick()

/**
 * This is null when no dialog has shown or the latest one has no tvContent.
 */
internal fun alertText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvContent)?.text?.toString()

/**
 * getDeclaredField looks only at the object's own class, not its superclasses. A wrong type T
 * surfaces as a ClassCastException where the value is used.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).let { it.isAccessible = true; it.get(this) as T }

/** Pulls the list up for its next page: the load-more listener the screen gave its SmartRefreshLayout. */
internal fun SmartRefreshLayout.loadMore() {
    // Load-more must be enabled; the listener is then called directly instead of by a gesture.
    assertTrue(field("mEnableLoadMore"))
    field<OnLoadMoreListener>("mLoadMoreListener").onLoadMore(this)
}

/** Adds n copies of a seed house (ids x0.., names NAME0..) to the server's state. */
internal fun addHouses(n: Int, from: String, name: String) {
    // The array is edited in place, so the new houses exist for the server's next answer. For
    // example, addHouses(1, "h4", "新盘") adds id x0 named 新盘0. An unknown seed id makes first throw
    // NoSuchElementException.
    val houses = TestEnv.server.state().getAsJsonArray("houses")
    val seed = houses.map { it.asJsonObject }.first { it["id"].asString == from }
    repeat(n) { i -> houses.add(seed.deepCopy().apply { addProperty("id", "x$i"); addProperty("name", "$name$i") }) }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        TestEnv.server
        TestEnv.reset()
    }

    private fun home(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home screen counts as ready once the recommended list has rows.
        await { (main.findViewById<RecyclerView>(R.id.rvData)?.adapter?.itemCount ?: 0) > 0 }
        return main
    }

    private fun cateRows(main: MainActivity, page: Int): RecyclerView {
        // Switching without animation keeps the step short.
        main.findViewById<ViewPager2>(R.id.vPager).setCurrentItem(page, false)
        idle()
        // The pager can keep other pages' fragments, so the fragment is picked by being resumed
        // and by its first category: 住宅 on page 0, 房贷计算 on page 1.
        return main.supportFragmentManager.fragments.filterIsInstance<HomeCateFragment>()
            .first { it.isResumed && it.cateList.isNotEmpty() && it.cateList[0].name == if (page == 0) "住宅" else "房贷计算" }
            .view!!.findViewById(R.id.rvCate)
    }

    @Test
    fun homeShowsBannersCategoryPagesAndRecommendedHousesAndRefreshes() {
        // The agent's id, u1, is expected in the share text below.
        signIn("13800000001")
        val main = home()
        val rvData = main.findViewById<RecyclerView>(R.id.rvData)
        assertEquals("成都", main.findViewById<TextView>(R.id.tvLocation).text.toString())
        assertEquals(listOf("春熙府", "合江·锦宸", "少城·宽院", "玉林·和院", "天府·金融城壹号"), rvData.names())

        // banner: the house banner opens its detail, the other one its web page
        val banner = main.findViewById<Banner<*, *>>(R.id.banHome)
        // The banner's pages are the rows of its ViewPager2's inner RecyclerView.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.row(banner.currentItem).performClick()
        var next = shadowOf(main).nextStartedActivity
        assertEquals(HouseDetailActivity::class.java.name, next.component!!.className)
        assertEquals("h3", next.getStringExtra("id"))
        banner.setCurrentItem(banner.currentItem + 1, false)
        pages.row(banner.currentItem).performClick()
        next = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("content")!!.contains("五月新房节"))

        // categories in pages of five: 4 from the server + 分享 + 房贷计算
        assertEquals(2, main.findViewById<ViewPager2>(R.id.vPager).adapter!!.itemCount)
        var rvCate = cateRows(main, 0)
        assertEquals(5, rvCate.adapter!!.itemCount)
        rvCate.row(0).performClick()
        next = shadowOf(main).nextStartedActivity
        assertEquals(CateDataActivity::class.java.name, next.component!!.className)
        assertEquals("住宅", next.getStringExtra("cateName"))
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("普通住宅", "洋房", "别墅"), (next.getSerializableExtra("types") as List<CateBean>).map { it.name })
        // Item 4 on the first page is 分享.
        rvCate.row(4).performClick()
        // Whichever category fragment showed the share popup holds it.
        val share = main.supportFragmentManager.fragments.filterIsInstance<HomeCateFragment>().first { it.popupShare!!.isShowing }.popupShare!!
        share.findViewById<View>(R.id.tvShareWx).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=u1"))

        rvCate = cateRows(main, 1)
        // The second page starts with 房贷计算.
        rvCate.row(0).performClick()
        next = shadowOf(main).nextStartedActivity
        assertEquals(IHttpUrl.BASE_URL + "share/index.html", next.getStringExtra("content"))
        main.findViewById<View>(R.id.flCalculator).performClick()        // the 房贷计算器 bar opens the same page
        assertEquals(IHttpUrl.BASE_URL + "share/index.html", shadowOf(main).nextStartedActivity.getStringExtra("content"))
        val web = Robolectric.buildActivity(WebActivity::class.java, next).setup().get()
        // The web screen loads the content extra as its URL.
        assertEquals(IHttpUrl.BASE_URL + "share/index.html", shadowOf(web.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        // share button
        main.findViewById<View>(R.id.ivShare).performClick()
        // The home tab's fragment is tagged tab0.
        val home = main.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        assertTrue(home.field<PopupShare>("popupShare").isShowing)

        // pull to refresh reloads the recommended houses
        addHouses(1, "h4", "新盘")
        // Marking the copy as recommended puts it in the home list at the next load.
        TestEnv.server.state().getAsJsonArray("houses").last().asJsonObject.addProperty("recommend", true)
        main.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        await { rvData.names().contains("新盘0") }
    }

    @Test
    fun homeAnswerThatComesAfterTheScreenClosedIsDropped() {
        val crashes = mutableListOf<Throwable>()  // what would end the app on a phone
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        synchronized(TestEnv.server) {  // the server answers only once the screen is gone
            controller.setup()
            controller.pause().stop().destroy()
        }
        // Over 20 rounds of 100 ms clock and 50 ms real time, the late answers arrive and get
        // dispatched.
        repeat(20) { idle(100); Thread.sleep(50) }
        // The handler is restored before asserting, so a failure does not leave the collecting
        // handler installed.
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun chosenCityReloadsHomeAndIsRememberedAtNextStart() {
        val main = home()
        main.findViewById<View>(R.id.tvLocation).performClick()
        // The city list is started for a result, which is later delivered by hand.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val city = Robolectric.buildActivity(CityListActivity::class.java, request).setup().get()
        val rvCity = city.findViewById<RecyclerView>(R.id.rvCity)
        await { rvCity.adapter!!.itemCount > 0 }
        // grouped by the first letter of the pinyin, 重庆 and 长沙 by their city readings
        assertEquals(listOf("B", "C", "G", "H", "N", "S", "T", "W", "X"), city.list.map { it.sortLetters })
        assertEquals(listOf("成都", "重庆", "长沙"), city.list[1].citys!!.map { it.name })

        // touching a letter highlights it and brings its group to the top
        val letters = city.findViewById<LetterView>(R.id.letterView)
        // At 1.5/9 of the height the touch falls in the middle of the second cell, which is index
        // 1.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, letters.width / 2f, letters.height * 1.5f / 9, 0))
        idle()
        // The screen's listener highlights the touched letter through selectPosition.
        assertEquals(1, letters.field<Int>("selected"))
        assertEquals(1, (rvCity.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // This takes group 1 (C), then its city row 1, which is 重庆.
        val chongqing = (rvCity.row(1).findViewById<RecyclerView>(R.id.rvCityData)).row(1).findViewById<View>(R.id.tvCityName)
        chongqing.performClick()
        // Cancelling the confirm keeps the city list open.
        answer(false)
        assertFalse(city.isFinishing)
        chongqing.performClick()
        answer(true)
        assertTrue(city.isFinishing)
        // Robolectric does not deliver the result by itself, so the test passes on the city
        // screen's result.
        shadowOf(main).receiveResult(request, shadowOf(city).resultCode, shadowOf(city).resultIntent)
        val rvData = main.findViewById<RecyclerView>(R.id.rvData)
        await { rvData.names() == listOf("解放碑·江山印", "观音桥·未来公寓", "龙溪·御璟") }
        assertEquals("重庆", main.findViewById<TextView>(R.id.tvLocation).text.toString())

        // A new main screen reads the remembered city.
        val again = home()
        assertEquals("重庆", again.findViewById<TextView>(R.id.tvLocation).text.toString())
        await { again.findViewById<RecyclerView>(R.id.rvData).names().first() == "解放碑·江山印" }
    }

    @Test
    fun updateDialogOnlyForANewerReleaseAndItsDownloadFetchesTheApk() {
        home()
        // This allows time for the version check to answer; with no newer release, no dialog
        // shows.
        repeat(20) { idle(50); Thread.sleep(50) }
        assertNull(ShadowDialog.getLatestDialog())

        // The server now reports a newer release, version 1.0.5.
        TestEnv.server.setLatestVersion(5, "1.0.5", "修复已知问题")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("1.0.5"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { !dialog.isShowing }
        // The downloaded file's body names the apk the server served.
        assertTrue(File(FileUtils.getPATH(), "update_1.0.5.apk").readText().contains("fhouse-1.0.5.apk"))
    }
}
