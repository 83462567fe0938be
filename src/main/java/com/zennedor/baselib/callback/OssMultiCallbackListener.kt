package com.zennedor.baselib.callback

/**
 * 多文件上传回调：onNum 已上传个数，onResultData 已上传的文件名（每传完一个回调一次）
 */
interface OssMultiCallbackListener<T, R> : OssCallbackListener<T, R> {
    fun onNum(num: Int?)

    fun onResultData(data: MutableList<String>?)
}
