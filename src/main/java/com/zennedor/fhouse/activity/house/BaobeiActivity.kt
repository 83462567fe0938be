/*
 * Collects a customer report for one house and sends it to the server. The house id comes from the
 * launching intent. That id, the chosen sex, name, masked phone, optional ID card number, visit
 * time and remark all collect in requestParam, which submit checks and saveBaobei sends. The phone
 * is split across two fields: editPhone takes the first three digits and then locks, and
 * editPhone2 takes the rest behind a leading space, with two TextWatchers passing focus between
 * them. At start, two sysList calls fill the service phone and the copyable account text; a
 * successful save posts an EventBus event and closes the screen.
 */
package com.zennedor.fhouse.activity.house

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.picker.PickerUtils
import com.zennedor.baselib.utils.DateUtils
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.CMD
import com.zennedor.fhouse.utils.IDCard
import com.zennedor.fhouse.utils.RecordMediaPlayer
import kotlinx.android.synthetic.main.activity_baobei.*
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 * @desc    : 报备
 */
class BaobeiActivity : BaseActivity(), IClickListener {


    override fun layoutID(): Int {
        return R.layout.activity_baobei
    }

    /**
     * Holds "" when the activity is started without an "id" extra, and that empty value is still
     * sent as houseId.
     */
    private var  houseId =""
    /**
     * Shared by initView, the sex listener and submit, and sent as-is by saveBaobei, so keys
     * written earlier stay in the map across repeated submit attempts.
     */
    private val requestParam = HashMap<String, String>()


    override fun initView() {
        MyBarUtils.setTitle(this, true)
        houseId = intent.extras?.getString("id") ?: ""
        requestParam["houseId"] = houseId

    }

    override fun initData() {
        // The player gets its asset and status listener here and is released in onDestroy; the
        // listener only logs each status.
        RecordMediaPlayer.get(this)?.setAssetsSource(this,"baobei.wav")
        RecordMediaPlayer.get(this)?.setOnMediaStatusListener(object : RecordMediaPlayer.OnMediaStatusListener{
            override fun onStart() {
                LogUtils.e("===开始播放")
            }

            override fun onCompletion() {
                LogUtils.e("===播放完成")
            }

            override fun onError() {
                LogUtils.e("===播放错误")
            }

        })

        // Written before the listener is attached so every request has a sex even if the radio
        // group is never touched; rbMan maps to "1" and rbWoman to "0".
        requestParam["sex"] = "1"
        rbGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbMan -> {
                    requestParam["sex"] = "1"
                }
                R.id.rbWoman -> {
                    requestParam["sex"] = "0"
                }
            }
        }


        // Two independent requests fill tvTel and tvCopy when their responses arrive.
        sysList("customerPhone")
        sysList("onlinePhone")

        titleView.btnBack.setOnClickListener(this)
        tvTime.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        tvTel.setOnClickListener(this)
        tvCopy.setOnClickListener(this)
        layoutTel.setOnClickListener(this)
        editPhone.addTextChangedListener(object :TextWatcher{
            private var oldStr = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldStr  = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val text = editPhone?.text ?:""
                val length = editPhone?.text?.length ?:0
                // isEnabled is cleared before the setText below, so the change that setText causes
                // comes back here and returns at once, and the truncation runs only once.
                if(!editPhone.isEnabled)return
                // Worked case: pasting "13812" keeps "138", shows tvxx, locks this field and moves
                // focus to editPhone2.
                if(length>=3){
                    tvxx.visibility = View.VISIBLE
                    editPhone.clearFocus()
                    editPhone2.requestFocus()

                    editPhone.isEnabled = false
                    editPhone.setText(text.subSequence(0,3).toString())
                    editPhone.setSelection(editPhone.text.length)

                    // The single space acts as a marker: editPhone2 becomes empty only when this
                    // space is deleted, and that sends the user back to editPhone.
                    editPhone2.setText(" ")
                    editPhone2.setSelection(editPhone2.text.length)
                }
            }


            override fun afterTextChanged(s: Editable?) {
            }

        })

        editPhone2.addTextChangedListener(object :TextWatcher{
            private var oldStr2 = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldStr2  = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = editPhone2?.text ?:""
                val length = editPhone2?.text?.length ?:0
                // Clearing the second field unlocks the first field, hides tvxx and moves focus
                // back, so the user can edit the three leading digits again.
                if(text.isEmpty() || length == 0){
                        editPhone.isEnabled = true
                        tvxx.visibility = View.GONE
                        editPhone2.clearFocus()
                        editPhone.requestFocus()
                }
                // Keeps the marker space at index 0. For example, if oldStr2 was " 1234" and the
                // space is deleted, leaving "1234", indexOf returns -1, and the text is reset to "
                // 1234" with the cursor at the end.
                if(tvxx.visibility == View.VISIBLE && text.indexOf(" ") != 0){
                    editPhone2.setText(" "+"${oldStr2.replace(" ","")}")
                    editPhone2.setSelection(editPhone2.text.length)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

    }

    override fun onClickView(view: View?) {
        when (view?.id) {

            R.id.btnBack -> {
                finish()
            }
            R.id.tvTel -> {
                //检测权限
                val permissions = PermissionUtils.getCallPermission()
                // When permission is missing it is only requested, and the user has to tap again
                // to reach the dialog.
                if (!PermissionUtils.isPermission(this, *permissions)) {
                    PermissionUtils.requestPermission(*permissions)
                    return
                }
                CustomDialog.showAlert(this, "确定要拨打客服电话?", 2, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        // Only a callback value of 1 dials, using whatever number tvTel shows at
                        // that moment.
                        if (t == 1) {
                            PhoneUtils.call(tvTel.text.toString())
                        }
                    }
                })

            }

            R.id.tvCopy -> {
                ToastUtils.showShort("微信号已复制到剪切板")
                val cmb: ClipboardManager? = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val text = tvCopy.text
                // Copies only the text before the first space, which drops the " 点击复制" suffix
                // added in sysList; for example, "abc123 点击复制" copies "abc123".
                val mClipData: ClipData  = ClipData.newPlainText("data",text.subSequence(0,text.indexOf(" ")))
                cmb?.setPrimaryClip(mClipData)

            }

            R.id.tvTime -> {
                // The keyboard is hidden first so the picker is not covered.
                KeyboardUtils.hideSoftInput(this)
                PickerUtils.getInstance(this).showTimePickerView2(object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // The formatted string shown here is read back in submit and sent as
                        // visitTime.
                        tvTime.text = DateUtils.toYMDHM(date?.time)
                    }
                })
            }
            R.id.tvSubmit -> {
                submit()
            }


            R.id.layoutTel->{
                // Taps are ignored until editPhone holds its three digits, because editPhone2 is
                // only meant to be used after that.
                if(editPhone.text.toString().length<3)return
                editPhone2.requestFocus()
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editPhone2, InputMethodManager.SHOW_IMPLICIT)

            }

        }

    }


    //提交
    private fun submit() {
        val name = editName.text.toString().trim()
        val phone = editPhone.text.toString().trim()
        val phone2 = editPhone2.text.toString().trim()
        val card = editCard.text.toString().trim()
        val time = tvTime.text.toString().trim()
        val remark = editRemark.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入姓名")
            return
        }

        // phone2 is trimmed, so an editPhone2 that holds only the marker space counts as empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone2)) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        // The ID card number is optional and is checked only when entered; an empty value is still
        // written as idCard.
        if (!TextUtils.isEmpty(card))
            if (!IDCard.IDCardValidate(card)) {
                ToastUtils.showShort("请输入正确的身份证号")
                return
            }

        if (TextUtils.isEmpty(time)) {
            ToastUtils.showShort("请选择到达时间")
            return
        }

        // Remarks are sent only when non-empty, while the other fields are always written.
        if(!TextUtils.isEmpty(remark)){
            requestParam["remarks"] = remark
        } else requestParam.remove("remarks")
        requestParam["name"] = name
        // For example, "138" and "5678" become "138****5678"; the digits in between are never
        // collected.
        requestParam["phone"] = "${phone.trim()}****${phone2.trim()}"
        requestParam["idCard"] = card
        requestParam["visitTime"] = time

        saveBaobei();

    }

    private fun saveBaobei() {
        // Sends the whole shared map, including houseId and sex set earlier.
        HttpRequest.send(HttpManager.request().saveBaobei(requestParam), object : BaseObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                ToastUtils.showShort(t.msg)
                if (t.isSuccess) {
                    // ACTION_UPDATE_BAOBEI is posted before finishing so that listeners learn a new record
                    // exists; the server message is shown on success and failure alike.
                    EventBus.getDefault().post(EventBean(CMD.ACTION_UPDATE_BAOBEI))
                    finish()
                }

            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }

        })
    }


    //获取客服电话和微信号
    private fun sysList(type: String) {
        HttpRequest.send(HttpManager.request().getSysList(type), object : BaseObservableSubscriber<ResultBean<MutableList<BanBean>>>() {
            override fun onSuccess(t: ResultBean<MutableList<BanBean>>) {
                if (t.isSuccess) {
                    val data = t.data
                    // Only the first element is used; a null or empty list leaves the view as it
                    // was.
                    if (data != null && data.isNotEmpty()) {
                        when (type) {
                            "customerPhone" -> {
                                tvTel.text = data[0].codeValue
                            }
                            "onlinePhone" -> {
                                // The suffix added here is what the tvCopy handler strips off at
                                // the first space.
                                tvCopy.text = "%s 点击复制".format(data[0].codeValue)
                            }

                        }
                    }
                } else {
                    // A server-side failure shows its message; transport failures arrive in
                    // onFailed.
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player configured in initData when the screen is destroyed.
        RecordMediaPlayer.get(this)?.release()
    }

}
