/*
 * Gives fragments a fixed setup path and shortcuts for opening activities. onCreateView inflates
 * the layout that layoutID returns, then onViewCreated calls initView and then initData. The
 * overloads that take a callback share one result launcher, which passes each result to the
 * callback stored most recently.
 */
package com.zennedor.baselib.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

abstract class AbstractBaseFragment : Fragment() {
    /**
     * Holds one callback at a time. A second result launch replaces the first one's callback, and
     * a stored callback stays after it has been called.
     */
    private var pendingCallback: ActivityResultCallback<ActivityResult>? = null
    // Registered once at construction: androidx refuses to register once the fragment is created.
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        pendingCallback?.onActivityResult(it)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(layoutID(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before initData runs, so data loading can fill them.
        initView()
        initData()
    }

    abstract fun layoutID(): Int
    abstract fun initView();
    abstract fun initData()
    fun <T> startActivity(clazz: Class<T>) {
        startActivity(Intent(activity, clazz))
    }


    fun <T> startActivity(
        clazz: Class<T>,
        activityResult: ActivityResultCallback<ActivityResult>
    ) {
        // Stored before launching so it is in place when the result comes back.
        pendingCallback = activityResult
        launcher.launch(Intent(activity, clazz))
    }


    fun <T> startActivity(clazz: Class<T>, bundle: Bundle) {
        startActivity(
            Intent(activity, clazz).putExtras(bundle)
        )
    }

    /**
     * @param clazz 要转到的目标activity
     * @param bundle 要传递的数据
     * @param activityResult 回调方法
     */
    fun <T> startActivity(
        clazz: Class<T>,
        bundle: Bundle,
        activityResult: ActivityResultCallback<ActivityResult>
    ) {
        pendingCallback = activityResult
        var intent=Intent(activity, clazz).putExtras(
            bundle
        )
        launcher.launch(intent)
    }
}
