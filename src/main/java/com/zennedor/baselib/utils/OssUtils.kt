/*
 * Uploads local files to Aliyun OSS through one shared client built from temporary STS
 * credentials. initAliOss must run first: it sets the bucket and client that uploadFile reads.
 * Until then, every upload fails with a ClientException. Each upload gets a random object key
 * under img/ and keeps the file's extension. uploadMultiFile chains uploadFile calls so that files
 * go up one at a time, and it collects the keys of finished uploads.
 */
package com.zennedor.baselib.utils

import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.zennedor.baselib.BaseApp
import com.zennedor.baselib.callback.OssCallbackListener
import com.zennedor.baselib.callback.OssMultiCallbackListener
import java.io.File
import java.util.UUID

/**
 * 阿里云OSS上传，先 initAliOss 再上传；文件名为 img/随机串.后缀
 */
class OssUtils private constructor() {

    companion object {
        /**
         * by lazy is synchronized by default, so racing first calls still share one instance.
         */
        private val instance by lazy { OssUtils() }

        fun get(): OssUtils = instance
    }

    private var oss: OSS? = null
    private var bucket = ""
    /**
     * Failure callbacks reach the listener through this main-thread handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 用STS临时凭证创建客户端；endpoint 不带协议时 SDK 用 https（IP 地址须带 http://）
     */
    fun initAliOss(keyId: String?, keySecret: String?, token: String?, bucket: String, endpoint: String) {
        this.bucket = bucket
        // Calling again replaces the bucket and the client. An upload that has already started
        // keeps the request and client it captured.
        oss = OSSClient(BaseApp.instance, endpoint, OSSStsTokenCredentialProvider(keyId, keySecret, token))
    }

    /**
     * 上传后文件的公开地址：由 endpoint 与 bucket 构成
     */
    fun publicUrl(objectKey: String?): String = oss?.presignPublicObjectURL(bucket, objectKey) ?: ""

    /**
     * 上传单个文件，request.objectKey 为上传后的文件名
     */
    fun uploadFile(path: String, listener: OssCallbackListener<PutObjectRequest?, PutObjectResult?>) {
        val ext = File(path).extension
        // For example, "a.jpg" becomes "img/" plus 32 hex characters plus ".jpg". A file without
        // an extension gets no dot.
        val objectKey = "img/" + UUID.randomUUID().toString().replace("-", "") + if (ext.isEmpty()) "" else ".$ext"
        val request = PutObjectRequest(bucket, objectKey, path)
        request.setProgressCallback { _, currentSize, totalSize ->
            listener.onProgress(if (totalSize > 0) (currentSize * 100 / totalSize).toInt() else 0)
        }
        val client = oss
        if (client == null) {
            // The failure is posted rather than called directly, so even this failure reaches the
            // listener later on the main thread, after uploadFile has returned.
            handler.post { listener.onFailure(request, ClientException("OSS未初始化"), null) }
            return
        }
        client.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                listener.onSuccess(request, result)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                handler.post { listener.onFailure(request, clientException, serviceException) }
            }
        })
    }

    /**
     * 依次上传多个文件，每传完一个回调已上传的文件名列表；失败即停止
     */
    fun uploadMultiFile(paths: ArrayList<String>, listener: OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?>) {
        // The chain starts at index 0 with a new key list. An empty path list produces no callback
        // at all.
        uploadNext(paths, 0, ArrayList(), listener)
    }

    private fun uploadNext(
        paths: List<String>,
        index: Int,
        names: ArrayList<String>,
        listener: OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?>
    ) {
        // Past the last path the chain ends; the last onResultData is the final callback.
        if (index >= paths.size) return
        uploadFile(paths[index], object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                listener.onSuccess(request, result)
                // request is the one built in uploadFile, so objectKey is the stored name. The
                // list is copied for onResultData, so later additions do not show in lists already
                // handed out.
                names.add(request?.objectKey ?: "")
                listener.onNum(names.size)
                listener.onResultData(ArrayList(names))
                // The next upload starts only from this success callback, so files upload strictly
                // one after another.
                uploadNext(paths, index + 1, names, listener)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // Nothing recurses from here, so the files after this one are not uploaded.
                listener.onFailure(request, clientException, serviceException)
            }

            override fun onProgress(progress: Int?) {
                listener.onProgress(progress)
            }
        })
    }
}
