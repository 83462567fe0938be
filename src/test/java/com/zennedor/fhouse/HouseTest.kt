/*
 * Drives the house screens under Robolectric against the shared TestEnv server. Each test starts
 * an activity from an intent and waits for its asynchronous load to fill the views. It then clicks
 * through the screen and reads back the next started intent, dialogs, clipboard or server state.
 * ShadowAMap captures the marker listener the detail screen registers, so a test can fire a marker
 * tap that the headless map never produces. setUp resets TestEnv and that captured listener before
 * every test, so no test sees another's login, data or listener.
 */
package com.zennedor.fhouse

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.zennedor.baselib.activity.PicPreviewActivity
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.popup.PopupShare
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.house.BaobeiActivity
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.activity.house.MapActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.fragment.CollectFragment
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Keeps the marker click listener the app gives AMap (the map never renders on a JVM, so no marker is tapped). */
@Implements(AMap::class)
class ShadowAMap {
    companion object {
        /**
         * Held in the companion, so it lives across tests until setUp clears it; otherwise a
         * listener from an earlier test could satisfy a later test's wait.
         */
        var markerListener: AMap.OnMarkerClickListener? = null
    }

    /**
     * Replaces AMap's own setter, so whatever listener the app registers lands here instead of in
     * the map.
     */
    @Implementation
    fun setOnMarkerClickListener(listener: AMap.OnMarkerClickListener?) {
        markerListener = listener
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAMap::class])
class HouseTest {

    /**
     * A getter, so each use reads the application Robolectric created for the current test rather
     * than one kept from an earlier test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The value is discarded, so this line runs only for the side effects of reading server,
        // and it runs ahead of reset.
        TestEnv.server
        TestEnv.reset()
        ShadowAMap.markerListener = null
    }

    /**
     * Opens the detail screen for a house id and returns only once the house name is non-empty,
     * the sign that its load has filled the views that the later assertions read.
     */
    private fun detail(id: String): HouseDetailActivity {
        val intent = Intent(app, HouseDetailActivity::class.java).putExtra("id", id)
        val activity = Robolectric.buildActivity(HouseDetailActivity::class.java, intent).setup().get()
        await { activity.findViewById<TextView>(R.id.tvHouseName).text.isNotEmpty() }
        return activity
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun houseDetailShowsTheHouseAndItsActionsForAnAgent() {
        signIn("13800000001")
        // Granting location and call permissions up front lets the location fix and the phone call
        // go ahead without a prompt; the next test omits CALL_PHONE and gets the permission path
        // instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)
        val activity = detail("h1")
        assertEquals("春熙府", text(activity, R.id.tvHouseName))
        assertEquals("在售", text(activity, R.id.tvStatus))
        assertEquals("锦江区-春熙路街道", text(activity, R.id.tvArea))
        val grid = activity.findViewById<RecyclerView>(R.id.rvInfoList)
        // Rows of the info grid are read by position: row 0 holds the price and row 5 the size
        // range.
        assertEquals("32000元/平", grid.row(0).findViewById<TextView>(R.id.tvInfoContent).text.toString())
        assertEquals("89-143m²", grid.row(5).findViewById<TextView>(R.id.tvInfoContent).text.toString())
        assertEquals(3, activity.findViewById<android.view.ViewGroup>(R.id.linTag).childCount)
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("春熙府位于"))
        assertEquals(listOf("合江·锦宸", "草市·云庭公寓"), activity.findViewById<RecyclerView>(R.id.rvHouse).names())
        // This account sees the commission figures; the account in the next test gets the
        // hidden-commission text instead.
        assertEquals("佣金 1.50%~2.00% | 到访奖金 500.00", text(activity, R.id.tvCommissionScale))
        assertEquals("预计收益 42000.00~92000.00", text(activity, R.id.tvProfit))
        assertEquals("现金奖 ¥5000.00", text(activity, R.id.tvXianjin))

        // banner → picture preview at that image
        val banner = activity.findViewById<Banner<*, *>>(R.id.ban)
        // Moves the banner one page on without animation, so the click lands on the second image;
        // the preview is then expected to open at index 1.
        banner.setCurrentItem(banner.currentItem + 1, false)
        (banner.viewPager2.getChildAt(0) as RecyclerView).row(banner.currentItem).performClick()
        var next = shadowOf(activity).nextStartedActivity
        assertEquals(PicPreviewActivity::class.java.name, next.component!!.className)
        val preview = Robolectric.buildActivity(PicPreviewActivity::class.java, next).setup().get()
        assertEquals(1, preview.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vPagerPics).currentItem)

        // a location fix reloads the detail with the distance; the map marker opens the map screen
        await { activity.field<AMap?>("aMap") != null }
        // The fix goes straight to the activity's location listener; the marker listener it leads
        // to registering is awaited next.
        activity.myAmapLocation.onLocationChanged(AMapLocation("gps").apply { latitude = 30.6570; longitude = 104.0710 })
        await { ShadowAMap.markerListener != null }
        // There is no real marker to pass, so null is sent; the intent that follows must still
        // carry the house's address and latitude 30.657.
        ShadowAMap.markerListener!!.onMarkerClick(null)
        next = shadowOf(activity).nextStartedActivity
        assertEquals(MapActivity::class.java.name, next.component!!.className)
        assertEquals("锦江区红星路三段88号", next.getStringExtra("address"))
        assertEquals(30.657, next.getDoubleExtra("lat", 0.0), 1e-9)

        // call service after the confirm, copy the WeChat id
        activity.findViewById<View>(R.id.linTel).performClick()
        // Confirms the call dialog; only after this is ACTION_CALL expected, read from the
        // application's started intents.
        answer(true)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:028-86001234", call.data.toString())
        activity.findViewById<View>(R.id.linServer).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("fhouse_kefu", clip.getItemAt(0).text.toString())

        // 佣金规则, 报备, share
        activity.findViewById<View>(R.id.tvRule).performClick()
        // Type 8 is the same code the web page test maps to the 分佣规则 page.
        assertEquals(8, shadowOf(activity).nextStartedActivity.getIntExtra("type", 0))
        activity.findViewById<View>(R.id.linBaobei).performClick()
        next = shadowOf(activity).nextStartedActivity
        assertEquals(BaobeiActivity::class.java.name, next.component!!.className)
        // The report screen gets the same house id the detail screen was opened with.
        assertEquals("h1", next.getStringExtra("id"))
        activity.findViewById<TitleView>(R.id.titleView).btnRightImg.performClick()
        assertTrue(activity.field<PopupShare>("popupShare").isShowing)
    }

    @Test
    fun houseDetailHidesCommissionAndAsksForCertificationAndCallPermissionOtherwise() {
        // On this account and house h2 (待售) the commission is hidden, 报备 asks for certification
        // first, and calling goes to a permission request rather than the service confirm.
        signIn("13800000002")
        val activity = detail("h2")
        assertEquals("待售", text(activity, R.id.tvStatus))
        assertEquals("佣金 经纪人可见", text(activity, R.id.tvCommissionScale))
        activity.findViewById<View>(R.id.linBaobei).performClick()
        // alertText returns the latest alert's text; its opening words mark the certification
        // prompt, and answering yes opens MyCertificationActivity.
        assertTrue(alertText()!!.startsWith("我们是一家专业服务"))
        answer(true)
        assertEquals(MyCertificationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.linTel).performClick()
        assertFalse(alertText()!!.contains("客服"))
        // CALL_PHONE was not granted in this test, so the started component is expected to be
        // UtilsTransActivity rather than a call.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.contains("UtilsTransActivity"))
    }

    @Test
    fun mapShowsNameDistanceAndAddressAndHandsOffToNavigation() {
        // distance is passed as the string 1234, which the screen is expected to show as 1.24km
        // ahead of the address.
        val intent = Intent(app, MapActivity::class.java).putExtra("name", "春熙府").putExtra("address", "锦江区红星路三段88号")
            .putExtra("distance", "1234").putExtra("lat", 30.657).putExtra("lon", 104.081)
        val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        assertEquals("春熙府", activity.findViewById<TitleView>(R.id.titleView).tvTitle.text.toString())
        assertEquals("春熙府", text(activity, R.id.tvName))
        assertEquals("1.24km 锦江区红星路三段88号", text(activity, R.id.tvInfo))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap"; applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" } })
        activity.findViewById<View>(R.id.linNav).performClick()
        val navi = shadowOf(activity).nextStartedActivity
        assertEquals("com.autonavi.minimap", navi.`package`)
        assertTrue(navi.data.toString().startsWith("androidamap://navi?"))

        activity.findViewById<TitleView>(R.id.titleView).btnBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun collectTogglesOnACardAndTheCollectTabListsAndDropsHouses() {
        signIn("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rvData = main.findViewById<RecyclerView>(R.id.rvData)
        await { rvData.names().isNotEmpty() }
        // Row 1 of the home list is expected to be house h2, which this account has not collected
        // yet, so its button reads 收藏.
        val card = rvData.row(1).findViewById<TextView>(R.id.tvCollect)
        assertEquals("收藏", card.text.toString())
        card.performClick()
        await { card.text.toString() == "取消收藏" }
        // Reads u1's stored collections straight from the server state, so the test checks what
        // was saved and not only what the list shows.
        fun collected() = TestEnv.server.state().getAsJsonArray("collections").map { it.asJsonObject }
            .filter { it["userId"].asString == "u1" }.map { it["houseId"].asString }
        assertTrue(collected().contains("h2"))

        // Tab 2 is the collect tab; idle lets the fragment transaction and its request run.
        main.showTab(2)
        idle()
        val rvCollect = main.findViewById<RecyclerView>(R.id.rvCollect)
        // The just-collected h2 comes first, ahead of the two houses u1 already had.
        await { rvCollect.names() == listOf("合江·锦宸", "少城·宽院", "春熙府") }
        rvCollect.row(0).findViewById<View>(R.id.tvCollect).performClick()
        // Uncollecting from the collect tab removes the row, and the server is left holding only
        // h1 and h3.
        await { rvCollect.names() == listOf("少城·宽院", "春熙府") }
        assertEquals(listOf("h1", "h3"), collected().sorted())
    }

    @Test
    fun collectTabPagesAndLoggedOutCollectAsksToLogIn() {
        addHouses(25, "h2", "合江新盘")
        // Twenty-five more collections for u1 with distinct createTime seconds 10 to 34 give a
        // defined order; with the two u1 already had, that makes 27, served as a page of 20 and
        // then 7.
        TestEnv.server.state().getAsJsonArray("collections").apply {
            repeat(25) { i -> add(com.google.gson.JsonParser.parseString("""{"userId":"u1","houseId":"x$i","createTime":"2025-06-01 10:00:${10 + i}"}""")) }
        }
        signIn("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showTab(2)
        idle()
        val rvCollect = main.findViewById<RecyclerView>(R.id.rvCollect)
        await { rvCollect.names().size == 20 }
        // The fragment tagged tab2 owns the refresh layout, so loadMore is called on it directly
        // rather than through a gesture.
        val refresh = (main.supportFragmentManager.findFragmentByTag("tab2") as CollectFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
        // Offline, load more fails with the network toast; the retry below must ask for the second
        // page again, which is why the list can reach 27.
        TestEnv.offline { refresh.loadMore(); assertEquals("网络不可用，请检查网络", TestEnv.toast()) }
        refresh.loadMore()  // asks again for the page that failed
        await { rvCollect.names().size == 27 }

        // After reset no one is signed in, so a fresh MainActivity shows the login prompt on the
        // collect tab, and again when a home card's collect button is tapped after declining.
        TestEnv.reset()
        val out = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        out.showTab(2)
        idle()
        assertEquals("当前未登录，立即登录?", alertText())
        answer(false)
        val rvData = out.findViewById<RecyclerView>(R.id.rvData)
        await { rvData.names().isNotEmpty() }
        rvData.row(0).findViewById<View>(R.id.tvCollect).performClick()
        assertEquals("当前未登录，立即登录?", alertText())
    }

    @Test
    fun webPagesLoadTheirSystemCodeOrTheGivenContent() {
        fun open(type: Int, content: String? = null): WebActivity {
            val intent = Intent(app, WebActivity::class.java).putExtra("type", type).putExtra("title", "页面")
            content?.let { intent.putExtra("content", it) }
            return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        }
        fun html(activity: WebActivity) = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data ?: ""
        // Each system-code page type must load HTML containing its heading, and only type 2 (关于我们)
        // shows the share button in the title bar.
        for ((type, heading) in listOf(2 to "关于我们", 3 to "用户协议", 4 to "隐私政策", 7 to "使用说明", 8 to "分佣规则")) {
            val page = open(type)
            await { html(page).contains(heading) }
            assertEquals(type == 2, page.findViewById<TitleView>(R.id.titleView).btnRightImg.visibility == View.VISIBLE)
        }
        // Type 5 takes its content from the intent: HTML is loaded as data, while a URL is loaded
        // as a page.
        assertTrue(html(open(5, "<p>活动内容</p>")).contains("<p>活动内容</p>"))
        val url = TestEnv.server.baseUrl() + "share/index.html"
        assertEquals(url, shadowOf(open(5, url).findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        signIn("13800000001")
        val about = open(2)
        // Signed in, the about page's share button shows the share popup and starts no activity.
        about.findViewById<TitleView>(R.id.titleView).btnRightImg.performClick()
        assertTrue(about.field<PopupShare>("popupShare").isShowing)
        assertNull(shadowOf(about).nextStartedActivity)
    }
}
