/*
 * Lets the user set or change a password after verifying a phone number by SMS code. Tapping the
 * get-code button checks the phone, starts a 60-second countdown that locks the button, shows the
 * code field, and then asks for a server timestamp; only that request's success triggers the
 * signed SMS request. Submitting checks every field, writes them into the shared requestParam map
 * and posts it, closing the screen on success. The launch extra only changes the title.
 */
package com.zennedor.fhouse.activity.person

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MD5Utils
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.RegexUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.OtherBean
import com.zennedor.fhouse.http.HttpManager
import kotlinx.android.synthetic.main.activity_pwd_change.*

class PwdChangeActivity : BaseActivity(), IClickListener {

    // A value of 1 selects the "set" title. Any other value, including the 0 used when extras are
    // missing, selects the "change" title.
    private var type = 0
    private var timeCount: TimeCount? = null
    // Reused across submits. Each submit overwrites the same three keys before posting.
    private val requestParam = HashMap<String, String>()

    override fun layoutID(): Int {
        return R.layout.activity_pwd_change
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        // getInt returns 0 when the key is absent from the bundle.
        type = if (intent.extras != null) intent.extras!!.getInt("type") else 0
        if (type == 1) {
            titleView.tvTitle.text = "设置密码"
        } else {
            titleView.tvTitle.text = "修改密码"
        }
        // Runs 60000 ms in 1000 ms ticks, so the button label counts down once per second until
        // onFinish restores it.
        timeCount = TimeCount(this, 60000, 1000)
    }

    override fun initData() {
        val bean = MyApp.instance.userBean
        if (bean != null) {
            // Prefills the account only when a user bean exists; otherwise the field stays empty
            // for manual entry.
            editTel.setText(bean.account)
        }
        tvSubmit.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvGetCode -> {
                val phone = editTel.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(phone)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                // The countdown starts before any network call, so the button stays locked even if
                // the timestamp or code request fails. It unlocks only when the timer ends.
                timeCount?.start()
                editCode.visibility = View.VISIBLE
                getTimeStamp(phone)
            }
            R.id.tvSubmit -> {
                submit()
            }
        }
    }

    // Checks run in a fixed order and stop at the first failure with its own toast. Values are
    // trimmed first, so "abc " and "abc" count as matching passwords.
    private fun submit() {
        val phone = editTel.text.toString().trim()
        val msgCode = editCode.text.toString().trim()
        val pwd = editPwd.text.toString().trim()
        val pwd2 = editPwd2.text.toString().trim()

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (!RegexUtils.isPhone(phone)) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(msgCode)) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("请输入密码")
            return
        }
        if (TextUtils.isEmpty(pwd2)) {
            ToastUtils.showShort("请输入确认密码")
            return
        }
        if (pwd != pwd2) {
            ToastUtils.showShort("两次输入密码不一致")
            return
        }
        requestParam["account"] = phone
        requestParam["msgCode"] = msgCode
        // The password is posted as entered after trimming. MD5 is applied only to the SMS
        // signature, not here.
        requestParam["securityPassword"] = pwd
        updatePwd()
    }

    private fun getTimeStamp(phone: String) {
        // This is the first of two chained calls. getMsgCode runs only from this success branch,
        // because it needs the timestamp to build its signature.
        HttpRequest.send(HttpManager.request().getTimeStamp(phone), object : BaseObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    // A null timestamp becomes empty, so the signature is then built from the
                    // phone and salt alone.
                    val timestamp = t.data ?: ""
                    val secretWord = "SIGN_SALT_PLACEHOLDER"
                    // Sign the SMS request with MD5 of phone + server timestamp + salt
                    val str = String.format("%s%s%s", phone, timestamp, secretWord)
                    val secret = MD5Utils.encode(str)
                    getMsgCode(phone, secret)
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    // Only failures are reported. A successful send shows nothing, since the code field is already
    // visible.
    internal fun getMsgCode(phone: String, secret: String) {
        HttpRequest.send(HttpManager.request().getMsgCode(phone, secret), object : BaseObservableSubscriber<ResultBean<OtherBean>>(this) {
            override fun onSuccess(t: ResultBean<OtherBean>) {
                if (!t.isSuccess) {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun updatePwd() {
        HttpRequest.send(HttpManager.request().updatePwd(requestParam), object : BaseObservableSubscriber<ResultBean<String>>(this@PwdChangeActivity) {
            override fun onSuccess(t: ResultBean<String>) {
                // The server message is shown for both outcomes, but the screen closes only on
                // success.
                ToastUtils.showShort(t.msg)
                if (t.isSuccess) {
                    finish()
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from updating views of a destroyed activity.
        timeCount?.cancel()
    }

    // Looks up tvGetCode through the held activity on every tick and on finish, disabling it while
    // counting and re-enabling it with its original label at the end.
    internal class TimeCount(private val activity: PwdChangeActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            activity.findViewById<TextView>(R.id.tvGetCode).isEnabled = true
            activity.findViewById<TextView>(R.id.tvGetCode).text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tvGetCode).isEnabled = false
            // Integer division drops the remainder: 42500 ms left gives 42, shown as "42s".
            activity.findViewById<TextView>(R.id.tvGetCode).text = String.format("%ds", millisUntilFinished / 1000)
        }
    }
}
