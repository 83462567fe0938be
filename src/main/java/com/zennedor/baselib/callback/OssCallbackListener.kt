package com.zennedor.baselib.callback

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException

/**
 * OSS上传回调：onSuccess、onProgress 在子线程，onFailure 在主线程
 */
interface OssCallbackListener<T, R> {
    fun onSuccess(request: T, result: R)

    fun onFailure(request: T, clientException: ClientException?, serviceException: ServiceException?)

    fun onProgress(progress: Int?)
}
