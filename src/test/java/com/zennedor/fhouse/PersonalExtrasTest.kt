/*
 * Robolectric tests for the personal-centre extras: the referral list with avatars and paging,
 * feedback with picked images, house tips with paging and the tip page, and the QR share popup.
 * Before each test the shared fake server is reset and one account is logged in. Some tests add
 * rows straight into the server's JSON state before an activity starts. Tests act through view
 * clicks and then poll with TestEnv.waitUntil, because network and image work finish later. Both
 * paging tests check that a page which failed while offline is asked for again on the next
 * pull-up.
 */
package com.zennedor.fhouse

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.makeramen.roundedimageview.RoundedDrawable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.person.FeedbackActivity
import com.zennedor.fhouse.activity.person.HouseTipsActivity
import com.zennedor.fhouse.activity.person.MyExtendActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The 1000dp-tall screen lets lists attach enough rows for the childCount and getChildAt checks,
 * for example getChildAt(5) in the six-slot image grid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class PersonalExtrasTest {

    @Before
    fun setUp() {
        // Reading TestEnv.server first makes sure the fake server exists before reset and login
        // act on it.
        TestEnv.server
        TestEnv.reset()
        // The QR test expects id u1 from this login, and the added referrals use parentId u1.
        TestEnv.loginAs("13800000001")
    }

    private fun list(a: Activity): RecyclerView = a.findViewById(R.id.rvList)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Reads the resource id that the row's avatar bitmap was decoded from, through the Robolectric
     * bitmap shadow. The cast expects the view to hold a RoundedDrawable. A loaded server avatar
     * gives an id different from the default icon's.
     */
    private fun avatarRes(row: View) =
        shadowOf((row.findViewById<ImageView>(R.id.ivIcon).drawable as RoundedDrawable).sourceBitmap).createdFromResId

    @Test
    fun referralsShowAvatarNicknameAccountAndPage() {
        // Adds 20 referrals of u1 so the list spans two pages. The first load shows 20 rows and
        // the final count is 22, so the server's own data must add two more referrals of u1.
        val users = TestEnv.server.state().getAsJsonArray("users")
        for (i in 10..29) {
            val u = JsonObject()
            u.addProperty("id", "x$i"); u.addProperty("account", "139000000$i"); u.addProperty("nickname", "推广$i")
            // Seconds taken from i give each added user a distinct creation time.
            u.addProperty("headImg", ""); u.addProperty("parentId", "u1"); u.addProperty("createTime", "2024-01-01 10:00:$i")
            users.add(u)
        }
        val extend = Robolectric.buildActivity(MyExtendActivity::class.java).setup().get()
        // The adapter count can change before layout, so the test also waits for an attached row
        // before reading children.
        TestEnv.waitUntil { list(extend).adapter!!.itemCount == 20 && list(extend).childCount > 0 }
        val first = list(extend).getChildAt(0)
        // The first rows are referrals from the server's own data, not the added ones. tvTgm shows
        // the referral's account.
        assertEquals("王女士", text(first, R.id.tvNickname))
        assertEquals("13800000003", text(first, R.id.tvTgm))
        assertEquals("李先生", text(list(extend).getChildAt(1), R.id.tvNickname))
        // the avatar from the server; no avatar keeps the default one
        TestEnv.waitUntil { avatarRes(first) != R.drawable.icon_mrtx_2 }
        assertEquals(R.drawable.icon_mrtx_2, avatarRes(list(extend).getChildAt(1)))
        // While offline the pull-up fails and only the network toast appears.
        TestEnv.offline { TestEnv.pullUp(list(extend), extend.findViewById<SmartRefreshLayout>(R.id.refresh)); assertEquals("网络不可用，请检查网络", TestEnv.toast()) }
        // The next pull-up is made only after the refresh layout is back to its idle state.
        await { extend.findViewById<SmartRefreshLayout>(R.id.refresh).state == RefreshState.None }
        TestEnv.pullUp(list(extend), extend.findViewById<SmartRefreshLayout>(R.id.refresh))  // asks again for the page that failed
        // The first page holds 20 rows and the repeated second page adds 2, giving 22.
        TestEnv.waitUntil { list(extend).adapter!!.itemCount == 22 }
    }

    /** Opens 意见反馈's picker from its add slot and answers it with n files, as the gallery would. */
    private fun pick(feedback: FeedbackActivity, n: Int): List<File> {
        // While fewer than six images are shown, the last child of the grid is the add slot.
        val grid = feedback.findViewById<RecyclerView>(R.id.rvImg)
        grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.linImg).performClick()
        val picker = shadowOf(feedback).nextStartedActivity
        assertEquals(PictureSelectorActivity::class.java.name, picker.component!!.className)
        // The picker is limited to six images in total.
        assertEquals(6, PictureSelectionConfig.getInstance().maxSelectNum)
        // Each file has its own length (100 + i) and byte value i, so an upload can be matched
        // back to its file.
        val files = (1..n).map { i -> File(feedback.cacheDir, "pick$i.jpg").apply { writeBytes(ByteArray(100 + i) { i.toByte() }) } }
        // Answers the picker through its static listener, with compressPath equal to path, as a
        // compressed result.
        PictureSelectionConfig.listener.onResult(files.map { f -> LocalMedia().apply { path = f.path; isCompressed = true; compressPath = f.path } })
        // Expected items are the images plus one add slot, capped at six. For example, n=2 gives 3
        // items and n=6 gives 6 items.
        TestEnv.waitUntil { grid.adapter!!.itemCount == minOf(n + 1, 6) && grid.childCount == grid.adapter!!.itemCount }
        return files
    }

    @Test
    fun feedbackUploadsItsImagesThenSaves() {
        // Granting the camera permission set lets the picker start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.cameraPermission)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val grid = feedback.findViewById<RecyclerView>(R.id.rvImg)
        // Before any pick, only the add slot is shown.
        assertEquals(1, grid.childCount)
        val files = pick(feedback, 6)
        // six images leave no add slot; removing one brings it back
        assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById<View>(R.id.imgClose).visibility)
        grid.getChildAt(0).findViewById<View>(R.id.imgClose).performClick()
        // Removing one image leaves five images plus the add slot back at the end. The count stays
        // 6, but child 5's close button is now invisible.
        TestEnv.waitUntil { grid.adapter!!.itemCount == 6 && grid.getChildAt(5).findViewById<View>(R.id.imgClose).visibility == View.INVISIBLE }

        // Whitespace-only text is rejected the same as empty text.
        feedback.findViewById<EditText>(R.id.editDesc).setText("  ")
        feedback.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("请填写反馈内容", TestEnv.toast())
        feedback.findViewById<EditText>(R.id.editDesc).setText("列表加载慢")
        feedback.findViewById<View>(R.id.tvSubmit).performClick()
        // The activity finishes only after its images are uploaded and the feedback is saved.
        TestEnv.waitUntil { feedback.isFinishing }
        val saved = TestEnv.server.state().getAsJsonArray("feedbacks")[0].asJsonObject
        assertEquals("列表加载慢", saved.get("content").asString)
        // imgs holds comma-joined URLs. Removing the host and bucket prefix leaves the storage
        // keys.
        val keys = saved.get("imgs").asString.split(",").map { it.removePrefix(TestEnv.server.hostUrl() + "example-bucket/") }
        // The stored files must be pick2..pick6 in that order, because the first picked image was
        // removed.
        assertEquals(files.drop(1).map { it.readBytes().toList() }, keys.map { TestEnv.server.uploaded(it)!!.toList() })
    }

    @Test
    fun houseTipsPageAndOpenTheirPage() {
        // Adds 20 tips. The final count of 24 means the server's own data holds 4 more tips.
        val tips = TestEnv.server.state().getAsJsonArray("tips")
        for (i in 10..29) {
            val t = JsonObject()
            t.addProperty("id", "x$i"); t.addProperty("title", "贴士$i"); t.addProperty("content", "<p>内容$i</p>")
            t.addProperty("createTime", "2024-01-01 10:00:$i")
            tips.add(t)
        }
        val page = Robolectric.buildActivity(HouseTipsActivity::class.java).setup().get()
        TestEnv.waitUntil { list(page).adapter!!.itemCount == 20 && list(page).childCount > 0 }
        TestEnv.offline { TestEnv.pullUp(list(page), page.findViewById<SmartRefreshLayout>(R.id.refresh)); assertEquals("网络不可用，请检查网络", TestEnv.toast()) }
        await { page.findViewById<SmartRefreshLayout>(R.id.refresh).state == RefreshState.None }
        TestEnv.pullUp(list(page), page.findViewById<SmartRefreshLayout>(R.id.refresh))  // asks again for the page that failed
        TestEnv.waitUntil { list(page).adapter!!.itemCount == 24 }

        // After the pull-ups the top row may be detached, so the list is scrolled back to position
        // 0 first.
        list(page).scrollToPosition(0)
        TestEnv.waitUntil { list(page).findViewHolderForAdapterPosition(0) != null }
        val first = list(page).findViewHolderForAdapterPosition(0)!!.itemView
        // The first row is a tip from the server's own data, not an added one.
        assertEquals("新房交付验收要点", text(first, R.id.tvContent))
        first.performClick()
        // Starts the web page from the exact intent the tips list launched.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("新房交付验收要点", web.findViewById<TitleView>(R.id.titleView).tvTitle.text.toString())
        // The tip body reaches the WebView through loadDataWithBaseURL. The check only needs the
        // shown HTML to contain the text.
        val shown = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(shown.contains("检查门窗、水电、墙面与防水"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Glide may scale the code to the view: only real drawing keeps its pixels
    fun myQrCodePopupShowsTheShareLinkSavesAndCloses() {
        // The write permission lets the long-press save go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 4 is the personal tab, the same one PersonalTest opens as "tab4".
        main.findViewById<LinearLayout>(R.id.linTab).getChildAt(4).performClick()
        // The QR content depends on the loaded user, so the test waits for userBean first.
        TestEnv.waitUntil { MyApp.instance.userBean != null }
        main.findViewById<View>(R.id.linQR).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val img = popup.contentView.findViewById<ImageView>(R.id.imgQR)
        TestEnv.waitUntil { img.drawable is BitmapDrawable }
        val qr = (img.drawable as BitmapDrawable).bitmap
        // Copies the pixels and decodes them with ZXing, binarizing the RGB luminance.
        val px = IntArray(qr.width * qr.height)
        qr.getPixels(px, 0, qr.width, 0, 0, qr.width, qr.height)
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))).text
        // The link carries the user's id, the URL-encoded server avatar URL and the URL-encoded
        // nickname.
        assertEquals("https://share.example/house/h5/index.html#/?id=u1&headImg=${Uri.encode(TestEnv.server.hostUrl() + "img/avatar_u1.png")}&name=%E5%BC%A0%E7%BB%8F%E7%BA%AA", link)
        // the logo is drawn over the middle of the code
        assertTrue(qr.getPixel(qr.width / 2, qr.height / 2) !in listOf(Color.BLACK, Color.WHITE))

        // long press saves it to the gallery
        img.performLongClick()
        // Idling for a second lets the save and the popup's dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val c = main.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.IS_PENDING), null, null, null)!!
        // Saving also closes the popup.
        assertFalse(popup.isShowing)
        c.moveToFirst()
        // Exactly one image must exist in the media store.
        assertEquals(1, c.count)
        assertTrue(c.getString(1).startsWith("分享码"))
        assertEquals("Pictures/fdx", c.getString(2))
        // IS_PENDING of 0 means the entry was completed and is visible.
        assertEquals(0, c.getInt(3))
        val jpeg = main.contentResolver.openInputStream(ContentUris.withAppendedId(images, c.getLong(0)))!!.readBytes()
        // Every JPEG file starts with the bytes FF D8.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))

        // Opens the popup again to check its close button separately from saving.
        main.findViewById<View>(R.id.linQR).performClick()
        val again = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(again.isShowing)
        again.contentView.findViewById<View>(R.id.imgClose).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(again.isShowing)
    }
}
