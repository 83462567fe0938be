package com.zennedor.fhouse

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.http.IHttpUrl
import com.zennedor.baselib.utils.ActivityManager
import com.zennedor.baselib.utils.SharePreUser
import com.blankj.utilcode.util.Utils
import com.zennedor.standin.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupSDK
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Test helpers: the stand-in server the app talks to, and waiting for its answers. */
object TestEnv {

    /** Started once per JVM; the app's base URL points at it before the first request. */
    val server: StandInServer by lazy {
        StandInServer.start().also { IHttpUrl.BASE_URL = it.baseUrl() }
    }

    /** Fresh seed data on the server, no stored user and no open screens in the app. */
    fun reset() {
        server.reset()
        SharePreUser.clearAll()
        MyApp.instance.userBean = null
        // Each test has a new Application: blankj's top-activity tracking follows it, and screens
        // of earlier tests leave the app's own activity list.
        Utils.init(MyApp.instance)
        ActivityManager.delAllActivity()
        // BasePopup's provider keeps the first Application it saw; the phone has one for the whole run.
        BasePopupSDK::class.java.getDeclaredField("mApplicationContext").apply { isAccessible = true }.set(null, null)
        BasePopupSDK::class.java.getDeclaredMethod("init", Context::class.java).apply { isAccessible = true }
            .invoke(BasePopupSDK.getInstance(), MyApp.instance)
    }

    /** Logs the phone in on the server and stores its token as LoginActivity does. */
    fun loginAs(phone: String) {
        SharePreUser.saveString(Constance.TOKEN.v2, server.login(phone))
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // A condition that throws (a list or view not there yet) is not met yet.
            val failure = try { if (condition()) return; null } catch (e: RuntimeException) { e }
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms", failure)
            Thread.sleep(20)
        }
    }

    /** The text of the latest toast (blankj's ToastUtils shows it in its own view), then forgets it. */
    fun toast(): String? {
        waitUntil { ShadowToast.getLatestToast() != null }
        val view = ShadowToast.getLatestToast().view
        val text = ShadowToast.getTextOfLatestToast() ?: ((view as? TextView) ?: view?.findViewById(android.R.id.message))?.text
        ShadowToast.reset()
        return text?.toString()
    }

    /** Runs the block with the phone offline: its requests fail as they would with no network. */
    fun offline(block: () -> Unit) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        try { block() } finally { shadowOf(manager).setActiveNetworkInfo(network) }
    }

    /** Scrolls the list to its end and drags it further up, as a finger would to load more. */
    fun pullUp(list: RecyclerView, refresh: View) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val t = SystemClock.uptimeMillis()
        val x = refresh.width / 2f
        val y = refresh.height - 10f
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 50, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 500, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
