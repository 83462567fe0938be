package com.zennedor.baselib.popup

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.zennedor.baselib.R
import com.zennedor.baselib.utils.ImageLoader
import razerdp.basepopup.BasePopupWindow

/**
 * 底部分享弹窗：交给系统分享（标题 + 链接）
 */
class PopupShare(context: Context) : BasePopupWindow(context) {

    private var title = ""
    private var shareContent = ""
    private var url = ""

    init {
        setContentView(R.layout.popup_share)
        setPopupGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.tvShareWx).setOnClickListener { share() }
        findViewById<TextView>(R.id.tvShareCircle).setOnClickListener { share() }
        findViewById<TextView>(R.id.tvShareCancel).setOnClickListener { dismiss() }
    }

    fun updateData(title: String, content: String, url: String, icon: Int) {
        setData(title, content, url)
        ImageLoader.showImage(context, icon, findViewById<ImageView>(R.id.imgShareIcon))
    }

    fun updateData(title: String, content: String, url: String, imageUrl: String) {
        setData(title, content, url)
        ImageLoader.showImage(context, imageUrl, findViewById<ImageView>(R.id.imgShareIcon))
    }

    private fun setData(title: String, content: String, url: String) {
        this.title = title
        this.shareContent = content
        this.url = url
        findViewById<TextView>(R.id.tvShareTitle).text = title
        findViewById<TextView>(R.id.tvShareContent).text = content
    }

    private fun share() {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, "$title\n$url")
        context.startActivity(Intent.createChooser(intent, "分享到"))
        dismiss()
    }
}
