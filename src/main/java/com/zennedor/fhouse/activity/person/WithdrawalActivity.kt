/*
 * Lets the user request a withdrawal of their balance to a bank account. initData shows the cached
 * balance, cut to two decimals, as the withdrawable total, limits the amount field's input, and
 * wires the buttons. "All" copies that total into the amount field. submit checks the amount
 * first, then each bank and contact field in turn, stopping at the first problem with a toast. It
 * then fills requestParam, and withdrawal sends it, returning RESULT_OK and closing only when the
 * server reports success.
 */
package com.zennedor.fhouse.activity.person

import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.AppUtils
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.http.HttpManager
import kotlinx.android.synthetic.main.activity_withdrawal.*
import java.math.BigDecimal

/**
 * @describe 申请提现
 */
class WithdrawalActivity : BaseActivity(),IClickListener {

    /**
     * totalPrice is the truncated balance shown on screen and used as the upper limit; withPrice
     * is the amount parsed on the latest submit.
     */
    private var totalPrice:BigDecimal?=null
    private var withPrice:BigDecimal?=null

    private var requestParam = HashMap<String,String>()

    override fun onClick(view: View?) {
        super<IClickListener>.onClick(view)
    }

    override fun initView() {
        MyBarUtils.setTitle(this,true)
    }

    override fun initData() {
        MyApp.getInstance().userBean?.let {
            // ROUND_DOWN drops extra digits instead of rounding, e.g. a balance of 12.345 becomes
            // 12.34, and the check in submit compares against this truncated value.
            totalPrice = it.balance?.setScale(2,BigDecimal.ROUND_DOWN)
            tvTotalPrice.text = String.format("可提现总金额: ￥%s",totalPrice)
        }

        AppUtils.setFilterMaxNum2(editPrice,10,2)

        tvAll.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> finish()
            // With no cached balance the field is filled with 0, which the minimum-of-1 check then
            // rejects.
            R.id.tvAll -> editPrice.setText(String.format("%s",totalPrice?:0))
            R.id.tvSubmit -> submit()
        }
    }

    private fun submit(){
        val account = editBankNo.text.toString().trim()
        val platform = editBankName.text.toString().trim()
        val receiveMan = editUserName.text.toString().trim()
        val linkWay = editTel.text.toString().trim()
        val money = editPrice.text.toString().trim()

        if (TextUtils.isEmpty(money)){
            ToastUtils.showShort("请填写提现金额")
            return
        }
        withPrice = BigDecimal(money)
        LogUtils.e("====提现的金额==="+withPrice)

        // compareTo gives -1 only when the amount is below 1, so 0.5 is rejected while exactly 1
        // passes.
        if ((withPrice?.compareTo(BigDecimal(1)) ?: 0) == -1){
            ToastUtils.showShort("提现金额不能小于1")
            return
        }

        // A missing balance counts as zero, so any amount that passed the minimum check is refused
        // here; an amount equal to the balance, e.g. 12.34 against 12.34, gives 0 and passes.
        if ((withPrice?.compareTo(totalPrice ?: BigDecimal.ZERO) ?: 0) == 1){
            ToastUtils.showShort("提现金额不能大于余额")
            return
        }

        if (TextUtils.isEmpty(account)){
            ToastUtils.showShort("请输入银行卡号")
            return
        }

        if (TextUtils.isEmpty(platform)){
            ToastUtils.showShort("请输入开户行")
            return
        }
        if (TextUtils.isEmpty(receiveMan)){
            ToastUtils.showShort("请输入收款姓名")
            return
        }
        if (TextUtils.isEmpty(linkWay)){
            ToastUtils.showShort("请输入收款人电话")
            return
        }

        requestParam["account"] = account
        requestParam["platform"] = platform
        requestParam["receiveMan"] = receiveMan
        requestParam["linkWay"] = linkWay
        // The amount is cut to two decimals before sending, e.g. 5.678 is sent as 5.67.
        requestParam["money"] = String.format("%s", withPrice?.setScale(2,BigDecimal.ROUND_DOWN) ?: "")

        withdrawal()
    }

    /**
     * 申请提现
     */
    private fun withdrawal(){
        HttpRequest.send(HttpManager.request().withdrawal(requestParam),object: BaseObservableSubscriber<ResultBean<String>>(this){
            override fun onSuccess(t: ResultBean<String>) {
                // A response that arrives but is not marked successful keeps the form open and
                // shows the server's message.
                if (t.isSuccess){
                    ToastUtils.showShort("申请成功，请等待审核")
                    // RESULT_OK reaches the starting activity only on this success path; leaving
                    // with the back button does not set it here.
                    this@WithdrawalActivity.setResult(RESULT_OK)
                    this@WithdrawalActivity.finish()
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    override fun layoutID(): Int {
        return R.layout.activity_withdrawal
    }
}
