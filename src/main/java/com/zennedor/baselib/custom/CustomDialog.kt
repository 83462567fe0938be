/*
 * Builds ready-made Android dialogs from library layouts: non-cancelable loading indicators that
 * are returned without being shown, and alert or confirmation dialogs that mostly show themselves.
 * Each builder inflates a layout, looks up child views by id, fills in the text and button
 * visibility, and creates a Dialog with a library style. It then sizes the window as a fraction of
 * the screen reported by ScreenUtils. Button clicks dismiss the dialog and, where a callback is
 * given, report a code through OnCallback. Every call inflates fresh views and creates a new
 * Dialog, which is returned so the caller can show or dismiss it.
 */
package com.zennedor.baselib.custom

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ScreenUtils
import com.zennedor.baselib.BaseApp
import com.zennedor.baselib.R
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.utils.WebUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Stateless singleton: nothing is kept between calls, so each builder can be called any number of
 * times and each call gets independent views.
 */
object CustomDialog {
    /**
     * Returns a non-cancelable dialog with an animated image and never calls show(), so the caller
     * must call show() and later dismiss() on the returned Dialog.
     */
    fun showLoading(activity: Activity): Dialog {
        val context: Context = activity
        //拿到Dialog的View
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        //找到展示的View
        val linContent: LinearLayout = view.findViewById<View>(R.id.dialog_view) as LinearLayout
        //拿到要展示的View
        val img = view.findViewById<ImageView>(R.id.img)
        // The animation is attached to the image before the dialog exists, so it is already
        // running when the caller shows the dialog.
        img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_anim))
        val loadingDialog = Dialog(context, R.style.loading_dialog)
        loadingDialog.setCancelable(false) //不能通过点击外面取消
        loadingDialog.setContentView(
            linContent,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        // Returned unshown; there is no dismiss listener here, so nothing is cleaned up on the
        // image when the dialog closes.
        return loadingDialog
    }

    /**
     * Returns an unshown, non-cancelable dialog playing a Lottie animation read from
     * BaseApp.instance.inputStream, sized as a square of 30% of the screen width, e.g. a width of
     * 1080 gives 324 x 324.
     */
    fun showLoading2(activity: Activity): Dialog {
        val context: Context = activity
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_lottie, null)
        val linContent = view.findViewById<View>(R.id.linContent) as LinearLayout
        val lottieView = view.findViewById<LottieAnimationView>(R.id.lottieView)
        // The view is set up on the main thread; Lottie parses the animation off it by itself.
        GlobalScope.launch(Dispatchers.Main) {
            // Sets the assets subfolder that Lottie reads the animation's images from.
            lottieView.setImageAssetsFolder("anim/")
            try {
                // "anim" is passed as the cache key; an IOException is only printed, so the dialog
                // is still returned and shown, just without an animation.
                lottieView.setAnimation(BaseApp.instance.inputStream,"anim")
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The nested launch is queued on the main dispatcher, so playAnimation runs after the
            // enclosing block, and therefore after setAnimation, has finished.
            launch(Dispatchers.Main) {
                lottieView.playAnimation()
            }
        }
        val loadingDialog = Dialog(context, R.style.loading_dialog_trans)
        loadingDialog.setCancelable(false) //不能通过点击外面取消
        loadingDialog.setContentView(linContent)
        // The second setContentView gives the content a fixed size of 0.3 x screen width on both
        // sides, and this is the layout that stays in effect.
        loadingDialog.setContentView(
            linContent,
            LinearLayout.LayoutParams(
                (ScreenUtils.getScreenWidth() * 0.3).toInt(), (ScreenUtils.getScreenWidth() * 0.3).toInt()
            )
        )
        // Pauses the Lottie animation whenever the dialog is dismissed, whether by the caller or
        // otherwise.
        loadingDialog.setOnDismissListener {
            lottieView.pauseAnimation()
        }
        return loadingDialog
    }
    /**
     * Returns an unshown, non-cancelable dialog with a WaveView, sized 30% by 15% of the screen
     * width, e.g. 1080 gives 324 x 162.
     */
    fun showLoading3(activity: Activity): Dialog {
        val context: Context = activity
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_loading_appname, null)
        val linContent = view.findViewById<View>(R.id.linContent) as LinearLayout
        val waveView = view.findViewById<WaveView>(R.id.waveView)
        // Called before the dialog is shown, so the wave is already started when the caller shows
        // it.
        waveView.startAnimation()
        val loadingDialog = Dialog(context, R.style.loading_dialog_trans)
        loadingDialog.setCancelable(false) //不能通过点击外面取消
        loadingDialog.setContentView(
            linContent,
            LinearLayout.LayoutParams(
                (ScreenUtils.getScreenWidth() * 0.3).toInt(), (ScreenUtils.getScreenWidth() * 0.15).toInt()
            )
        )
        loadingDialog.setOnDismissListener {
            waveView.clearAnimation()
        }
        return loadingDialog
    }

    /**
     * Cancelable confirmation dialog shown immediately: tv_cancel reports null and tv_sure reports
     * 1, each after dismissing. An empty content string keeps the layout's own text.
     */
    fun showBaseView(context: Context, content: String, callback: OnCallback<Int>): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val root: View = LayoutInflater.from(context).inflate(R.layout.dialog_base_view, null)
        val dialogView: View = root.findViewById(R.id.dialog_view)
        val tvCancel: TextView = root.findViewById(R.id.tv_cancel)
        val tvSure: TextView = root.findViewById(R.id.tv_sure)
        val tvContent: TextView = root.findViewById(R.id.tvContent)
        val dialog = Dialog(context, R.style.loading_dialog) //创建dialog
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
        }
        // Back press or an outside touch closes the dialog without calling the callback, because
        // only the two button listeners invoke it.
        dialog.setCancelable(true) //true表示可取消；false表示不可取消；
        dialog.setContentView(dialogView)
        val dialogWindow = dialog.window
        // The window attributes are read, resized and written back so the window applies the new
        // size; if the window is null, lp stays null and the size steps are skipped.
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        // Both dimensions come from the screen width, e.g. 1080 gives 756 wide by 540 high.
        lp?.width = (screenWidth * 0.7).toInt()
        lp?.height = (screenWidth * 0.5).toInt()
        dialog.window?.attributes = lp //设置dialog大小
        tvCancel.setOnClickListener {
            dialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            dialog.dismiss()
            callback.callback(1)
        }
        dialog.show()
        return dialog
    }

    /**
     * Shows an arbitrary layout in a cancelable dialog at the same 70% by 50% of screen width; no
     * listeners are attached, so closing is left to the user or the caller.
     */
    fun showBaseView(context: Context, layoutId: Int): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val view: View = LayoutInflater.from(context).inflate(layoutId, null)
        val dialog = Dialog(context, R.style.loading_dialog) //创建dialog
        dialog.setCancelable(true) //true表示可取消；false表示不可取消；
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.7).toInt()
        lp?.height = (screenWidth * 0.5).toInt()
        dialog.window?.attributes = lp //设置dialog大小
        dialog.show()
        return dialog
    }

    /**
     * Same flow as the content/callback showBaseView, with the alert layout and a window of 80% by
     * 40% of screen width, e.g. 1080 gives 864 x 432.
     */
    fun showAlert(context: Context, msg:String,callback: OnCallback<Int>): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val root: View = LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        val dialogView: View = root.findViewById(R.id.dialog_view)
        val tvCancel: TextView = root.findViewById(R.id.tv_cancel)
        val tvSure: TextView = root.findViewById(R.id.tv_sure)
        val tvContent: TextView = root.findViewById(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }
        val dialog = Dialog(context, R.style.loading_dialog) //创建dialog
        dialog.setCancelable(true) //true表示可取消；false表示不可取消；
        dialog.setContentView(dialogView)
        val dialogWindow = dialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()
        dialog.window?.attributes = lp //设置dialog大小
        tvCancel.setOnClickListener {
            dialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            dialog.dismiss()
            callback.callback(1)
        }
        dialog.show()
        return dialog
    }

    /**
     * Passing true hides the matching button; null or false leaves it visible. Both buttons only
     * dismiss, and there is no callback.
     */
    fun showAlert(context: Context, msg:String,isShowClose:Boolean?,isShowSure:Boolean?): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val root: View = LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        val dialogView: View = root.findViewById(R.id.dialog_view)
        val tvCancel: TextView = root.findViewById(R.id.tv_cancel)
        val tvSure: TextView = root.findViewById(R.id.tv_sure)
        val tvContent: TextView = root.findViewById(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }
        if (isShowSure == true){
            tvSure.visibility = View.GONE
        }
        if (isShowClose == true){
            tvCancel.visibility = View.GONE
        }
        val dialog = Dialog(context, R.style.loading_dialog) //创建dialog
        dialog.setCancelable(true) //true表示可取消；false表示不可取消；
        dialog.setContentView(dialogView)
        val dialogWindow = dialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()
        dialog.window?.attributes = lp //设置dialog大小
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvSure.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Not cancelable, so only the buttons close it; with both flags true no button remains and
     * only the returned Dialog can dismiss it. Cancel reports null and sure reports 1.
     */
    fun showAlert(context: Context, msg:String,isGoneClose:Boolean?,isGoneSure:Boolean?,callback: OnCallback<Int>): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val root: View = LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        val dialogView: View = root.findViewById(R.id.dialog_view)
        val tvCancel: TextView = root.findViewById(R.id.tv_cancel)
        val tvSure: TextView = root.findViewById(R.id.tv_sure)
        val tvContent: TextView = root.findViewById(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }
        if (isGoneSure == true){
            tvSure.visibility = View.GONE
        }
        if (isGoneClose == true){
            tvCancel.visibility = View.GONE
        }
        val dialog = Dialog(context, R.style.loading_dialog) //创建dialog
        dialog.setCancelable(false) //true表示可取消；false表示不可取消；
        dialog.setContentView(dialogView)
        val dialogWindow = dialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()
        dialog.window?.attributes = lp //设置dialog大小
        tvCancel.setOnClickListener {
            dialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            dialog.dismiss()
            callback.callback(1)
        }
        dialog.show()
        return dialog
    }

    /**
     * Same setup as the previous showAlert but cancelable, and it never calls show(), so the
     * caller must show the returned Dialog.
     */
    fun showLoginAlert(context: Context, msg:String,isGoneClose:Boolean?,isGoneSure:Boolean?,callback: OnCallback<Int>): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val root: View = LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        val dialogView: View = root.findViewById(R.id.dialog_view)
        val tvCancel: TextView = root.findViewById(R.id.tv_cancel)
        val tvSure: TextView = root.findViewById(R.id.tv_sure)
        val tvContent: TextView = root.findViewById(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }
        if (isGoneSure == true){
            tvSure.visibility = View.GONE
        }
        if (isGoneClose == true){
            tvCancel.visibility = View.GONE
        }
        val dialog = Dialog(context, R.style.loading_dialog) //创建dialog
        dialog.setCancelable(true) //true表示可取消；false表示不可取消；
        dialog.setContentView(dialogView)
        val dialogWindow = dialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()
        dialog.window?.attributes = lp //设置dialog大小
        tvCancel.setOnClickListener {
            dialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            dialog.dismiss()
            callback.callback(1)
        }
        // Returned unshown; a back press or outside touch after showing closes it without a
        // callback.
        return dialog
    }

    /**
     * Agreement dialog: msg is handed to WebUtils.webViewLoad for the embedded web view, and the
     * height uses the screen height, e.g. 1080 x 2340 gives 864 x 1638.
     */
    fun showAgreementContent(context: Context,msg:String,onCallback: OnCallback<Int>?): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        val root: View = LayoutInflater.from(context).inflate(R.layout.dialog_agreement_content, null)
        val dialogView: View = root.findViewById(R.id.dialog_view)
        val tvAlert: TextView = root.findViewById(R.id.tvAlert)
        val tvCancel: TextView = root.findViewById(R.id.tv_cancel)
        val tvSure: TextView = root.findViewById(R.id.tv_sure)
        val tvContent: TextView = root.findViewById(R.id.tvContent)
        val webview: CustomWebview = root.findViewById(R.id.webView)
        // The title is fixed text; msg only feeds the web view.
        tvAlert.text ="服务协议和隐私政策"
        // INVISIBLE keeps the cancel button's space in the layout but hides it, so tv_sure is the
        // practical way out of this non-cancelable dialog.
        tvCancel.visibility = View.INVISIBLE
        WebUtils.webViewLoad(msg,webview)
        val dialog = Dialog(context, R.style.loading_dialog) //创建dialog
        dialog.setCancelable(false) //true表示可取消；false表示不可取消；
        dialog.setContentView(dialogView)
        val dialogWindow = dialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenHeight * 0.7).toInt()
        dialog.window?.attributes = lp //设置dialog大小
        tvCancel.setOnClickListener {
            onCallback?.callback(1)
            dialog.dismiss()
        }
        // The callback runs before dismiss and is skipped when onCallback is null; both listeners
        // report 1.
        tvSure.setOnClickListener {
            onCallback?.callback(1)
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * tvSure is always hidden and the bottom row is always shown; type 0 relabels tvComplete, and
     * any other type keeps the layout text. Every button only dismisses.
     */
    fun showAlert(context: Context, content:String,type:Int):Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        //拿到Dialog的View
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_base_alert, null)
        //找到展示的View
        val linContent: View = view.findViewById<View>(R.id.dialogView)
        //拿到要展示的View
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val tvSure = view.findViewById<TextView>(R.id.tvSure)
        val tvComplete = view.findViewById<TextView>(R.id.tvComplete)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val linBottom = view.findViewById<LinearLayout>(R.id.linBottom)
        tvSure.visibility = View.GONE
        linBottom.visibility = View.VISIBLE
        // Uses the transparent style and a window of 70% by 40% of screen width, e.g. 1080 gives
        // 756 x 432.
        val loadingDialog = Dialog(context, R.style.loading_dialog_trans)
        if (type == 0){
            tvComplete.text = "充值"
        }
        tvContent.text = content
        loadingDialog.setCancelable(false) //不能通过点击外面取消
        loadingDialog.setContentView(linContent)
        val dialogWindow = loadingDialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.7).toInt()
        lp?.height = (screenWidth * 0.4).toInt()
        loadingDialog.window?.attributes = lp
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
        }
        tvComplete.setOnClickListener {
            loadingDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
        }
        loadingDialog.show()
        return loadingDialog
    }

    /**
     * type 1 shows the single tvSure button; any other value shows the bottom row with tvComplete
     * and tvCancel instead.
     */
    fun showAlert(context: Context, content:String,type:Int,onCallback: OnCallback<Int>?):Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        //拿到Dialog的View
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_base_alert, null)
        //找到展示的View
        val linContent: View = view.findViewById<View>(R.id.dialogView)
        //拿到要展示的View
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val tvSure = view.findViewById<TextView>(R.id.tvSure)
        val tvComplete = view.findViewById<TextView>(R.id.tvComplete)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val linBottom = view.findViewById<LinearLayout>(R.id.linBottom)
        //设置显示弹框类型
        val loadingDialog = Dialog(context, R.style.loading_dialog_trans)
        if (type == 1){
            tvSure.visibility = View.VISIBLE
            linBottom.visibility = View.GONE
        }else{
            tvSure.visibility = View.GONE
            linBottom.visibility = View.VISIBLE
        }
        tvContent.text = content
        loadingDialog.setCancelable(false) //不能通过点击外面取消
        loadingDialog.setContentView(linContent)
        val dialogWindow = loadingDialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.7).toInt()
        lp?.height = (screenWidth * 0.4).toInt()
        loadingDialog.window?.attributes = lp
        // tvSure and tvComplete report 1 and tvCancel reports 2, each before dismissing; a null
        // onCallback just dismisses.
        tvSure.setOnClickListener {
            onCallback?.callback(1)
            loadingDialog.dismiss()
        }
        tvComplete.setOnClickListener {
            onCallback?.callback(1)
            loadingDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            onCallback?.callback(2)
            loadingDialog.dismiss()
        }
        loadingDialog.show()
        return loadingDialog
    }

    /**
     * Like the previous overload, but a non-empty btnStr relabels tvComplete, and the window is
     * 85% by 40% of screen width, e.g. 1080 gives 918 x 432.
     */
    fun showAlert(context: Context, content:String,type:Int,btnStr:String,onCallback: OnCallback<Int>?):Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        //拿到Dialog的View
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_base_alert, null)
        //找到展示的View
        val linContent: View = view.findViewById<View>(R.id.dialogView)
        //拿到要展示的View
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val tvSure = view.findViewById<TextView>(R.id.tvSure)
        val tvComplete = view.findViewById<TextView>(R.id.tvComplete)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val linBottom = view.findViewById<LinearLayout>(R.id.linBottom)
        //设置显示弹框类型
        val loadingDialog = Dialog(context, R.style.loading_dialog_trans)
        // The label only matters when type is not 1, since tvComplete sits in linBottom, which
        // type 1 hides.
        if (!TextUtils.isEmpty(btnStr)){
            tvComplete.text = btnStr
        }
        if (type == 1){
            tvSure.visibility = View.VISIBLE
            linBottom.visibility = View.GONE
        }else{
            tvSure.visibility = View.GONE
            linBottom.visibility = View.VISIBLE
        }
        tvContent.text = content
        loadingDialog.setCancelable(false) //不能通过点击外面取消
        loadingDialog.setContentView(linContent)
        val dialogWindow = loadingDialog.window
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = (screenWidth * 0.85).toInt()
        lp?.height = (screenWidth * 0.4).toInt()
        loadingDialog.window?.attributes = lp
        tvSure.setOnClickListener {
            onCallback?.callback(1)
            loadingDialog.dismiss()
        }
        tvComplete.setOnClickListener {
            onCallback?.callback(1)
            loadingDialog.dismiss()
        }
        // Cancel reports 2, distinct from the 1 that both confirming buttons report.
        tvCancel.setOnClickListener {
            onCallback?.callback(2)
            loadingDialog.dismiss()
        }
        loadingDialog.show()
        return loadingDialog
    }


}
