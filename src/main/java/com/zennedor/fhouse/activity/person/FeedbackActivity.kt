/*
 * Collects a feedback text and up to six pictures, uploads the pictures through OssUtils, then
 * sends the text together with the picture URLs to the feedback endpoint. imgSelectList holds the
 * chosen picture paths, and imgSelectMedia holds the picker's matching LocalMedia items. Every
 * change posts message 0 to a main-looper handler, which rebuilds imgList for the grid adapter.
 * Submitting checks the text and stores it in requestParam. uploadFile then either calls feedback
 * directly or waits for all upload results, adds "imgs", and then calls feedback.
 */
package com.zennedor.fhouse.activity.person

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.adapter.ImageListAdapter
import com.zennedor.baselib.bean.OtherBean
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.callback.OssMultiCallbackListener
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.FileUtils
import com.zennedor.baselib.utils.ImageSelector
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.OssUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.AppUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.layout.QMUIButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

//反馈意见
class FeedbackActivity : BaseActivity(),IClickListener{
    /**
     * Created in initData; the handler and the callbacks reach it through safe calls.
     */
    private var imgAdapter: ImageListAdapter? = null
    /**
     * Backing list handed to the adapter, refilled in place by the handler; an empty string entry
     * stands for the add tile.
     */
    private val imgList= ArrayList<String>()
    /**
     * Message 0 copies imgSelectList into imgList and appends the add tile while fewer than six
     * pictures are shown. For example, 4 selections give 5 entries, and 6 selections give 6
     * entries with no add tile.
     */
    private val handler= Handler(Looper.getMainLooper(), Handler.Callback {
        when(it.what){
            0 -> {
                imgList.clear()
                imgSelectList.forEach { path ->
                    imgList.add(path)
                }
                if (imgList.size < 6)
                    imgList.add("")
                imgAdapter?.notifyDataSetChanged()
            }
        }
        // Returning false lets the Handler go on to its own handleMessage as well.
        false
    })
    /**
     * Ordered compressed paths; their indices match adapter positions because the handler copies
     * them in the same order.
     */
    private var imgSelectList = ArrayList<String>()
    /**
     * Handed back to the picker as the current selection, so reopening it starts from what was
     * already picked.
     */
    private var imgSelectMedia = ArrayList<LocalMedia>()
    /**
     * Request body sent by feedback: "content" is always set before upload, and "imgs" only when
     * pictures were uploaded.
     */
    private var requestParam=HashMap<String ,String>()

    override fun layoutID(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        MyBarUtils.setTitle(this,true)
        AppUtils.initOssInfo()
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.rvImg).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvImg).layoutManager = GridLayoutManager(this, 3)
        // Seeds the add tile so an empty grid still offers a way to pick pictures.
        imgList.add("")
        imgAdapter = ImageListAdapter(this, imgList).apply {
            setWid(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30f))
            setGridCount(3)
            isShowDel(true)
            isShowNum(false)
            setMaxNum(6)
        }
        findViewById<RecyclerView>(R.id.rvImg).adapter = imgAdapter
        findViewById<RecyclerView>(R.id.rvImg).isFocusable = false
        // Type 1 opens the picker, and type 2 deletes the picture at t.position, which falls back
        // to index 0 when null.
        imgAdapter?.setOnCallback(object : OnCallback<OtherBean?>{
            override fun callback(t: OtherBean?) {
                if(t != null){
                    when(t.type){
                        1 -> {
                            // Without camera permission this only asks for it, so the user must
                            // tap again after granting.
                            if (!PermissionUtils.isPermission(this@FeedbackActivity, *PermissionUtils.cameraPermission))
                                PermissionUtils.requestPermission(*PermissionUtils.cameraPermission)
                            else ImageSelector.selectImg(this@FeedbackActivity, imgSelectMedia, 6,
                                object : OnResultCallbackListener<LocalMedia> {
                                    override fun onResult(result: MutableList<LocalMedia>?) {
                                        if (result != null && result.isNotEmpty()) {
                                            val muIt: MutableIterator<String> = imgSelectList.iterator()
                                            while (muIt.hasNext()) {
                                                val path = muIt.next()
                                                if (path.startsWith(FileUtils.SYSTEM_ROOT_PATH)) muIt.remove()
                                            }
                                            // The picker returns the whole new selection, so both
                                            // lists are replaced rather than appended to.
                                            imgSelectMedia.clear()
                                            imgSelectList.clear()
                                            result.forEach {
                                                imgSelectMedia.add(it)
                                                // Only compressed items add a path, while
                                                // imgSelectMedia keeps every returned item.
                                                if(it.isCompressed)
                                                    imgSelectList.add(it.compressPath)
                                            }
                                            handler.sendEmptyMessage(0)
                                        }
                                    }
                                    override fun onCancel() {

                                    }
                                })
                        }
                        2 -> {
                            // Drops the LocalMedia whose compressPath equals the deleted path, so
                            // the picker no longer marks it as selected.
                            val muIt = imgSelectMedia.iterator()
                            while (muIt.hasNext()) {
                                val media = muIt.next()
                                if (media.compressPath==imgSelectList[t.position?:0])
                                    muIt.remove()
                            }
                            imgSelectList.removeAt(t.position?:0)
                            handler.sendEmptyMessage(0)
                        }
                    }
                }
            }
        })
        findViewById<QMUIButton>(R.id.tvSubmit).setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvSubmit -> {
                val editDesc = findViewById<EditText>(R.id.editDesc)
                // Trimmed first, so text made only of whitespace counts as empty and is rejected.
                val content = editDesc.text.toString().trim()
                if(TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写反馈内容")
                    return
                }
                requestParam["content"] = content
                uploadFile()
            }
        }
    }

    //上传反馈
    fun feedback(){
        // The server message is toasted either way, and the screen closes only when isSuccess is
        // true.
        HttpRequest.send(HttpManager.request().feedback(requestParam), object : BaseObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                t.run {
                    ToastUtils.showShort(msg)
                    if (isSuccess) finish()
                }
            }
            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    //上传文件
    private fun uploadFile() {
        // With no pictures the request goes out with only "content".
        if(imgSelectList.isEmpty()){
            feedback()
        }else {
            // Uploads a snapshot of the list, so later edits to imgSelectList do not change which
            // files are sent.
            val path = ArrayList<String>()
            path.addAll(imgSelectList)
            showLoading()
            OssUtils.get().uploadMultiFile(path, object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {}
                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    // A failed upload hides the loading dialog and never reaches feedback.
                    dismissDialog()
                    ToastUtils.showShort("上传失败")
                }
                override fun onProgress(progress: Int?) {

                }
                override fun onNum(num: Int?) {

                }
                // Joins public URLs with commas. For example, keys a and b give "urlA,urlB," and
                // the last character is cut off afterwards.
                override fun onResultData(data: MutableList<String>?) {
                    var iconUrl = ""
                    data?.forEach {head ->
                        iconUrl += OssUtils.get().publicUrl(head)+","
                    }
                    // Returns without sending when fewer results than selected pictures arrive,
                    // leaving the loading dialog shown.
                    if ((data?.size?:0) < imgSelectList.size)
                        return
                    iconUrl = iconUrl.substring(0, iconUrl.length - 1)
                    requestParam["imgs"] = iconUrl
                    // Runs dismissDialog and feedback on the main dispatcher.
                    GlobalScope.launch(Dispatchers.Main) {
                        dismissDialog()
                        feedback()
                    }
                }

            })
        }
    }

}
