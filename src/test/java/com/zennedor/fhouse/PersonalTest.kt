/*
 * Robolectric tests for the personal tab and the screens it opens. They cover the logged-in and
 * logged-out entries, profile editing with an OSS avatar upload, the certification form and its
 * server states, the password gate on profit, and setting the security password with an SMS code.
 * Before each test the fake server is reset, and each test logs in itself when it needs to. The
 * second test account has no security password, and the first has an approved certification.
 * Helpers open the tab, answer the gallery picker as the gallery would, wait for the OSS client
 * and confirm dialogs.
 */
package com.zennedor.fhouse

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zennedor.baselib.utils.OssUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.fhouse.activity.LoginActivity
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.person.FeedbackActivity
import com.zennedor.fhouse.activity.person.HouseTipsActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.activity.person.MyExtendActivity
import com.zennedor.fhouse.activity.person.MyProfitActivity
import com.zennedor.fhouse.activity.person.PwdChangeActivity
import com.zennedor.fhouse.activity.person.SafeCenterActivity
import com.zennedor.fhouse.activity.person.UserInfoActivity
import com.zennedor.fhouse.bean.UserBean
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonalTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Reading TestEnv.server first makes sure the fake server exists before reset.
        TestEnv.server
        TestEnv.reset()
    }

    /**
     * The tab fragment is added asynchronously, so the helper waits until "tab4" has a view. The
     * controller is returned so tests can pause and resume the activity.
     */
    private fun openPersonal(): Pair<ActivityController<MainActivity>, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<LinearLayout>(R.id.linTab).getChildAt(4).performClick()
        TestEnv.waitUntil { main.get().supportFragmentManager.findFragmentByTag("tab4")?.view != null }
        return main to main.get().supportFragmentManager.findFragmentByTag("tab4")!!
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** The model Glide was last asked to show in the view. */
    private fun shown(view: View) = view.getTag(R.id.glide_custom_view_target_tag).toString()

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which makes
     * the !! fail.
     */
    private fun entry(personal: Fragment, list: Int, position: Int): View =
        personal.requireView().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    /** Grants the gallery permissions, taps the view and completes the picker with a picture file as the gallery would. */
    private fun pick(activity: Activity, id: Int): File {
        shadowOf(app).grantPermissions(*PermissionUtils.cameraPermission)
        activity.findViewById<View>(id).performClick()
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The file name and last byte come from the view id, so each picked view gets distinct
        // content.
        val file = File(app.cacheDir, "picked$id.png").apply { writeBytes(byteArrayOf(1, 2, 3, id.toByte())) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = file.path; compressPath = file.path }))
        return file
    }

    /** Waits for the OSS client (set up from the STS answer) before an upload. */
    private fun waitForOss() {
        // Reads OssUtils' private oss field by reflection. An upload started before it is set
        // would have no client.
        val field = OssUtils::class.java.getDeclaredField("oss").apply { isAccessible = true }
        TestEnv.waitUntil { field.get(OssUtils.get()) != null }
    }

    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete).performClick()

    @Test
    fun personalCentreLoggedInShowsUserAndOpensEveryEntry() {
        TestEnv.loginAs("13800000001")
        val (main, personal) = openPersonal()
        // The nickname arrives from the server. The logout button is visible only while logged in.
        TestEnv.waitUntil { personal.text(R.id.tvNickname) == "张经纪" }
        assertEquals(View.VISIBLE, personal.requireView().findViewById<View>(R.id.tvLogout).visibility)
        assertTrue(shown(personal.requireView().findViewById(R.id.imgHead)).contains("/img/avatar_u1.png"))

        // Pairs each entry with the activity it must start. rvTop position 1 is left out because
        // it opens a password dialog rather than an activity.
        val screens = listOf(
            entry(personal, R.id.rvTop, 0) to MyCertificationActivity::class.java,
            entry(personal, R.id.rvTop, 2) to SafeCenterActivity::class.java,
            entry(personal, R.id.rvBottom, 0) to MyExtendActivity::class.java,
            entry(personal, R.id.rvBottom, 1) to FeedbackActivity::class.java,
            entry(personal, R.id.rvBottom, 2) to WebActivity::class.java,
            entry(personal, R.id.rvBottom, 3) to HouseTipsActivity::class.java,
            entry(personal, R.id.rvBottom, 4) to WebActivity::class.java,
            personal.requireView().findViewById<View>(R.id.clUser) to UserInfoActivity::class.java)
        // nextStartedActivity removes each intent as it is read, so each click is matched to its
        // own intent.
        val started = screens.map { (view, _) -> view.performClick(); shadowOf(main.get()).nextStartedActivity }
        assertEquals(screens.map { it.second.name }, started.map { it.component!!.className })
        // The two web entries are told apart by their type extra, 7 and 2.
        assertEquals(listOf(7, 2), listOf(started[4], started[6]).map { it.getIntExtra("type", -1) })
        entry(personal, R.id.rvTop, 1).performClick()
        // The profit entry opens a dialog with a password field.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.editPwd) != null)
    }

    @Test
    fun personalCentreLoggedOutAsksToLogInForGatedEntries() {
        val (main, personal) = openPersonal()
        val view = personal.requireView()
        assertEquals("登录/注册", personal.text(R.id.tvNickname))
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvLogout).visibility)
        // While logged out, Glide's model is the default avatar resource.
        assertTrue(shown(view.findViewById(R.id.imgHead)).contains("model=${R.drawable.icon_mrtx},"))

        // Each of these entries must ask for login instead of starting anything.
        val gated = listOf(entry(personal, R.id.rvTop, 0), entry(personal, R.id.rvTop, 1), entry(personal, R.id.rvTop, 2),
            entry(personal, R.id.rvBottom, 0), entry(personal, R.id.rvBottom, 1), view.findViewById(R.id.clUser), view.findViewById(R.id.linQR))
        for (entry in gated) {
            entry.performClick()
            assertEquals("当前未登录，立即登录?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent).text)
            assertNull(shadowOf(main.get()).nextStartedActivity)
            // Dismissing the dialog keeps the next loop step from reading a stale one.
            ShadowDialog.getLatestDialog().dismiss()
        }
        // House tips open without a login.
        entry(personal, R.id.rvBottom, 3).performClick()
        assertEquals(HouseTipsActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
        entry(personal, R.id.rvTop, 0).performClick()
        // Confirming the login prompt starts the login screen.
        confirmDialog()
        assertEquals(LoginActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun editProfileUploadsAvatarThroughOssAndSavesItWithTheNickname() {
        TestEnv.loginAs("13800000001")
        val (main, personal) = openPersonal()
        TestEnv.waitUntil { personal.text(R.id.tvNickname) == "张经纪" }
        personal.requireView().findViewById<View>(R.id.clUser).performClick()
        val form = Robolectric.buildActivity(UserInfoActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        val nickname = form.findViewById<EditText>(R.id.editNickname)
        assertEquals("张经纪", nickname.text.toString())
        // A nickname of a single space is rejected.
        nickname.setText(" ")
        form.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("请输入昵称", TestEnv.toast())

        // Submitting uploads the avatar, so the OSS client must be ready before the pick.
        waitForOss()
        val file = pick(form, R.id.imgHead)
        nickname.setText("张大经纪")
        form.findViewById<View>(R.id.tvSubmit).performClick()
        TestEnv.waitUntil { form.isFinishing }
        val user = TestEnv.server.user("13800000001")
        val url = user["headImg"].asString
        assertEquals("张大经纪", user["nickname"].asString)
        assertTrue(url, url.startsWith(TestEnv.server.hostUrl()))
        // The key after the bucket path must hold exactly the picked file's bytes.
        assertArrayEquals(file.readBytes(), TestEnv.server.uploaded(url.substringAfter("/example-bucket/")))

        // Pausing and resuming the main activity stands for coming back to the tab, which shows
        // the saved nickname and avatar.
        main.pause().resume()  // back on 我的
        TestEnv.waitUntil { personal.text(R.id.tvNickname) == "张大经纪" }
        assertTrue(shown(personal.requireView().findViewById(R.id.imgHead)).contains(url))
    }

    @Test
    fun certificationChecksUploadsCardAndShowsUnderReview() {
        TestEnv.loginAs("13800000002")
        val form = Robolectric.buildActivity(MyCertificationActivity::class.java).setup().get()
        val submit = form.findViewById<View>(R.id.tvSubmit)
        // Each pair fills name and phone, submits, and collects the toast. The cases are: empty
        // name, empty phone, a 7-digit phone, and a valid form with no card image.
        val messages = listOf("" to "", "李四" to "", "李四" to "1380000", "李四" to "13800000002").map { (name, phone) ->
            form.findViewById<EditText>(R.id.editName).setText(name)
            form.findViewById<EditText>(R.id.editNum).setText(phone)
            submit.performClick()
            TestEnv.toast()
        }
        assertEquals(listOf("请输入姓名", "请输入手机号", "请输入正确的手机号", "名片或工牌任传其一"), messages)

        waitForOss()
        val file = pick(form, R.id.imgWorkCard)
        submit.performClick()
        // A submitted form shows under review, is locked, and hides its submit button.
        TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvStatus).text == "审核中" }
        assertFalse(form.findViewById<View>(R.id.editName).isEnabled)
        assertEquals(View.GONE, submit.visibility)
        val auth = TestEnv.server.user("13800000002")["auth"].asJsonObject
        // card stays empty because only the work card was picked.
        assertEquals(listOf("李四", "13800000002", ""), listOf("name", "phone", "card").map { auth[it].asString })
        assertArrayEquals(file.readBytes(), TestEnv.server.uploaded(auth["workCard"].asString.substringAfter("/example-bucket/")))
    }

    @Test
    fun certificationShowsTheServerState() {
        TestEnv.loginAs("13800000001")
        var form = Robolectric.buildActivity(MyCertificationActivity::class.java).setup().get()
        // The first account's certification starts out approved, so the form is read-only.
        TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvStatus).text == "审核通过" }
        assertEquals("张伟", form.findViewById<EditText>(R.id.editName).text.toString())
        assertFalse(form.findViewById<View>(R.id.editName).isEnabled)
        assertEquals(View.GONE, form.findViewById<View>(R.id.tvSubmit).visibility)

        val auth = TestEnv.server.user("13800000001")["auth"].asJsonObject
        // Setting state 2 with a description in the server state makes a new form show the
        // failure, with the reason on a second line. The form is then editable again.
        auth.addProperty("state", 2)
        auth.addProperty("description", "名片不清晰")
        form = Robolectric.buildActivity(MyCertificationActivity::class.java).setup().get()
        TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvStatus).text == "审核失败\n名片不清晰" }
        assertTrue(form.findViewById<View>(R.id.editName).isEnabled)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.tvSubmit).visibility)

        // The contact details load separately, so the test waits for both views before clicking.
        TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvTel).text.isNotEmpty() }
        TestEnv.waitUntil { form.findViewById<TextView>(R.id.tvWxCopy).text.startsWith("fhouse_kefu") }
        form.findViewById<View>(R.id.tvWxCopy).performClick()
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)
        // Only the id is copied, even though the view text merely starts with it.
        assertEquals("fhouse_kefu", clipboard.primaryClip!!.getItemAt(0).text)
        // The call permission lets the dial go ahead once the dialog is confirmed.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        form.findViewById<View>(R.id.tvTel).performClick()
        confirmDialog()
        // The started intent carries the service number as a tel: URI.
        assertEquals("tel:028-86001234", shadowOf(app).nextStartedActivity.dataString)
    }

    /** Taps 我的收益 and answers the password dialog. */
    private fun askProfit(personal: Fragment, answer: Int, pwd: String = "") {
        // The profit entry is rvTop position 1.
        entry(personal, R.id.rvTop, 1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editPwd).setText(pwd)
        dialog.findViewById<View>(answer).performClick()
    }

    @Test
    fun profitIsGatedByTheSecurityPassword() {
        TestEnv.loginAs("13800000001")
        val (main, personal) = openPersonal()
        TestEnv.waitUntil { personal.text(R.id.tvNickname) == "张经纪" }
        askProfit(personal, R.id.tvSure, "000000")
        assertEquals("密码错误", TestEnv.toast())
        askProfit(personal, R.id.tvSure, "123456")
        // Password checking goes through the server, so the test waits for the started activity.
        TestEnv.waitUntil { shadowOf(main.get()).peekNextStartedActivity() != null }
        assertEquals(MyProfitActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
        // Changing the password from the dialog opens the password screen with type 0.
        askProfit(personal, R.id.tvChangePwd)
        assertEquals(0, shadowOf(main.get()).nextStartedActivity.getIntExtra("type", -1))

        TestEnv.loginAs("13800000002")  // no password set yet
        askProfit(personal, R.id.tvSure, "111111")
        assertEquals("请先设置密码", TestEnv.toast())
        // For an account without a password, the dialog's set button opens the screen with type 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSetPwd).performClick()
        val next = shadowOf(main.get()).nextStartedActivity
        assertEquals(PwdChangeActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("type", -1))
    }

    @Test
    fun setPasswordFromAccountSecurityNeedsSmsCodeAndTwoEqualPasswords() {
        TestEnv.loginAs("13800000002")
        // Setting userBean directly lets the form prefill the phone without waiting for a load.
        MyApp.instance.userBean = UserBean().apply { account = "13800000002" }
        val safe = Robolectric.buildActivity(SafeCenterActivity::class.java).setup().get()
        safe.findViewById<View>(R.id.linPwdChange).performClick()
        val change = Robolectric.buildActivity(PwdChangeActivity::class.java, shadowOf(safe).nextStartedActivity).setup().get()
        // Both entries open the same activity, and the title follows which entry was used.
        assertEquals("修改密码", change.findViewById<TextView>(R.id.tvTitle).text)
        safe.findViewById<View>(R.id.linPwdSet).performClick()
        val form = Robolectric.buildActivity(PwdChangeActivity::class.java, shadowOf(safe).nextStartedActivity).setup().get()
        assertEquals("设置密码", form.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("13800000002", form.findViewById<EditText>(R.id.editTel).text.toString())

        // Requesting a code makes the server record one for the phone.
        form.findViewById<View>(R.id.tvGetCode).performClick()
        TestEnv.waitUntil { TestEnv.server.lastCode("13800000002") != null }
        val fields = listOf(R.id.editCode, R.id.editPwd, R.id.editPwd2).map { form.findViewById<EditText>(it) }
        // The three cases are: empty code, mismatched passwords, and a wrong code. An empty code
        // or mismatched passwords are caught before sending, and the wrong code is rejected by the
        // server.
        val messages = listOf(listOf("", "654321", "654321"), listOf("000000", "654321", "654320"), listOf("000000", "654321", "654321"))
            .map { values ->
                fields.zip(values).forEach { (field, value) -> field.setText(value) }
                form.findViewById<View>(R.id.tvSubmit).performClick()
                TestEnv.toast()
            }
        assertEquals(listOf("请输入验证码", "两次输入密码不一致", "验证码错误"), messages)
        // With the recorded code, the server accepts the new password and the form closes.
        fields[0].setText(TestEnv.server.lastCode("13800000002"))
        form.findViewById<View>(R.id.tvSubmit).performClick()
        TestEnv.waitUntil { form.isFinishing }
        assertEquals("654321", TestEnv.server.user("13800000002")["securityPassword"].asString)
    }
}
