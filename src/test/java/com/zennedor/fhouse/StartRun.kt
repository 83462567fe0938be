/*
 * Drives the app from its launcher screen to the main screen under Robolectric, with native
 * graphics on a 360x720dp xhdpi device, and saves a PNG of each screen. Time passes only on the
 * paused main looper, so the welcome screen's timers fire without real waiting. The main screen is
 * built from the intent the welcome screen started.
 */
package com.zennedor.fhouse

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.fhouse.activity.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start run (not part of the test command): starts the stand-in server, launches the launcher
 * activity as the phone would, lets the countdown run into the main screen and saves screenshots
 * under target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartRun {

    @Test
    fun start() {
        // Reading TestEnv.server starts the server and sets the app's base URL, so this has to
        // happen before either activity is built.
        println("stand-in server: " + TestEnv.server.baseUrl())
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        save(welcome, "1-welcome")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(welcome).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Answers arrive on other threads, so this keeps running the looper and retrying; a list
        // or adapter that is not there yet counts as zero items.
        TestEnv.waitUntil { (main.findViewById<RecyclerView>(R.id.rvData)?.adapter?.itemCount ?: 0) > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        save(main, "2-main")
    }

    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // when this runs.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }
}
