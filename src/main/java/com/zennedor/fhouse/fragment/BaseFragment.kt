/*
 * Base for the app's fragments, adding finishRefresh, which ends both the refresh and the
 * load-more state of a SmartRefreshLayout and ignores a null layout.
 */
package com.zennedor.fhouse.fragment

import com.zennedor.baselib.fragment.AbstractBaseFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class BaseFragment : AbstractBaseFragment() {
    /**
     * 刷新、加载数据结束
     */
    fun finishRefresh(refresh: SmartRefreshLayout?) {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }
}
