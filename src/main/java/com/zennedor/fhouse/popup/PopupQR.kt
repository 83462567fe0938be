/*
 * Shows a centred popup with a QR code that encodes a share link built from the current user's id,
 * avatar and nickname. The bitmap is generated once in init, shown through Glide and captured by
 * the long-press listener. That listener writes the bitmap as a JPEG into the media store and then
 * starts a media scan. The code's side is the popup width minus 30 dp, so each constructor sets
 * wid before it calls init.
 */
package com.zennedor.fhouse.popup

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.conf.GlideApp
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.http.HttpUrl
import com.zennedor.fhouse.utils.QRCodeUtils
import java.io.File
import java.text.SimpleDateFormat
import razerdp.basepopup.BasePopupWindow

public class PopupQR : BasePopupWindow {
    var onCallback: OnCallback<Int>? = null
    /**
     * Width in pixels used to size the QR image; each constructor assigns it before init runs.
     */
    private var wid = 0

    constructor(context: Activity) : super(context) {
        // Without a given width the code takes the screen's, as the sized popup does.
        wid = ScreenUtils.getScreenWidth()
        setContentView(R.layout.popup_qr)
        init()
    }

    /**
     * Passes w and h to the base popup as its size, and keeps w for sizing the code.
     */
    constructor(context: Context, w: Int, h: Int) : super(context, w, h) {
        wid = w
        setContentView(R.layout.popup_qr)
        init()
    }

    private fun init() {
        setPopupGravity(Gravity.CENTER)
        val imgCode: ImageView = findViewById(R.id.imgQR)
        val imgClose: ImageView = findViewById(R.id.imgClose)
        // Makes the image a square of the width minus 30 dp; for example, a width of 1080 px at a
        // density of 3 gives 1080 - 90 = 990 px.
        imgCode.setLayoutParams(LinearLayout.LayoutParams(wid - SizeUtils.dp2px(30f), wid - SizeUtils.dp2px(30f)))
        val wh = wid - SizeUtils.dp2px(30f)
        // The avatar and nickname are URI-encoded so that their characters cannot break the link
        // built from the HttpUrl.SHARE_URL format.
        var url = String.format(
            HttpUrl.SHARE_URL,
            MyApp.instance.userBean?.id,Uri.encode(MyApp.instance.userBean?.headImg),Uri.encode(MyApp.instance.userBean?.nickname)
        )
        // The result can be null; the long-press handler checks for that before saving.
        val code = QRCodeUtils.createQRCodeBitmap(
            url,
            wh,
            wh,
            "utf-8",
            "M",
            "1",
            Color.parseColor("#000000"),
            Color.parseColor("#FFFFFF"),
            ImageUtils.getBitmap(R.mipmap.logo),
            0.2f,
            null
        )
        GlideApp.with(context).load(code).into(imgCode)
        // Long press saves the QR code to the media store
        imgCode.setOnLongClickListener(View.OnLongClickListener {
            if (code != null) {
                // The name carries a timestamp to the second, so two saves within the same second
                // produce the same display name.
                val mFileName: String = "分享码" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(System.currentTimeMillis()) + ".jpg"
                // This path is written to the DATA column only below Android 11, but it is passed
                // to the media scan on every version.
                val mFilePath: String = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + "/" + mFileName

                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, mFileName)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
                values.put(MediaStore.Images.ImageColumns.TITLE, mFileName)

                // On Android 11 and later the image goes under Pictures/fdx and is marked pending,
                // which hides it from other apps while it is being written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    values.put(
                        MediaStore.Images.ImageColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + "fdx"
                    )
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1)
                } else {
                    values.put(MediaStore.Images.ImageColumns.DATA, mFilePath)
                }
                val uri = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                var saved = false
                if (uri != null) {
                    // saved is true only if the stream opens and compress returns true; a null
                    // stream leaves it false.
                    saved = context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                        code.compress(
                            Bitmap.CompressFormat.JPEG,
                            100,
                            outputStream
                        )
                    } == true
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Clears the pending flag and the expiry so the finished image becomes
                        // visible and is kept.
                        values.clear()
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        values.putNull(MediaStore.MediaColumns.DATE_EXPIRES)
                        context.contentResolver.update(
                            uri,
                            values,
                            null,
                            null
                        )
                    }
                }
                // The success toast comes from the scan callback, and only once the image is written.
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf<String>(mFilePath),
                    arrayOf<String>("image/jpeg", "image/png"),
                    MediaScannerConnection.OnScanCompletedListener { path, uri ->
                        if (saved) ToastUtils.showShort("保存成功")
                    })
                // The popup closes whether or not the save succeeded.
                dismiss()
            }
            // Returning false leaves the long click unconsumed.
            false
        })
        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }
}
