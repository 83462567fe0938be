package com.zennedor.fhouse.custom

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R

/**
 * The security password prompt.
 */
object PWDDialog {

    /**
     * 确定 passes the entered password (an empty one is refused with a toast), 设置密码 passes "3"
     * and 修改密码 passes "4"; each closes the dialog first. Back or an outside tap closes it with no
     * callback.
     */
    fun showPwdAlert(activity: Activity, callback: OnCallback<String?>): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_pwd, null)
        val editPwd = view.findViewById<EditText>(R.id.editPwd)
        val dialog = Dialog(activity, R.style.loading_dialog)
        dialog.setCancelable(true)
        dialog.setContentView(view)
        dialog.window?.setLayout((ScreenUtils.getScreenWidth() * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        view.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            val pwd = editPwd.text.toString().trim()
            if (pwd.isEmpty()) {
                ToastUtils.showShort("请输入安全密码")
                return@setOnClickListener
            }
            dialog.dismiss()
            callback.callback(pwd)
        }
        view.findViewById<TextView>(R.id.tvSetPwd).setOnClickListener {
            dialog.dismiss()
            callback.callback("3")
        }
        view.findViewById<TextView>(R.id.tvChangePwd).setOnClickListener {
            dialog.dismiss()
            callback.callback("4")
        }
        dialog.show()
        return dialog
    }
}
