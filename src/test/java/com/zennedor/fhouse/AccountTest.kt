/*
 * Robolectric tests of the account flow, run against TestEnv's server. They cover the login form's
 * checks, the code countdown, the agreement pages, where agents and plain users land after login,
 * the push alias and tags, the stored token, a 401 answer and logout. Server answers arrive
 * asynchronously, so each step waits with TestEnv.waitUntil before asserting. started() drains
 * Robolectric's queue of started activities, so each call sees only the starts since the previous
 * call.
 */
package com.zennedor.fhouse

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.utils.SharePreUser
import com.zennedor.fhouse.activity.LoginActivity
import com.zennedor.fhouse.activity.house.BaobeiActivity
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.activity.msg.PlatformActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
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

/** Log in, session expiry, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * In the server's data this phone is an agent whose profile nickname is 张经纪.
     */
    private val agent = "13800000001"
    /**
     * This phone is a plain user, whom login sends to certification.
     */
    private val plain = "13800000002"
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestEnv.server
        TestEnv.reset()
        // This holder is shared between tests, so it is cleared to keep a login screen from an
        // earlier test out of this one.
        LoginActivity.instance = null
    }

    /**
     * This is "" when no user is logged in, which the tests compare against after a failed login
     * and after logout.
     */
    private fun token() = SharePreUser.getString(Constance.TOKEN.v2)

    /** Screens started since the last call, most recent first. */
    private fun started(): List<String> =
        generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()

    /** Ticks the agreement, asks for a code, types the one the server sent and taps 登录. */
    private fun logIn(login: LoginActivity, phone: String) {
        // The agreement must be ticked first, or 登录 is refused with a toast.
        login.findViewById<View>(R.id.rlCheck).performClick()
        login.findViewById<EditText>(R.id.editTel).setText(phone)
        login.findViewById<View>(R.id.tvGetCode).performClick()
        // The code arrives through an asynchronous request, so the test waits until the server has
        // recorded it.
        TestEnv.waitUntil { TestEnv.server.lastCode(phone) != null }
        login.findViewById<EditText>(R.id.editCode).setText(TestEnv.server.lastCode(phone))
        login.findViewById<View>(R.id.tvLogin).performClick()
    }

    @Test
    fun loginFormChecksAgreementPhoneAndCodeAndShowsServerMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val tel = login.findViewById<EditText>(R.id.editTel)
        val getCode = login.findViewById<TextView>(R.id.tvGetCode)
        val submit = login.findViewById<View>(R.id.tvLogin)
        tel.setText(agent)
        // The agreement check comes before the phone check.
        submit.performClick()
        assertEquals("请阅读并同意协议", TestEnv.toast())
        login.findViewById<View>(R.id.rlCheck).performClick()
        // Ten digits fail the phone check.
        tel.setText("1380000000")
        submit.performClick()
        assertEquals("请输入正确的手机号", TestEnv.toast())
        getCode.performClick()
        // Asking for a code with a bad phone does not start the countdown.
        assertTrue(getCode.isEnabled)
        tel.setText(agent)
        submit.performClick()
        assertEquals("请输入验证码", TestEnv.toast())

        // The code request follows the server timestamp it asked for first; 60 s countdown.
        getCode.performClick()
        TestEnv.waitUntil { TestEnv.server.lastCode(agent) != null }
        assertFalse(getCode.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second into the countdown, the text reads 5 and one more digit, followed by s.
        assertTrue(getCode.text.matches(Regex("5\\ds")))
        // After the full 60 seconds the button is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", getCode.text.toString())
        assertTrue(getCode.isEnabled)

        // This picks a code that is sure to differ from the one the server sent.
        val wrong = if (TestEnv.server.lastCode(agent) == "000000") "111111" else "000000"
        login.findViewById<EditText>(R.id.editCode).setText(wrong)
        submit.performClick()
        TestEnv.waitUntil { TestEnv.toast() == "验证码错误" }
        assertFalse(login.isFinishing)
        // A rejected code leaves the screen open and stores no token.
        assertEquals("", token())
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val label = login.findViewById<TextView>(R.id.tvAgreement)
        val text = label.text as Spanned
        // This clicks every clickable span in the label. Sorting the types means the test does not
        // depend on the order of the spans.
        text.getSpans(0, text.length, ClickableSpan::class.java).forEach { it.onClick(label) }
        val pages = generateSequence { shadowOf(app).nextStartedActivity }.map(Intent::getExtras).toList()
        assertEquals(listOf(3, 4), pages.map { it!!.getInt("type") }.sorted())
    }

    @Test
    fun agentLogsInOverTheMainScreenWithPushAliasAndToken() {
        // The main screen is built first, so the login screen sits above it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(login, agent)
        TestEnv.waitUntil { login.isFinishing }
        assertTrue(token().isNotEmpty())
        assertEquals("u1", JPushInterface.getAlias(app))
        assertEquals(setOf("user"), JPushInterface.getTags(app))
        // Login finishes back onto the existing main screen instead of starting a new one.
        assertFalse(started().contains(MainActivity::class.java.name))
        // After a restart with the stored login, the agent's 报备 on a card opens the form before 我的 is opened.
        MyApp::class.java.getDeclaredField("userBean").apply { isAccessible = true }.set(MyApp.instance, null)
        main.findViewById<RecyclerView>(R.id.rvData).apply { await { (adapter?.itemCount ?: 0) > 0 } }
            .row(0).findViewById<View>(R.id.tvBaoBei).performClick()
        // Only the report form starts, with no login prompt, so the stored login counts as an
        // agent.
        assertEquals(listOf(BaobeiActivity::class.java.name), started())
        // The stored token is sent: 我的 shows the agent's own profile.
        main.findViewById<LinearLayout>(R.id.linTab).getChildAt(4).performClick()
        TestEnv.waitUntil { main.findViewById<TextView>(R.id.tvNickname).text.toString() == "张经纪" }
    }

    @Test
    fun plainUserGoesToCertificationWhoseBackLeadsToMainScreen() {
        // The controller is kept so the login screen can be destroyed before the certification
        // screen is built.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        logIn(login.get(), plain)
        TestEnv.waitUntil { login.get().isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MyCertificationActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("from", 0))
        // Once the login screen is gone, back can only lead to a newly started main screen.
        login.pause().stop().destroy()
        val cert = Robolectric.buildActivity(MyCertificationActivity::class.java, next).setup().get()
        cert.findViewById<TitleView>(R.id.titleView).btnBack.performClick()
        assertTrue(cert.isFinishing)
        assertEquals(listOf(MainActivity::class.java.name), started())
    }

    @Test
    fun expiredSessionClearsUserAndShowsLoginOnce() {
        // The user is logged in before the main screen starts, so its requests carry a token that
        // is about to expire.
        TestEnv.loginAs(agent)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestEnv.server.expireTokens()
        // The 消息 counts and the 我的 profile are asked for together and both answer 401.
        val tabs = main.findViewById<LinearLayout>(R.id.linTab)
        tabs.getChildAt(3).performClick()
        tabs.getChildAt(4).performClick()
        // This waits for both 401 broadcasts and for the cleared token.
        TestEnv.waitUntil { shadowOf(app).broadcastIntents.count { it.action == "action_http_401" } >= 2 && token().isEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Two 401 answers still start the login screen only once.
        assertEquals(listOf(LoginActivity::class.java.name), started())
    }

    @Test
    fun logoutAfterConfirmClosesEveryScreenAndShowsLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(login, agent)
        TestEnv.waitUntil { login.isFinishing }
        // This screen is open only so the test can check that logout closes it as well.
        val other = Robolectric.buildActivity(PlatformActivity::class.java).setup().get()
        main.findViewById<LinearLayout>(R.id.linTab).getChildAt(4).performClick()
        // The logout button is checked only once the profile has loaded.
        TestEnv.waitUntil { main.findViewById<View>(R.id.tvLogout)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.tvLogout).performClick()
        // This drains the starts so far, so the last check sees only what logout started.
        started()
        // This taps 确定 on the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete).performClick()
        assertNull(JPushInterface.getAlias(app))
        assertEquals("", token())
        assertTrue(main.isFinishing && other.isFinishing)
        assertEquals(listOf(LoginActivity::class.java.name), started())
        // The user went with the stored login: a house shows no commission.
        val detail = Robolectric.buildActivity(HouseDetailActivity::class.java, Intent().putExtra("id", "h1")).setup().get()
        await { detail.findViewById<TextView>(R.id.tvHouseName).text.isNotEmpty() }
        assertEquals("佣金 经纪人可见", detail.findViewById<TextView>(R.id.tvCommissionScale).text.toString())
    }
}
