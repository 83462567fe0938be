/*
 * Drives the earnings screens end to end under Robolectric, against the test server data held by
 * TestEnv. It covers reaching the earnings page from the personal tab through a password dialog,
 * the bill list with its type filter and paging, and the withdrawal form with its checks.
 * Robolectric only records that an activity was started, so each test builds the next activity
 * itself from the intent the previous one started. Data set on the server before an activity is
 * built is what that screen loads. waitUntil polls for the asynchronous loads, and reading the
 * server JSON afterwards confirms what a submit sent.
 */
package com.zennedor.fhouse

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zennedor.baselib.custom.TitleView
import com.zennedor.fhouse.activity.house.BaobeiDetailActivity
import com.zennedor.fhouse.activity.person.MyProfitActivity
import com.zennedor.fhouse.activity.person.WithdrawalActivity
import com.zennedor.fhouse.activity.person.WithdrawalDetailActivity
import com.zennedor.fhouse.bean.UserBean
import java.math.BigDecimal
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
import android.os.Looper
import java.time.Duration
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The tall screen gives the RecyclerViews room to lay out every row that is checked, since
 * childCount counts only the rows that were laid out, and five bills must all be children at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ProfitTest {

    /**
     * Before each test the server data is reset and the same account is signed in; the balance and
     * bills asserted below belong to that account.
     */
    @Before
    fun setUp() {
        TestEnv.server
        TestEnv.reset()
        TestEnv.loginAs("13800000001")
    }

    private fun rows(a: Activity): RecyclerView = a.findViewById(R.id.rvBill)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Builds the earnings page directly, skipping the personal tab and the password step.
     */
    private fun profit(): MyProfitActivity = Robolectric.buildActivity(MyProfitActivity::class.java).setup().get()

    /**
     * Polls until the given activity has started another one and returns that intent.
     * nextStartedActivity removes what it returns, so each started activity can be taken only
     * once.
     */
    private fun next(from: Activity): Intent {
        var next: Intent? = null
        TestEnv.waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun profitFromPersonalShowsBalanceBillsAndTheirDetails() {
        // Set before the main screen is built, so the first load of the user profile already
        // carries this balance.
        TestEnv.server.user("13800000001").addProperty("balance", 12580.509)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 4 of the tab bar is the personal tab. Its three top entries appear only after the
        // user profile has loaded.
        main.findViewById<LinearLayout>(R.id.linTab).getChildAt(4).performClick()
        TestEnv.waitUntil { MyApp.instance.userBean != null && main.findViewById<RecyclerView>(R.id.rvTop)?.childCount == 3 }
        val top = main.findViewById<RecyclerView>(R.id.rvTop)
        // The second top entry asks for a password in a dialog, and confirming that dialog is what
        // starts MyProfitActivity.
        top.getChildAt(1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editPwd).setText("123456")
        dialog.findViewById<View>(R.id.tvSure).performClick()
        val intent = next(main)
        assertEquals(MyProfitActivity::class.java.name, intent.component!!.className)

        // Built from the very intent the main screen started, so any extras it carries reach the
        // page.
        val profit = Robolectric.buildActivity(MyProfitActivity::class.java, intent).setup().get()
        // rounded down to cents
        assertEquals("12580.50", profit.findViewById<TextView>(R.id.tvPrice).text.toString())
        // The account has five bills. A click on row 0, a withdrawal, and a click on row 2, a
        // commission, lead to different screens.
        TestEnv.waitUntil { rows(profit).childCount == 5 }
        val withdrawal = rows(profit).getChildAt(0)
        assertEquals("提现申请", text(withdrawal, R.id.tvBillName))
        assertEquals("-52219.50", text(withdrawal, R.id.tvPrice))
        val commission = rows(profit).getChildAt(2)
        assertEquals("吴女士购房签约", text(commission, R.id.tvBillName))
        // A commission row shows its amount and, on a second line, the cash bonus tied to the same
        // report.
        assertEquals("+36000.00\n现金奖 +3000.00", text(commission, R.id.tvPrice))

        // A commission opens the report it came from, r4, while a withdrawal opens its withdrawal
        // detail.
        commission.performClick()
        val report = next(profit)
        assertEquals(BaobeiDetailActivity::class.java.name, report.component!!.className)
        assertEquals("r4", report.getStringExtra("id"))
        withdrawal.performClick()
        val detail = Robolectric.buildActivity(WithdrawalDetailActivity::class.java, next(profit)).setup().get()
        // The status loads asynchronously. An approved withdrawal shows its reason line, whereas
        // the pending one in the return test hides it.
        TestEnv.waitUntil { text(detail.window.decorView, R.id.tvStatus) == "审核通过" }
        assertEquals("￥ 52219.50", text(detail.window.decorView, R.id.tvPrice))
        assertEquals("已打款至尾号6789的银行卡", text(detail.window.decorView, R.id.tvReason))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tvReason).visibility)

        profit.findViewById<TitleView>(R.id.titleView).btnBack.performClick()
        assertTrue(profit.isFinishing)
    }

    @Test
    fun billTypeFilterAndLoadMore() {
        // Adds 25 bills of 100 each to the server data. Together with the account's 5, that makes
        // 30, read 20 per page: page 1 gives 20 and page 2 the last 10.
        val bills = TestEnv.server.state().getAsJsonArray("bills")
        for (i in 10..34) {
            val b = JsonObject()
            b.addProperty("userId", "u1"); b.addProperty("objType", "1"); b.addProperty("objId", "r1")
            b.addProperty("money", 100); b.addProperty("createTime", "2025-01-01 10:00:$i")
            bills.add(b)
        }
        val profit = profit()
        val refresh = profit.findViewById<SmartRefreshLayout>(R.id.refresh)
        TestEnv.waitUntil { rows(profit).adapter!!.itemCount == 20 }
        // Loading page 2 offline fails with the no-network toast. The page number must not move
        // on, or the retry below would ask for page 3 and skip rows.
        TestEnv.offline { TestEnv.pullUp(rows(profit), refresh); assertEquals("网络不可用，请检查网络", TestEnv.toast()) }
        // Lets the refresh layout settle back to idle, so the next pull-up starts a new load.
        await { refresh.state == RefreshState.None }
        TestEnv.pullUp(rows(profit), refresh)  // asks again for the page that failed
        TestEnv.waitUntil { rows(profit).adapter!!.itemCount == 30 }
        // all 30 are in: no third page is asked for
        TestEnv.pullUp(rows(profit), refresh)
        // Page 2 returned 10 rows, fewer than a page of 20, so the third pull-up leaves pageNum at
        // 2.
        assertEquals(2, profit.field<Int>("pageNum"))

        val type = profit.findViewById<TextView>(R.id.tvType)
        // rlType opens a popup of bill types. tvPay picks expense, which reloads the list down to
        // one bill and closes the popup.
        profit.findViewById<View>(R.id.rlType).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tvPay).performClick()
        TestEnv.waitUntil { rows(profit).adapter!!.itemCount == 1 }
        assertEquals("支出", type.text.toString())
        assertFalse(popup.isShowing)
        profit.findViewById<View>(R.id.rlType).performClick()
        // tvSheng picks income, which brings back a full first page of 20.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvSheng).performClick()
        TestEnv.waitUntil { rows(profit).adapter!!.itemCount == 20 }
        assertEquals("收入", type.text.toString())
    }

    @Test
    fun withdrawalUpdatesBalanceAndBillsOnReturn() {
        val profit = profit()
        profit.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        // an undrawn layout starts its refresh after a delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestEnv.waitUntil { profit.findViewById<TextView>(R.id.tvPrice).text.toString() == "12580.50" }
        // Withdrawal is started for a result, so the result code it returns can trigger a reload
        // of this page.
        profit.findViewById<View>(R.id.tvWithdrawal).performClick()
        val launched = shadowOf(profit).nextStartedActivityForResult
        assertEquals(WithdrawalActivity::class.java.name, launched.intent.component!!.className)

        val w = Robolectric.buildActivity(WithdrawalActivity::class.java, launched.intent).setup().get()
        // The form takes the balance from the user already loaded and shows it with two decimals.
        assertEquals("可提现总金额: ￥12580.50", w.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
        // The amount is typed with one decimal and is listed later as 100.50.
        w.findViewById<EditText>(R.id.editPrice).setText("100.5")
        w.findViewById<EditText>(R.id.editBankNo).setText("6222020000001234")
        w.findViewById<EditText>(R.id.editBankName).setText("中国银行")
        w.findViewById<EditText>(R.id.editUserName).setText("张伟")
        w.findViewById<EditText>(R.id.editTel).setText("13800000001")
        w.findViewById<View>(R.id.tvSubmit).performClick()
        // A successful submit toasts, sets RESULT_OK and finishes. The server balance drops by the
        // amount: 12580.50 − 100.50 = 12480.00.
        TestEnv.waitUntil { w.isFinishing }
        assertEquals("申请成功，请等待审核", TestEnv.toast())
        assertEquals(Activity.RESULT_OK, shadowOf(w).resultCode)
        assertEquals("12480.00", TestEnv.server.user("13800000001").get("balance").asBigDecimal.toPlainString())

        // Robolectric does not deliver results by itself. Handing RESULT_OK back makes the page
        // reload its balance and bills, and the new withdrawal becomes the sixth bill and the top
        // row.
        shadowOf(profit).receiveResult(launched.intent, Activity.RESULT_OK, null)
        TestEnv.waitUntil { profit.findViewById<TextView>(R.id.tvPrice).text.toString() == "12480.00" && rows(profit).adapter!!.itemCount == 6 }
        val row = rows(profit).getChildAt(0)
        assertEquals("-100.50", text(row, R.id.tvPrice))
        row.performClick()
        val detail = Robolectric.buildActivity(WithdrawalDetailActivity::class.java, next(profit)).setup().get()
        // A new withdrawal is pending, and a pending one hides its reason line.
        TestEnv.waitUntil { text(detail.window.decorView, R.id.tvStatus) == "审核中" }
        assertEquals("中国银行", text(detail.window.decorView, R.id.tvBankName))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvReason).visibility)
    }

    @Test
    fun withdrawalChecksAmountThenBankFields() {
        // The balance comes from the user object set here, so the form's checks run without
        // loading the profile.
        MyApp.instance.userBean = UserBean().apply { balance = BigDecimal("12580.509") }
        val w = Robolectric.buildActivity(WithdrawalActivity::class.java).setup().get()
        val price = w.findViewById<EditText>(R.id.editPrice)
        // tvAll fills in the whole balance cut to cents: 12580.509 becomes 12580.50.
        w.findViewById<View>(R.id.tvAll).performClick()
        assertEquals("12580.50", price.text.toString())
        // The amount is checked first and submission stops at the first failure. Empty input or a
        // lone dot counts as not filled, amounts below 1 or above the balance are refused, and
        // only a valid amount of 1 reaches the bank card check.
        for ((amount, refusal) in listOf(
            "" to "请填写提现金额", "." to "请填写提现金额", "0.99" to "提现金额不能小于1",
            "12580.51" to "提现金额不能大于余额", "1" to "请输入银行卡号"
        )) {
            price.setText(amount)
            w.findViewById<View>(R.id.tvSubmit).performClick()
            assertEquals(refusal, TestEnv.toast())
        }
        // Once a card number is given, the next empty field, the bank name, is reported.
        w.findViewById<EditText>(R.id.editBankNo).setText("6222020000001234")
        w.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("请输入开户行", TestEnv.toast())
        assertFalse(w.isFinishing)
        // The server still holds only its one seeded withdrawal, so no refused submit sent a
        // request.
        assertEquals(1, TestEnv.server.state().getAsJsonArray("withdrawals").size())

        // no balance known: an amount is refused, not a crash
        MyApp.instance.userBean = null
        // Without a user the balance is unknown, and any amount is refused as being over the
        // balance.
        val unknown = Robolectric.buildActivity(WithdrawalActivity::class.java).setup().get()
        unknown.findViewById<EditText>(R.id.editPrice).setText("5")
        unknown.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("提现金额不能大于余额", TestEnv.toast())
    }
}
