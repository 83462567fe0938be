/*
 * Adapts RxJava's Observer to two callbacks, onSuccess for each item and onFailed for any error,
 * and manages one loading dialog shared across subscribers. Constructing with a non-null Activity
 * shows the dialog, and onComplete or onError dismisses it and clears the shared reference.
 * Because the reference is shared, the first of several overlapping requests to end closes the
 * dialog for all of them. For example, with requests A and B started together, A's completion
 * dismisses it and B's end finds null.
 */
package com.zennedor.baselib.http

import android.app.Activity
import android.app.Dialog
import com.blankj.utilcode.util.LogUtils
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.utils.SharePreUser
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

//所有请求共用一个加载弹窗
/**
 * Shared by all subscribers: an Activity passed while none shows creates it, and later
 * subscribers reuse it while it shows; it is let go when a request ends. Not in a companion
 * object, which `this` in callers' `BaseObservableSubscriber<X>(this)` would mean.
 */
private var dialog: Dialog? = null

abstract class BaseObservableSubscriber<T>() : Observer<T> {


    constructor(activity: Activity?) : this() {
        // A dialog that is not showing is not reused: it may belong to a closed screen.
        if ((dialog == null || !dialog!!.isShowing) && activity!=null) {
            // Replaces a dialog that exists but is not showing; a null activity leaves the dialog
            // as it is.
            dialog = CustomDialog.showLoading3(activity)
        }

        // Shows the dialog whether it was just created or found hidden; a dialog already showing
        // is left alone.
        if (dialog != null && activity!=null&& !dialog!!.isShowing) {
            dialog!!.show()
            LogUtils.e("===加载弹窗显示==" + activity.componentName)
        }
    }

    override fun onError(e: Throwable) {
        // Errors are matched by case-insensitive substring of the throwable's text, in this order,
        // and the first match wins. A text containing several keys takes the earlier branch.
        val netError = e.toString()
        //                响应接口或者返回数据问题
        if (netError.contains(HttpConstants.FAIL_TIMEOUT.v1, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT.v2)
        } else if (netError.contains(HttpConstants.FAIL_JSON_PARSE_ERROR.v1, true)) {
            onFailed(HttpConstants.FAIL_JSON_PARSE_ERROR.v2)
        } else if (netError.contains(HttpConstants.FAIL_400.v1, true)) {
            onFailed(HttpConstants.FAIL_400.v2)
        } else if (netError.contains(HttpConstants.FAIL_404.v1, true)) {
            onFailed(HttpConstants.FAIL_404.v2)
        } else if (netError.contains(HttpConstants.FAIL_401.v1, true)) {
            //未登陆状态
            SharePreUser.clearAll()
            // After the stored user data is cleared, onFailed gets null rather than a message.
            onFailed(null)
        } else if (netError.contains(HttpConstants.FAIL_441.v1, true)) {
            //不需要返回错误信息给页面
            onFailed(null)
        } else if (netError.contains(HttpConstants.FAIL_411.v1, true)) {
            onFailed(HttpConstants.FAIL_411.v2)
        } else if (netError.contains(HttpConstants.FAIL_413.v1, true)) {
            onFailed(HttpConstants.FAIL_413.v2)
        } else if (netError.contains(HttpConstants.FAIL_500.v1, true)) {
            onFailed(HttpConstants.FAIL_500.v2)
        } else if (netError.contains(HttpConstants.FAIL_502.v1, true)) {
            onFailed(HttpConstants.FAIL_502.v2)
        } else if (netError.contains(HttpConstants.FAIL_504.v1, true)) {
            onFailed(HttpConstants.FAIL_504.v2)
        } else if (netError.contains(HttpConstants.FAIL_TIMEOUT2.v1, true)) {
            onFailed(HttpConstants.FAIL_TIMEOUT2.v2)
        } else if (netError.contains(HttpConstants.FAIL_UNKNOWN_HOST.v1, true)) {
            onFailed(HttpConstants.FAIL_UNKNOWN_HOST.v2)
        } else {
            onFailed(HttpConstants.FAIL.v2)
            LogUtils.e("====获取异常===" + e.toString())
        }
        LogUtils.e("====获取出错===" + e.toString())
        if (dialog != null&& dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog=null
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {
        // The dialog stays up through onNext; only the terminal onComplete or onError closes it.
        onSuccess(t)
    }
    override fun onComplete() {
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }
        dialog=null
    }

    abstract fun onSuccess(t: T)

    abstract fun onFailed(msg: String?)
}
