/*
 * Phone-number and SMS-code login screen. Tapping get-code checks the phone, starts a 60-second
 * countdown on that button, asks the server for a time-limited value, and then requests the SMS
 * with an MD5 secret built from it. Tapping login checks the agreement box, the phone and the code
 * before calling login. A successful login sets push tags and an alias, saves the token, stores
 * the user on MyApp, opens the next screen and finishes. The companion instance and the countdown
 * are set in initView and released in onDestroy.
 */
package com.zennedor.fhouse.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ActivityManager
import com.zennedor.baselib.utils.MD5Utils
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.RegexUtils
import com.zennedor.baselib.utils.SharePreUser
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MainActivity
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.bean.OtherBean
import com.zennedor.fhouse.bean.UserBean
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.AppUtils
import kotlinx.android.synthetic.main.activity_login.*
import java.util.HashSet

class LoginActivity : BaseActivity(), IClickListener {

    companion object {
        /**
         * Points at the live login screen between initView and onDestroy, and is null otherwise.
         */
        var instance: LoginActivity? = null
    }

    /**
     * Null until initView runs, hence the safe calls on it.
     */
    private var timeCount:TimeCount? = null

    override fun layoutID(): Int  = R.layout.activity_login

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        instance = this
        // 60 000 ms in total with a tick every 1000 ms, so the button counts down in whole
        // seconds.
        timeCount = TimeCount(this,60*1000,1000)
    }

    override fun initData() {
        initLabel()
        tvLogin.setOnClickListener(this)
        imgClose.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        rlCheck.setOnClickListener(this)
    }

    /**
     * Builds "请阅读并同意《用户协议》和《隐私政策》". Each bracketed title is its own clickable span that opens
     * WebActivity, with type 3 for the agreement and 4 for the privacy policy.
     */
    private fun initLabel() {
        tvAgreement.setText("请阅读并同意")
        val span = SpannableString("《用户协议》")
        span.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                // A transparent highlight stops the tap from leaving a coloured background on the
                // link.
                tvAgreement.setHighlightColor(ContextCompat.getColor(this@LoginActivity,R.color.transparent))
                startActivity(Intent(this@LoginActivity,WebActivity::class.java)
                    .putExtra("type",3)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false//去下划线
                ds.color = Color.parseColor("#555555")//设置颜色
            }
        }, 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(span)
        tvAgreement.append("和")
        val span2 = SpannableString("《隐私政策》")
        span2.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                tvAgreement.setHighlightColor(ContextCompat.getColor(this@LoginActivity,R.color.transparent))
                startActivity(Intent(this@LoginActivity,WebActivity::class.java)
                    .putExtra("type",4)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false//去下划线
                ds.color = Color.parseColor("#555555")//设置颜色
            }
        }, 0, span2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(span2)
        // Without LinkMovementMethod the TextView never dispatches taps to the ClickableSpans, so
        // neither link would open.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()    //将事件交给系统
    }

    override fun onClickView(v: View?) {
        when(v?.id){
            R.id.tvLogin->{                     //登录
                // The agreement is checked before anything else, so phone and code errors only
                // show once the box is ticked.
                if (!cbStatus.isChecked) {
                    ToastUtils.showShort("请阅读并同意协议")
                    return
                }
                val tel = editTel.text.toString().trim()
                val code = editCode.text.toString().trim()
                if (TextUtils.isEmpty(tel)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(tel)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort("请输入验证码")
                    return
                }
                login(tel,code)
            }
            R.id.imgClose->{                    //清空手机号
                editTel.setText("")
            }
            R.id.tvGetCode-> {                  //获取验证码
                val tel = editTel.text.toString().trim()
                if (TextUtils.isEmpty(tel)) {
                    ToastUtils.showShort("请输入手机号")
                    return
                }
                if (!RegexUtils.isPhone(tel)) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return
                }
                // The countdown starts before the request is sent, so the button stays disabled
                // for the full minute even if the request fails.
                timeCount?.start()
                getTimeStamp(tel)
            }
            R.id.btnBack->{                     //返回
                finish()
            }
            R.id.rlCheck->{                     //选中协议
                // Tapping anywhere on the row flips the checkbox.
                cbStatus.isChecked = !cbStatus.isChecked
            }

        }
    }

    /***
     * 获取时效性秘钥
     */
    private fun getTimeStamp(phone:String){
        // Two-step code request. The server returns a time-limited string, which is joined as
        // phone + data + "house" and MD5-encoded for getMsgCode. For example, phone P with data
        // "abc" hashes "Pabchouse". Null data becomes an empty string.
        HttpRequest.send(HttpManager.request().getTimeStamp(phone),object :BaseObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess){
                    val secret = String.format("%s%s%s", phone, t.data?:"", "house")
                    val encodeSecret = MD5Utils.encode(secret)
                    getMsgCode(phone,encodeSecret)
                }else
                    ToastUtils.showShort(t.msg)
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /***
     * 验证码请求
     */
    fun getMsgCode(phone:String,secret:String){
        // Only failures are shown; a successful send gives no message, and the running countdown
        // is the only feedback.
        HttpRequest.send(HttpManager.request().getMsgCode(phone,secret),object :BaseObservableSubscriber<ResultBean<OtherBean>>(this){
            override fun onSuccess(t: ResultBean<OtherBean>) {
                if (!t.isSuccess){
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /***
     * 登录请求
     */
    private fun login(phone:String,code:String){
        HttpRequest.send(HttpManager.request().login(phone,code),object :BaseObservableSubscriber<ResultBean<UserBean>>(this){
            override fun onSuccess(t: ResultBean<UserBean>) {
                if (t.isSuccess){
                    // A success with null data does nothing, and the screen stays open.
                    t.data?.let {
                        val tags = HashSet<String>()
                        tags.add("user")
                        // The sequence numbers 2 and 1 tell the tag and alias results apart in
                        // JPush callbacks. A null user id binds an empty alias.
                        JPushInterface.setTags(this@LoginActivity,2,tags)//设置标签
                        JPushInterface.setAlias(this@LoginActivity,1,it.id?:"")//绑定别名
                        // The token is persisted under Constance.TOKEN.v2, with null stored as an
                        // empty string.
                        SharePreUser.saveString(Constance.TOKEN.v2,it.token?:"")
                        MyApp.instance.userBean = it
                        // If AppUtils.isEconomy() is false, the user is sent to
                        // MyCertificationActivity with from=1. Otherwise MainActivity is started
                        // only when ActivityManager holds at most one activity, meaning login is
                        // the sole screen. When other screens exist, finishing simply reveals the
                        // one underneath.
                        if (!AppUtils.isEconomy()){                        //非经济人
                            val bundle = Bundle()
                            bundle.putInt("from", 1)
                            startActivity(MyCertificationActivity::class.java,bundle)
                        }else {
                            if (ActivityManager.getActivityList().size <= 1) {
                                startActivity(MainActivity::class.java)
                            }
                        }
                        // Runs on both branches, so a successful login always closes this screen.
                        finish()
                    }
                }else
                    ToastUtils.showShort(t.msg)
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Looks up tvGetCode afresh on every tick and disables it while counting. The label shows
     * whole seconds left, e.g. 45 300 ms gives "45s". When the countdown finishes, the button is
     * re-enabled and its text reset.
     */
    class TimeCount(private val activity:LoginActivity, millisInFuture:Long, countDownInterval:Long)
        : CountDownTimer(millisInFuture,countDownInterval){

        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tvGetCode).let {
                it.isEnabled = false
                it.text = String.format("%ds", millisUntilFinished/1000)
            }
        }

        override fun onFinish() {
            activity.findViewById<TextView>(R.id.tvGetCode).let {
                it.isEnabled = true
                it.setText("获取验证码")
            }
        }
    }

    /**
     * Cancelling stops further ticks touching views of a destroyed activity. Clearing instance
     * drops the static reference to this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeCount?.cancel()
        instance = null
    }
}
