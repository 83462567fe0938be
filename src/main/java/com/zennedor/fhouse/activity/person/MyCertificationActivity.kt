/*
 * Runs a verification form in which the user enters a name and phone number and attaches a
 * business card and/or work badge image, which is then submitted for review. On start it loads the
 * current verification record and two contact values from the server; the record's review state
 * decides whether the form is locked or editable. Submitting validates the inputs and then runs a
 * chain: upload the card image, then upload the badge image, then save. Each step calls the next
 * only when it finishes, and each upload step is skipped when its path is empty or starts with
 * "http". The shared requestParam map collects the id, name, phone and image URLs for the save
 * request, and type records which image slot the picker result fills.
 */
package com.zennedor.fhouse.activity.person

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.callback.OssCallbackListener
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ActivityManager
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.ImageSelector
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.OssUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.baselib.utils.RegexUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MainActivity
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.bean.UserBean
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.AppUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import kotlinx.android.synthetic.main.activity_my_certification.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/***************************
 * 认证
 */
class MyCertificationActivity : BaseActivity(), IClickListener {

    /**
     * Set from the "from" intent extra, 0 if absent; only the value 1 changes how back navigation
     * works.
     */
    private var from:Int = 0
    /**
     * Which image slot the next picker result fills: 1 means the work badge and any other value
     * means the business card.
     */
    private var type:Int = 0
    private var visitingCard:String = "" //名片图片路径
    private var workCard:String = "" //工牌图片路径
    /**
     * Body of the saveAuth request, filled in stages: "id" from updateInfo, "name" and "phone" on
     * submit, and "card" and "workCard" after each upload succeeds.
     */
    val requestParam:HashMap<String, String> = HashMap()

    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }

    override fun initView() {
        MyBarUtils.setTitle(this,true)
        from = intent.extras?.getInt("from")?:0
        // Sets up the OSS configuration before any upload can start.
        AppUtils.initOssInfo()
    }

    override fun initData() {
        // The record query fills and locks or unlocks the form, and the two sysList calls fill the
        // phone and WeChat texts; these requests are independent and may finish in any order.
        authInfo()
        sysList("customerPhone")
        sysList("onlinePhone")
        tvSubmit?.setOnClickListener(this)
        imgVisitingCard?.setOnClickListener(this)
        imgWorkCard?.setOnClickListener(this)
        tvTel?.setOnClickListener(this)
        tvWxCopy?.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return  R.layout.activity_my_certification
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack->{
                // Same logic as onKeyDown: when opened with from == 1 and this is the only tracked
                // activity, MainActivity is started before finishing.
                if (from == 1) {
                    if (ActivityManager.getActivityList().size>1) {//如果有底层界面
                        finish()
                    }else{
                        startActivity(MainActivity::class.java)
                        finish()
                    }
                }else{
                    finish()
                }
            }
            R.id.imgVisitingCard->{ //名片
                type = 0
                selectImg()
            }
            R.id.imgWorkCard->{ //工牌
                type = 1
                selectImg()
            }
            R.id.tvTel->{ //客服电话
                // Without the call permission the permission is requested and the click ends, so
                // the user has to tap again after granting it.
                if (!PermissionUtils.isPermission(this, *PermissionUtils.callPermission)) {
                    PermissionUtils.requestPermission(*PermissionUtils.callPermission)
                    return
                }else{
                    CustomDialog.showAlert(this,"确定要拨打客服电话?", 2, object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                            // The number is dialed only when the dialog reports 1; any other value
                            // dismisses without calling.
                            if (t==1) {
                                PhoneUtils.call(tvTel?.text.toString())
                            }
                        }
                    })
                }
            }
            R.id.tvWxCopy->{//复制微信号
                ToastUtils.showShort("微信号已复制到剪切板")
                var androidCVM:ClipboardManager? = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // The text was set by sysList as "<id> 点击复制", so only the part before the first
                // space is copied; for example "abc123 点击复制" copies "abc123".
                var mClipData: ClipData = ClipData.newPlainText("data",tvWxCopy?.text?.subSequence(0, tvWxCopy?.text?.indexOf(" ")!!))
                androidCVM?.setPrimaryClip(mClipData)
            }
            R.id.tvSubmit->{//提交认证
                var name:String = editName?.text.toString().trim()
                var num:String = editNum?.text.toString().trim()
                // Checks run in order: name present, phone present, phone format, then at least
                // one image; the first failure shows a toast and stops the submit.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入姓名")
                    return
                }
                if (TextUtils.isEmpty(num)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(num)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }

                if (TextUtils.isEmpty(visitingCard) && TextUtils.isEmpty(workCard)) {
                    ToastUtils.showShort("名片或工牌任传其一")
                    return
                }
                // name and phone go into requestParam now, but the request is only sent by
                // saveAuth at the end of the upload chain.
                requestParam["name"] = name
                requestParam["phone"] = num
                LogUtils.e("===名片==$visitingCard")
                LogUtils.e("===工牌==$workCard")
                if (!TextUtils.isEmpty(visitingCard) || !TextUtils.isEmpty(workCard)) {//上传名片
                    // Starts the chain uploadCard → uploadWorkCard → saveAuth; each step passes
                    // control on from its own callback.
                    uploadCard(visitingCard, workCard)
                }
            }
        }
    }

    private fun selectImg(){
        // When the camera permission is missing, it is requested and the picker opens only if it
        // is granted; a denial does nothing.
        if (!PermissionUtils.isPermission(this, *PermissionUtils.cameraPermission)) {
            PermissionUtils.requestPermission(object : com.blankj.utilcode.util.PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    ImageSelector.selectSingle(this@MyCertificationActivity,imageResultCallback)
                }

                override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {

                }

            }, *PermissionUtils.cameraPermission)
        } else {
            ImageSelector.selectSingle(this@MyCertificationActivity,imageResultCallback)
        }
    }

    /**
     * Receives the picked image, stores its compressPath in the slot chosen by type, and previews
     * it; an empty result or a cancel leaves both slots unchanged.
     */
    val imageResultCallback: OnResultCallbackListener<LocalMedia> = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: List<LocalMedia>?) {
            if (!result.isNullOrEmpty()) {
                if (type == 1) {
                    workCard = result[0].compressPath
                    ImageLoader.showImage(this@MyCertificationActivity,workCard,imgWorkCard)
                }else{
                    visitingCard = result[0].compressPath
                    ImageLoader.showImage(this@MyCertificationActivity,visitingCard,imgVisitingCard)
                }
            }
        }

        override fun onCancel() {

        }

    }

    //保存认证信息
    fun saveAuth(){
        // Posts the collected requestParam; after a successful save authInfo is called again so
        // the review state and the locked fields are refreshed from the server.
        HttpRequest.send(HttpManager.request().saveAuth(requestParam), object : BaseObservableSubscriber<ResultBean<String>>(){
            override fun onSuccess(t: ResultBean<String>) {
                ToastUtils.showShort(t.msg)
                if (t.isSuccess()) {
                    authInfo()
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    //查询认证信息
    private fun authInfo(){
        // Loads the user's verification record; only a successful result with data reaches
        // updateInfo, and an error result shows its message.
        HttpRequest.send(HttpManager.request().authInfo(), object : BaseObservableSubscriber<ResultBean<UserBean>>() {
            override fun onSuccess(t: ResultBean<UserBean>) {
                if (t.isSuccess()) {
                    t.data?.let {
                        updateInfo(it)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }
    
    /**
     * First step of the submit chain. An empty or "http" card path skips the upload and goes
     * straight to the badge step, so requestParam["card"] is set only when a local file is
     * uploaded.
     */
    private fun uploadCard(files:String, workFile:String){
        if (TextUtils.isEmpty(files)) {
            uploadWorkCard(workFile)
        }else{
            if (files.startsWith("http")) {
                uploadWorkCard(workFile)
            } else {
                // The loading dialog stays up until the upload callback dismisses it, on either
                // success or failure.
                showLoading()
                OssUtils.get().uploadFile(files, object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        dismissDialog()
                        // A failed upload ends the chain here: the badge upload and saveAuth are
                        // not run.
                        ToastUtils.showShort("上传失败")
                    }
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        // The rest runs on the main thread because it dismisses the dialog and
                        // continues a chain that shows dialogs and toasts.
                        GlobalScope.launch(Dispatchers.Main) {
                            dismissDialog()
                            // The public URL built from the uploaded object key is what the save
                            // request sends as the card image.
                            requestParam["card"] = OssUtils.get().publicUrl(request?.getObjectKey())
                            uploadWorkCard(workFile)
                        }
                    }
                    override fun onProgress(progress: Int?) {

                    }
                })
            }
        }
    }
    
    /**
     * Second step of the chain, with the same skip rules as uploadCard; it stores "workCard" after
     * upload and then calls saveAuth, or calls saveAuth directly when there is nothing to upload.
     */
    fun uploadWorkCard(files:String){
        if (TextUtils.isEmpty(files)) {
            saveAuth()
        }else{
            if (files.startsWith("http")) {
                saveAuth()
            }else {
                showLoading()
                OssUtils.get().uploadFile(files, object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        dismissDialog()
                        ToastUtils.showShort("上传失败")
                    }
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        GlobalScope.launch(Dispatchers.Main) {
                            dismissDialog()
                            requestParam["workCard"] = OssUtils.get().publicUrl(request?.getObjectKey())
                            saveAuth()
                        }
                    }
                    override fun onProgress(progress: Int?) {

                    }
                })
            }
        }
    }

    //查询客服电话和微信号
    private fun sysList(key:String){
        // Fetches a list of settings for key and shows the codeValue of its first entry; an empty
        // list leaves the view as it is.
        HttpRequest.send(HttpManager.request().getSysList(key), object : BaseObservableSubscriber<ResultBean<List<BanBean>>>(){
            override fun onSuccess(t: ResultBean<List<BanBean>>) {
                if (t.isSuccess()) {
                    t.data?.let {
                        if (!it.isNullOrEmpty()) {
                            when (key) {
                                "onlinePhone"->{
                                    // The " 点击复制" suffix is added here, which is why the copy
                                    // handler cuts the text at the first space.
                                    tvWxCopy.text = String.format("%s 点击复制", it[0].codeValue)
                                }
                                "customerPhone"->{
                                    tvTel?.text = it[0].codeValue
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Fills the form from the server record and sets its editability from the record's state.
     */
    private fun updateInfo(userBean: UserBean?){
        userBean?.let {
            // The record id goes into the save request, or an empty string when the record has
            // none.
            requestParam["id"] = it.id?:""
            // Server image values replace the local paths only when they are non-empty; an "http"
            // value is then skipped by the upload chain on a later submit.
            if (!TextUtils.isEmpty(it.workCard)) workCard = it.workCard?:""
            if (!TextUtils.isEmpty(it.card)) visitingCard = it.card?:""

            // States 0 and 1 lock every input and hide submit, state 2 unlocks them and shows the
            // rejection description, and any other state leaves the views as laid out.
            when (it.state) {
                0->{
                    tvStatus.text = "审核中"
                    editName.isEnabled = false
                    editNum.isEnabled = false
                    imgVisitingCard.isEnabled = false
                    imgWorkCard.isEnabled = false
                    tvSubmit.visibility = View.GONE
                }
                1->{
                    tvStatus.text = "审核通过"
                    editName.isEnabled = false
                    editNum.isEnabled = false
                    imgVisitingCard.isEnabled = false
                    imgWorkCard.isEnabled = false
                    tvSubmit.visibility = View.GONE
                }
                2->{
                    tvStatus.text = "审核失败\n${it.description}"
                    editName.isEnabled = true
                    editNum.isEnabled = true
                    imgVisitingCard.isEnabled = true
                    imgWorkCard.isEnabled = true
                    tvSubmit.visibility = View.VISIBLE
                }
            }

            editName?.setText(it.name)
            editNum?.setText(it.phone)
            if (!TextUtils.isEmpty(it.card)) {
                ImageLoader.showImage(this,it.card,imgVisitingCard)
            }

            if (!TextUtils.isEmpty(it.workCard)) {
                ImageLoader.showImage(this,it.workCard,imgWorkCard)
            }
        }
    }

    /**
     * Handles the hardware back key like the title bar's back button and returns true so the
     * default handling does not also run; other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK->{
                if (from == 1) {
                    if (ActivityManager.getActivityList().size>1) {//如果有底层界面
                        finish()
                    }else{
                        startActivity(MainActivity::class.java)
                        finish()
                    }
                }else{
                    finish()
                }
                return true
            }
        }
        return false
    }

}
