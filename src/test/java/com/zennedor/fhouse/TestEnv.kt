package com.zennedor.fhouse

import android.os.Looper
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.http.IHttpUrl
import com.zennedor.baselib.utils.SharePreUser
import com.blankj.utilcode.util.Utils
import com.zennedor.standin.StandInServer
import org.robolectric.Shadows.shadowOf

/** Test helpers: the stand-in server the app talks to, and waiting for its answers. */
object TestEnv {

    /** Started once per JVM; the app's base URL points at it before the first request. */
    val server: StandInServer by lazy {
        StandInServer.start().also { IHttpUrl.BASE_URL = it.baseUrl() }
    }

    /** Fresh seed data on the server and no stored user in the app. */
    fun reset() {
        server.reset()
        SharePreUser.clearAll()
        MyApp.instance.userBean = null
        // blankj's Utils keeps the first test's Application; its intents, top activity and toasts go to this one.
        Utils.init(MyApp.instance)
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
}
