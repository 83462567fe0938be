/*
 * Opens the PictureSelector gallery so the user can pick images, and hands the compressed picks to
 * the caller's listener. Both pickers draw thumbnails and previews through the private
 * GlideEngine. The single picker returns at the first tap. The multi picker starts from the
 * caller's earlier picks and caps the number of picks at max.
 */
package com.zennedor.baselib.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * 相册选图（压缩后返回，取 compressPath）
 */
object ImageSelector {

    /**
     * 选一张图
     */
    fun selectSingle(activity: Activity, listener: OnResultCallbackListener<LocalMedia>) {
        // isSingleDirectReturn returns as soon as one image is tapped, with no confirm step.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCompress(true)
            .forResult(listener)
    }

    /**
     * 多选，selectList 为已选的图，max 为最多张数
     */
    fun selectImg(
        activity: AppCompatActivity,
        selectList: ArrayList<LocalMedia>,
        max: Int,
        listener: OnResultCallbackListener<LocalMedia>
    ) {
        // selectionData shows the earlier picks as already checked, and they count toward max.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine)
            .selectionMode(PictureConfig.MULTIPLE)
            .maxSelectNum(max)
            .selectionData(selectList)
            .isCompress(true)
            .forResult(listener)
    }

    /**
     * 相册的图片加载
     */
    private object GlideEngine : ImageEngine {
        /**
         * The preview image loads as is, with no cropping.
         */
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(
            context: Context,
            url: String,
            imageView: ImageView,
            longImageView: SubsamplingScaleImageView?,
            callback: OnImageCompleteCallback?
        ) {
            // This overload ignores the long-image view and the callback; the image always goes
            // into imageView.
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
            // Folder covers load as a bitmap and are center-cropped.
            Glide.with(context).asBitmap().load(url).centerCrop().into(imageView)
        }

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            // Grid thumbnails are center-cropped to fill their cells.
            Glide.with(context).load(url).centerCrop().into(imageView)
        }
    }
}
