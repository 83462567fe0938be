/*
 * Base for the app's activities: each registers with ActivityManager when created and unregisters
 * when destroyed, so the manager's list holds only screens not yet destroyed.
 */
package com.zennedor.fhouse.activity

import android.os.Bundle
import com.zennedor.baselib.AbstractBaseActivity
import com.zennedor.baselib.utils.ActivityManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class BaseActivity : AbstractBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
    }

    /**
     * Null-safe; stops both the pull-to-refresh and the load-more animations at once.
     */
    fun finishRefresh(refreshLayout: SmartRefreshLayout?){
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.delActivity(this)
    }
}
