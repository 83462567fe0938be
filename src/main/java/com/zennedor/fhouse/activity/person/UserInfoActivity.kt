/*
 * Lets the user change their nickname and avatar, starting from the cached user in MyApp. Tapping
 * the image checks camera permission, asking for it if needed, then opens a single-image picker
 * whose callback keeps the compressed local path in headImg. Submit checks the nickname and puts
 * it in requestParam. If an image was picked, it uploads that image to OSS first and the upload
 * callback adds the public URL and calls updateUser; otherwise updateUser runs at once. After a
 * successful update the cached user gets the new values and the screen closes.
 */
package com.zennedor.fhouse.activity.person

import android.text.TextUtils
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OssCallbackListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.ImageSelector
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.OssUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.AppUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlinx.android.synthetic.main.activity_user_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @describe 用户信息
 */
class UserInfoActivity : BaseActivity(),IClickListener {

    /**
     * Shared by the submit handler and the upload callback: nickname is written on submit and
     * headImg only after a successful upload, and updateUser reads both, so entries from an
     * earlier submit stay in the map for later ones.
     */
    val requestParam = HashMap<String,String>()

    /**
     * Local compressed file path of the picked image, not a URL; empty means no new image was
     * chosen, and then submit skips the upload.
     */
    private var headImg = ""

    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        AppUtils.initOssInfo()
    }

    override fun initData() {
        // With no cached user the fields stay blank, but the click listeners below are still
        // attached.
        MyApp.getInstance().userBean?.let {
            editNickname.setText(it.nickname)
            ImageLoader.showImage(this,it.headImg,imgHead)
        }
        imgHead.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id){
            R.id.btnBack -> finish()
            R.id.imgHead -> {//选取照片
                // The picker opens at once when the camera permissions are already held; otherwise
                // it opens only from onGranted, and a denial does nothing.
                if (PermissionUtils.isPermission(this,*PermissionUtils.cameraPermission)) {
                    ImageSelector.selectSingle(this, imageResultCallback)
                }else{
                    PermissionUtils.requestPermission(object :
                        com.blankj.utilcode.util.PermissionUtils.FullCallback{
                        override fun onGranted(granted: MutableList<String>) {
                            ImageSelector.selectSingle(
                                this@UserInfoActivity,
                                imageResultCallback
                            )
                        }

                        override fun onDenied(
                            deniedForever: MutableList<String>,
                            denied: MutableList<String>
                        ) {

                        }
                    },*PermissionUtils.cameraPermission)
                }

            }
            R.id.tvSubmit -> {
                val nickname = this.editNickname.text.toString().trim()
                // The text is trimmed first, so whitespace alone counts as empty and stops the
                // submit.
                if (TextUtils.isEmpty(nickname)){
                    ToastUtils.showShort("请输入昵称")
                    return
                }

                requestParam["nickname"] = nickname

                // With a picked image the update waits for the upload's success callback; without
                // one it sends the nickname plus any headImg entry still in requestParam.
                if (!TextUtils.isEmpty(headImg)){
                    uploadFile(headImg)
                }else{
                    updateUser()
                }


            }
        }
    }

    val imageResultCallback = object: OnResultCallbackListener<LocalMedia>{
        override fun onResult(result: MutableList<LocalMedia>?) {
            // Only the first item is used; a null or empty result keeps the earlier headImg and
            // preview.
            if (result != null && result.isNotEmpty()){
                headImg = result[0].compressPath
                ImageLoader.showImage(this@UserInfoActivity,result[0].compressPath,imgHead)
            }
        }

        override fun onCancel() {

        }
    }

    /**
     * 修改用户信息
     */
    fun updateUser(){
        HttpRequest.send(HttpManager.request().updateUser(requestParam),object :
            BaseObservableSubscriber<ResultBean<String>>(this@UserInfoActivity){
            override fun onSuccess(t: ResultBean<String>) {
                ToastUtils.showShort(t.msg)
                if (t.isSuccess){
                    // The cached user is changed only after the server reports success and only
                    // from non-empty entries, so a failed update leaves the local profile as it
                    // was.
                    val headImg = requestParam["headImg"]
                    if (!TextUtils.isEmpty(headImg)){
                        MyApp.getInstance().userBean?.headImg = headImg
                    }

                    val nickname = requestParam["nickname"]
                    if (!TextUtils.isEmpty(nickname)){
                        MyApp.getInstance().userBean?.nickname = nickname
                    }
                    finish()
                }
            }
            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun uploadFile(files:String){
        showLoading()
        OssUtils.get().uploadFile(files,object :
            OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(
                request: PutObjectRequest?,
                result: PutObjectResult?
            ) {
                // The dialog dismissal, map write and next request are posted to the main
                // dispatcher rather than run directly inside the OSS callback.
                GlobalScope.launch(Dispatchers.Main) {
                    dismissDialog()
                    // The public image address of this upload, from the OSS endpoint and bucket.
                    requestParam["headImg"] = OssUtils.get().publicUrl(request?.objectKey)
                    updateUser()
                }
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // updateUser is not called here, so nothing is saved and headImg keeps its path,
                // which makes the next submit try the upload again.
                dismissDialog()
                ToastUtils.showShort("上传失败")
            }

            override fun onProgress(progress: Int?) {

            }

        })
    }

    override fun layoutID(): Int {
        return R.layout.activity_user_info
    }


}
