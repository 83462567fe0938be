// Stand-in for QMUI arch's QMUIActivity (com.qmuiteam:arch), which is not served by the registry; only the members this app calls.
package com.qmuiteam.qmui.arch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils

open class QMUIActivity : AppCompatActivity() {

    /** true: the window is laid out under a transparent status bar. */
    protected open fun translucentFull(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (translucentFull()) BarUtils.transparentStatusBar(this)
    }
}
