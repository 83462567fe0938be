package com.zennedor.fhouse

import android.os.Looper
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.http.IHttpUrl
import com.zennedor.baselib.utils.SharePreUser
import com.zennedor.standin.StandInServer
import org.robolectric.Shadows.shadowOf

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
        com.blankj.utilcode.util.Utils.init(MyApp.instance)
        com.zennedor.baselib.utils.ActivityManager.delAllActivity()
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
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** The text of the latest toast (blankj's ToastUtils shows it in its own view), or null. */
    fun toast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.let {
        (it as? android.widget.TextView ?: it.findViewById(android.R.id.message))?.text?.toString()
    }
}
