/*
 * Covers the client report (报备) flow. It tests the form opened from a house detail page, the
 * checks on its fields and on the ID card number, the service contacts shown on the form, the My
 * Reports tab with one paged list per state, and the report detail page. Helpers find a state's
 * page through the param1 argument of the tab's child fragments, and they count that page's rows
 * with the empty view counted as zero. Server JSON from TestEnv is filled in before a screen is
 * built and read after a submit to see what was sent.
 */
package com.zennedor.fhouse

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zennedor.fhouse.activity.house.BaobeiActivity
import com.zennedor.fhouse.activity.house.BaobeiDetailActivity
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.bean.UserBean
import com.zennedor.fhouse.utils.IDCard
import com.zennedor.fhouse.utils.RecordMediaPlayer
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
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReportTest {

    /**
     * The MediaPlayer shadow reports any media as 1000 ms long and ready without delay, so the
     * form's sound can start playing under Robolectric.
     */
    @Before
    fun setUp() {
        TestEnv.server
        TestEnv.reset()
        TestEnv.loginAs("13800000001")
        MyApp.instance.userBean = UserBean().apply { userType = "economy" }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }


    /**
     * Opens house h1 and taps its report button. The form is built from the intent that tap
     * started, so the house id travels with it.
     */
    private fun openForm(): BaobeiActivity {
        val detail = Robolectric.buildActivity(HouseDetailActivity::class.java,
            Intent().putExtra("id", "h1")).setup().get()
        detail.findViewById<LinearLayout>(R.id.linBaobei).performClick()
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(BaobeiActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(BaobeiActivity::class.java, next).setup().get()
    }

    /** Types as a user would: three digits move on to the second box. */
    private fun fill(form: Activity, name: String, head: String, tail: String, card: String, pickTime: Boolean) {
        form.findViewById<EditText>(R.id.editName).setText(name)
        form.findViewById<EditText>(R.id.editPhone).setText(head)
        // The tail goes in with append, into the box that focus moved to after the head's third
        // digit.
        form.findViewById<EditText>(R.id.editPhone2).append(tail)
        form.findViewById<EditText>(R.id.editCard).setText(card)
        if (pickTime) {
            form.findViewById<TextView>(R.id.tvTime).performClick()
            // Accepts the time picker's preset value. The text fills in only after the dialog
            // closes, hence the wait.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvTime).text.isNotEmpty() }
        }
    }

    @Test
    fun reportFromHouseDetailIsSavedAndMyReportsReload() {
        // The tab is opened first so that its lists are already live when the form returns. Five
        // seeded reports wait in state 0.
        val (_, tab) = openReportsTab()
        TestEnv.waitUntil { rows(tab, "0") == 5 }

        val form = openForm()
        form.findViewById<View>(R.id.rbWoman).performClick()
        fill(form, "赵女士", "139", "5678", "11010519491231002X", true)
        // Typing the three-digit head moved focus to the second phone box.
        assertTrue(form.findViewById<EditText>(R.id.editPhone2).hasFocus())
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.tvxx).visibility)
        form.findViewById<EditText>(R.id.editRemark).setText("看三居")
        val time = form.findViewById<TextView>(R.id.tvTime).text.toString()
        assertTrue(time.matches(Regex("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}")))
        // The form plays a sound when it opens. The player is read from the RecordMediaPlayer
        // singleton.
        TestEnv.waitUntil { player().isPlaying }  // baobei.wav: needs src/main/assets in the resource apk (aapt -A)

        form.findViewById<View>(R.id.tvSubmit).performClick()
        TestEnv.waitUntil { form.isFinishing }
        // The phone is sent masked: the head, four stars, then the tail, as 139****5678. Picking
        // rbWoman is sent as sex 0.
        val saved = TestEnv.server.state().getAsJsonArray("reports").last().asJsonObject
        assertEquals("h1", saved["houseId"].asString)
        assertEquals("139****5678", saved["phone"].asString)
        assertEquals("0", saved["sex"].asString)
        assertEquals("11010519491231002X", saved["idCard"].asString)
        assertEquals(time, saved["visitTime"].asString)
        assertEquals("看三居", saved["remarks"].asString)
        // Back on the tab, the state-0 page reloads and the new report is its sixth row.
        TestEnv.waitUntil { rows(tab, "0") == 6 }
    }

    /** The list of the 报备 tab's page for a state, while the page has its view. */
    private fun page(tab: Fragment, state: String): RecyclerView? = refresh(tab, state)?.findViewById(R.id.rvList)

    /**
     * Null while no page for the state exists, or while that page has no view.
     */
    private fun refresh(tab: Fragment, state: String) =
        tab.childFragmentManager.fragments.firstOrNull { it.arguments?.getString("param1") == state }?.view as SmartRefreshLayout?

    /** The rows a page shows; its one empty-view row (view type 1) counts none. */
    private fun rows(tab: Fragment, state: String) =
        page(tab, state)?.adapter?.run { if (itemCount == 1 && getItemViewType(0) == 1) 0 else itemCount }

    private fun openReportsTab(): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 1 of the tab bar is the reports tab, which is added under the tag tab1.
        main.findViewById<LinearLayout>(R.id.linTab).getChildAt(1).performClick()
        TestEnv.waitUntil { main.supportFragmentManager.findFragmentByTag("tab1") != null }
        return main to main.supportFragmentManager.findFragmentByTag("tab1")!!
    }

    private fun player(): MediaPlayer {
        // Reads the private mediaPlayer of the shared RecordMediaPlayer by reflection, to see
        // whether the sound is playing.
        val field = RecordMediaPlayer::class.java.getDeclaredField("mediaPlayer")
        field.isAccessible = true
        return field.get(RecordMediaPlayer.get(RuntimeEnvironment.getApplication())) as MediaPlayer
    }

    @Test
    fun formRefusesMissingFieldsAndWrongIdCard() {
        val form = openForm()
        val submit = form.findViewById<View>(R.id.tvSubmit)
        submit.performClick()
        assertEquals("请输入姓名", TestEnv.toast())
        // Two digits leave the phone incomplete, so the phone check fails once the name passes.
        fill(form, "赵女士", "13", "", "", false)
        submit.performClick()
        assertEquals("请输入手机号", TestEnv.toast())
        // The card's check digit is wrong, so the card is refused. Emptying the card then passes,
        // which leaves the missing time as the refusal.
        fill(form, "赵女士", "139", "5678", "110105194912310021", false)
        submit.performClick()
        assertEquals("请输入正确的身份证号", TestEnv.toast())
        form.findViewById<EditText>(R.id.editCard).setText("")
        submit.performClick()
        assertEquals("请选择到达时间", TestEnv.toast())
        assertEquals(5, TestEnv.server.state().getAsJsonArray("reports").size())
    }

    @Test
    fun idCardCheck() {
        // Accepted: a final X in either case, and a 15-digit number. Refused, one of each kind: a
        // wrong check digit, a date that does not exist, a birth year in the future, an unknown
        // region, and 17 digits.
        val valid = listOf("11010519491231002X", "11010519491231002x", "510108199003071232", "110105491231002")
        val refused = listOf("110105194912310021", "110105194902300020", "110105209912310029", "990105194912310023", "11010519491231002")
        // Comparing whole lists shows the position of any number that fails.
        assertEquals(valid.map { true } + refused.map { false }, (valid + refused).map { IDCard.IDCardValidate(it) })
    }

    @Test
    fun serviceNumbersCallAndCopy() {
        val form = openForm()
        val clipboard = form.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapped before the contact data arrives, it still reports the copy. The clipboard is
        // checked only after tvCopy shows the account.
        form.findViewById<View>(R.id.tvCopy).performClick()
        assertEquals("微信号已复制到剪切板", TestEnv.toast())
        TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvTel).text.isNotEmpty() }
        TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvCopy).text.startsWith("fhouse_kefu") }
        form.findViewById<View>(R.id.tvCopy).performClick()
        assertEquals("fhouse_kefu", clipboard.primaryClip!!.getItemAt(0).text)

        val tel = form.findViewById<View>(R.id.tvTel)
        tel.performClick()
        // Without CALL_PHONE no call dialog opens. Instead, the permission request activity of the
        // utilcode library is started.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        val asked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity  // the permission request
        assertEquals("com.blankj.utilcode.util.UtilsTransActivity", asked.component!!.className)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        tel.performClick()
        // With the permission granted the dialog opens, and tvComplete places an ACTION_CALL to
        // the service line.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete).performClick()
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:028-86001234", call.dataString)
    }

    @Test
    fun myReportsPagePerStateSearchAndOpenDetail() {
        val (main, tab) = openReportsTab()
        // A state is picked by its child index in linState, and each tap shows that state's page.
        val states = tab.requireView().findViewById<LinearLayout>(R.id.linState)
        TestEnv.waitUntil { rows(tab, "0") == 5 }
        states.getChildAt(4).performClick()
        TestEnv.waitUntil { rows(tab, "4") == 2 }  // 签约 holds the signed (4) and settled (5) reports

        // The search applies to the state pages: afterwards pages 3 and 4 are empty.
        tab.requireView().findViewById<EditText>(R.id.editSearch).setText("陈")
        tab.requireView().findViewById<View>(R.id.tvSearch).performClick()
        TestEnv.waitUntil { rows(tab, "4") == 0 && rows(tab, "3") == 0 }
        states.getChildAt(0).performClick()  // built again after the search
        // Only one state-0 report matches the search, and it is r2.
        TestEnv.waitUntil { rows(tab, "0") == 1 && rows(tab, "1") == 0 }

        page(tab, "0")!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(BaobeiDetailActivity::class.java.name, next.component!!.className)
        assertEquals("r2", next.getStringExtra("id"))
    }

    @Test
    fun myReportsLoadMoreKeepsEachPagesOwnPageAndRefresh() {
        // Adds copies of the first report with fresh ids. Each id is x followed by the array size
        // at that moment, so no two ids collide.
        val reports = TestEnv.server.state().getAsJsonArray("reports")
        fun add(n: Int) = repeat(n) {
            reports.add(reports[0].asJsonObject.deepCopy().apply { addProperty("id", "x${reports.size()}") })
        }
        add(45)  // 46 waiting reports
        val (_, tab) = openReportsTab()
        val states = tab.requireView().findViewById<LinearLayout>(R.id.linState)
        states.getChildAt(1).performClick()
        // With 20 per page, loads go 20, then 40, then the last 6 of 46.
        TestEnv.waitUntil { rows(tab, "1") == 20 }
        val refresh = refresh(tab, "1")!!
        // autoLoadMore returns false once loading more is turned off, which the end of this test
        // relies on.
        assertTrue(refresh.autoLoadMore())
        advanceUntil { rows(tab, "1") == 40 && refresh.state == RefreshState.None }
        states.getChildAt(3).performClick()  // builds pages 2 to 4, each loading its first page
        TestEnv.waitUntil { rows(tab, "4") == 2 }
        states.getChildAt(1).performClick()
        // Offline, the load fails and the page number stays put. The retry therefore asks for the
        // third page again and ends at 46 without skipping rows.
        TestEnv.offline { assertTrue(refresh.autoLoadMore()); advanceUntil { refresh.state == RefreshState.None } }
        assertTrue(refresh.autoLoadMore())  // asks again for the page that failed
        advanceUntil { rows(tab, "1") == 46 && refresh.state == RefreshState.None }
        // All 46 are in and the last page was not full, so loading more is off.
        assertFalse(refresh.autoLoadMore())  // all loaded
        add(1)
        // A refresh starts again at page 1 with 20 of the 47 reports and turns loading more back
        // on.
        assertTrue(refresh.autoRefresh())
        advanceUntil { rows(tab, "1") == 20 && refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
    }

    /**
     * Lets 100 ms of main-looper time pass on each poll, so the refresh layout's animations can
     * finish and the layout can reach RefreshState.None.
     */
    private fun advanceUntil(condition: () -> Boolean) =
        TestEnv.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    @Test
    fun reportDetailShowsClientStatusTimelineAndCallsClient() {
        // r4 is the fourth seeded report. Its card and remarks are added before the detail page
        // loads it.
        val r4 = TestEnv.server.state().getAsJsonArray("reports")[3].asJsonObject
        r4.addProperty("idCard", "11010519491231002X")
        r4.addProperty("remarks", "全款")
        val detail = Robolectric.buildActivity(BaobeiDetailActivity::class.java, Intent().putExtra("id", "r4")).setup().get()
        val tel = detail.findViewById<TextView>(R.id.tvTel)
        TestEnv.waitUntil { tel.text.isNotEmpty() }
        assertEquals("吴女士", detail.findViewById<TextView>(R.id.tvNickname).text)
        assertEquals("136****2233", tel.text)
        assertEquals("11010519491231002X", detail.findViewById<TextView>(R.id.tvCardNo).text)
        assertEquals("备注:全款", detail.findViewById<TextView>(R.id.tvRemark).text)
        assertEquals("解放碑·江山印", detail.findViewById<TextView>(R.id.tvAreaName).text)
        // r4 is signed, so all four steps are lit. The timeline lists its records newest first.
        assertEquals(listOf(true, true, true, true), lit(detail))
        val timeline = detail.findViewById<RecyclerView>(R.id.rvRecord)
        assertEquals(listOf("已签约", "已认购", "客户二次到访", "客户已到访带看", "报备已确认", "报备待确认"),
            (0 until timeline.childCount).map { timeline.getChildAt(it).findViewById<TextView>(R.id.tvContent).text })

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        tel.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete).performClick()
        // The call uses the number exactly as tvTel shows it.
        assertEquals("tel:136****2233", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun statusRowLightsUpToTheReportState() {
        val detail = Robolectric.buildActivity(BaobeiDetailActivity::class.java, Intent().putExtra("id", "r2")).setup().get()
        // r2 has reached the second step, so only the first two steps are lit.
        TestEnv.waitUntil { lit(detail) == listOf(true, true, false, false) }
    }

    /** Which of the four steps (待确认 带看 认购 签约) are lit. */
    private fun lit(detail: Activity): List<Boolean> {
        // A step counts as lit when its name is drawn in #333333.
        val row = detail.findViewById<RecyclerView>(R.id.rvStatus)
        return (0 until row.childCount).map {
            row.getChildAt(it).findViewById<TextView>(R.id.tvStatusName).currentTextColor == Color.parseColor("#333333")
        }
    }
}
