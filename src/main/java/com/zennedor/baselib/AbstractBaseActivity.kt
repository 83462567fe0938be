/*
 * Base activity that builds each screen and launches other screens. onCreate saves the incoming
 * bundle, sets the layout from layoutID(), then runs initView() and then initData(). A single
 * loading dialog is created the first time it is needed and reused after that. Every
 * result-returning launch goes through one launcher and one stored callback.
 */
package com.zennedor.baselib

import android.app.Dialog
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts

import com.blankj.utilcode.util.ActivityUtils
import com.zennedor.baselib.custom.CustomDialog
import com.qmuiteam.qmui.arch.QMUIActivity
import com.umeng.socialize.UMShareAPI

abstract class AbstractBaseActivity : QMUIActivity() {
    private var dialog: Dialog? = null
    /**
     * Overwritten by each result-returning startActivity, so a second launch made before the first
     * returns replaces the first callback.
     */
    private var pendingCallback: ActivityResultCallback<ActivityResult>? = null
    // Registered once at construction: androidx refuses to register once the activity is STARTED.
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        pendingCallback?.onActivityResult(it)
    }
    /**
     * Assigned in onCreate before initView and initData run, so subclasses can read the restored
     * state from either method.
     */
    var savedInstance: Bundle? = null
    abstract fun layoutID(): Int

    abstract fun initView()

    abstract fun initData()

    override fun translucentFull(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstance = savedInstanceState
        // The layout must be set before initView and initData, because subclasses look up views in
        // those methods.
        setContentView(layoutID())
        initView()
        initData()
    }

    fun showLoading() {
        // The dialog is created only once and then reused by later calls.
        if (dialog == null) {
            dialog = CustomDialog.showLoading3(this)
        }
        // The isShowing check stops a second show() call on a dialog that is already visible.
        if (dialog != null && !dialog!!.isShowing) dialog!!.show();
    }

    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    // 用于 Activity 和 Activity 之间的跳转
    fun <T> startActivity(clazz: Class<T>) {
        startActivity(Intent(this, clazz))
    }

    fun <T> startActivity(
        clazz: Class<T>,
        activityResult: ActivityResultCallback<ActivityResult>
    ) {
        pendingCallback = activityResult
        launcher.launch(Intent(this, clazz))
    }

    fun <T> startActivity(clazz: Class<T>, bundle: Bundle) {
        startActivity(Intent(this, clazz).putExtras(bundle))
    }

    fun <T> startActivity(
        clazz: Class<T>,
        bundle: Bundle,
        activityResult: ActivityResultCallback<ActivityResult>,
    ) {
        pendingCallback = activityResult
        val intent = Intent(this, clazz)
        intent.putExtras(bundle)
        launcher.launch(intent)
    }

    /**
     * intents[0] is clazzTo and intents[1] is clazzFirst with the bundle. startActivities stacks
     * them in array order, so clazzFirst is shown on top and clazzTo sits beneath it, waiting for
     * Back.
     */
    fun <T, Z> addToActivity(clazzTo: Class<T>, clazzFirst: Class<Z>, bundle: Bundle) {
        val intents = arrayOfNulls<Intent>(2)
        val activityFirst = Intent(this, clazzFirst)
        activityFirst.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intents[1] = activityFirst
        val intent = Intent(this, clazzTo)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intents[0] = intent
        ActivityUtils.startActivities(intents)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog that is still showing is dismissed before the reference is dropped, so its
        // window is not left attached to a destroyed activity.
        dismissDialog()
        dialog = null
    }

    /**
     * Passes a raw activity result through to the share SDK, which needs it to finish its own
     * flows.
     */
    fun onCallBack(requestCode: Int, resultCode: Int, data: Intent?) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
