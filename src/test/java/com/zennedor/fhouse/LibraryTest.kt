/*
 * Exercises baselib widgets through the app's screens. It covers the picture and web-image
 * previews with their page counters, the loading and alert dialogs, the time and single-option
 * pickers, and tag wrapping. Swipes and picker values are driven directly, and results are read
 * from the views, the dialog state or the OnCallback each helper is given. pickers walks a
 * dialog's view tree so the picker tests can set NumberPicker columns by position.
 */
package com.zennedor.fhouse

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zennedor.baselib.activity.PicPreviewActivity
import com.zennedor.baselib.activity.WebPreviewActivity
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.custom.WarpLinearLayout
import com.zennedor.baselib.utils.SelectUtils
import com.zennedor.baselib.utils.TagUtils
import com.zennedor.fhouse.activity.house.BaobeiActivity
import com.zennedor.fhouse.activity.person.WithdrawalDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    @Before
    fun setUp() {
        TestEnv.server
        TestEnv.reset()
    }

    /** Drags the pager one page towards the end (dx < 0) or the start (dx > 0), as a finger would. */
    private fun swipe(pager: View, dx: Float) {
        // All events share this down time; the move and up times step from it, so the pager sees a
        // 120 ms drag.
        val t = SystemClock.uptimeMillis()
        // Starting at the centre minus dx/2 centres the drag: with dx = -0.6 × width, the finger
        // goes from 0.8 to 0.2 of the width.
        val x = pager.width / 2f - dx / 2
        val y = pager.height / 2f
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Five moves, 20 ms apart, each a fifth of dx further along.
        for (i in 1..5) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0))
        // One second of looper time lets the pager settle on the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun picturePreviewsOpenAtTheGivenImageAndSwipe() {
        val img = TestEnv.server.hostUrl() + "img/"
        val bundle = Bundle()
        // The double comma leaves an empty entry; the expected 2/3 counter shows that only the
        // three image URLs count, and index 1 opens on b.png.
        bundle.putString("path", "${img}a.png,,${img}b.png,${img}c.png")
        bundle.putInt("index", 1)
        val pic = Robolectric.buildActivity(PicPreviewActivity::class.java, Intent().putExtras(bundle)).setup().get()
        val pager = pic.findViewById<ViewPager>(R.id.vPagerPics)
        val num = pic.findViewById<TextView>(R.id.tvNum)
        assertEquals(1, pager.currentItem)
        assertEquals("2/3", num.text.toString())
        swipe(pager, -pager.width * 0.6f)
        assertEquals(2, pager.currentItem)
        assertEquals("3/3", num.text.toString())

        val web = Robolectric.buildActivity(WebPreviewActivity::class.java, Intent()
            .putExtra("img", "${img}b.png").putExtra("imgs", "^^${img}a.png^^${img}b.png^^${img}c.png").putExtra("position", 0)).setup().get()
        val webPager = web.findViewById<ViewPager>(R.id.vPagerPics)
        assertEquals("2/3", web.findViewById<TextView>(R.id.tvNum).text.toString())
        // A positive dx drags toward the start, back to page 0.
        swipe(webPager, webPager.width * 0.6f)
        assertEquals(0, webPager.currentItem)
        assertEquals("1/3", web.findViewById<TextView>(R.id.tvNum).text.toString())
    }

    @Test
    fun loadingShowsWhileARequestRunsAndAlertsAnswerTheirButtons() {
        TestEnv.loginAs("13800000001")
        val detail = Robolectric.buildActivity(WithdrawalDetailActivity::class.java, Intent().putExtra("id", "w1")).setup().get()
        // shown with the request (the latest dialog shown), gone with its answer
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.findViewById<View>(R.id.waveView) != null)
        TestEnv.waitUntil { !loading.isShowing }

        val answers = ArrayList<Int?>()
        // With type 1 the bottom button row is hidden, and tvSure reports 1 to the callback.
        val one = CustomDialog.showAlert(detail, "只能确定", 1, OnCallback<Int> { answers.add(it) })
        assertEquals(View.GONE, one.findViewById<View>(R.id.linBottom).visibility)
        one.findViewById<View>(R.id.tvSure).performClick()
        // Type 2 with a label puts the label on tvComplete and hides tvSure; cancel reports 2, so
        // answers ends as [1, 2].
        val two = CustomDialog.showAlert(detail, "去认证?", 2, "认证", OnCallback<Int> { answers.add(it) })
        assertEquals("认证", two.findViewById<TextView>(R.id.tvComplete).text.toString())
        assertEquals(View.GONE, two.findViewById<View>(R.id.tvSure).visibility)
        two.findViewById<View>(R.id.tvCancel).performClick()
        assertEquals(listOf<Int?>(1, 2), answers)
        assertFalse(one.isShowing || two.isShowing)

        val agreement = CustomDialog.showAgreementContent(detail, "<p>协议正文</p>", OnCallback<Int> { answers.add(it) })
        assertEquals("服务协议和隐私政策", agreement.findViewById<TextView>(R.id.tvAlert).text.toString())
        assertTrue(shadowOf(agreement.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("<p>协议正文</p>"))
        assertEquals(View.INVISIBLE, agreement.findViewById<View>(R.id.tv_cancel).visibility)
        // Back does not close the agreement dialog, which closes only through tv_sure, reporting
        // 1.
        agreement.onBackPressed()
        assertTrue(agreement.isShowing)
        agreement.findViewById<View>(R.id.tv_sure).performClick()
        assertFalse(agreement.isShowing)
        assertEquals(listOf<Int?>(1, 2, 1), answers)
    }

    /**
     * Collects every NumberPicker under the dialog's decor view, depth first, so column order
     * follows the layout's order.
     */
    private fun pickers(dialog: AlertDialog): List<NumberPicker> {
        val found = ArrayList<NumberPicker>()
        fun walk(v: View) {
            if (v is NumberPicker) found.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        return found
    }

    @Test
    fun timeAndOptionPickersReportTheChoice() {
        val baobei = Robolectric.buildActivity(BaobeiActivity::class.java, Intent().putExtra("id", "h1")).setup().get()
        baobei.findViewById<View>(R.id.tvTime).performClick()
        val time = ShadowAlertDialog.getLatestAlertDialog()
        val columns = pickers(time)
        // Columns are set as year, month, day, hour and minute; month 2 is shown as 02, and the
        // sixth column is hidden, so the text has no seconds.
        for ((i, value) in listOf(2026, 2, 28, 15, 30).withIndex()) columns[i].value = value
        assertEquals(View.GONE, columns[5].visibility)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2026/02/28 15:30", baobei.findViewById<TextView>(R.id.tvTime).text.toString())

        var picked: String? = null
        SelectUtils.showSingle(baobei, listOf("一居", "二居", "三居"), OnCallback<String> { picked = it })
        val options = ShadowAlertDialog.getLatestAlertDialog()
        // Value 2 picks the third option, 三居.
        pickers(options)[0].value = 2
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("三居", picked)
    }

    @Test
    fun tagsWrapIntoLinesAndReportTheirIndex() {
        val warp = WarpLinearLayout(RuntimeEnvironment.getApplication())
        var clicked: Int? = null
        // Twelve tags go into a layout measured at an exact 100-pixel width with unbounded height.
        TagUtils.addTag2(warp, List(12) { "标签$it" }, OnCallback<Int> { clicked = it })
        val spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        warp.measure(spec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        warp.layout(0, 0, 100, warp.measuredHeight)
        val tags = (0 until warp.childCount).map { warp.getChildAt(it) }
        assertEquals(12, tags.size)
        // Every tag must end within the 100-pixel width, the last must sit on a later line than
        // the first, and the layout's height must end at the last tag's bottom.
        assertTrue(tags.all { it.right <= 100 })
        assertTrue(tags.last().top > tags.first().top)
        assertEquals(warp.measuredHeight, tags.last().bottom)
        // The callback receives the index of the tapped tag.
        tags[7].performClick()
        assertEquals(7, clicked)
    }
}
