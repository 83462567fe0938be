/*
 * Shows one report record, fetched by an id passed in the intent: the customer's details, a
 * four-step status row and a newest-first timeline of records. initData attaches adapters to
 * statusList and axisList, then calls baobeiDetail. The response callback fills the text views,
 * builds axisList, sets houseState and notifies both adapters. Both bind listeners read these
 * shared fields, so until the response arrives the timeline is empty and the status row shows only
 * its first step as reached. Tapping the phone number checks permission, asks for confirmation,
 * then dials.
 */
package com.zennedor.fhouse.activity.house

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.blankj.utilcode.util.PhoneUtils
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BaoBeiBean
import com.zennedor.fhouse.bean.RecordBean
import com.zennedor.fhouse.http.HttpManager

class BaobeiDetailActivity: BaseActivity(), IClickListener {

    public override fun initView(){
        MyBarUtils.setTitle(this,true)
    }

    /**
     * Read from the "id" extra in initData. It becomes "" when the extra is missing, and that
     * value is still sent with the request.
     */
    private var detailId = ""
    /**
     * Labels for the four status cells. Index 0 to 3 lines up with houseState values 1 to 4.
     */
    private var statusList = arrayListOf("待确认","带看","认购","签约")
    private var statusAdapter: BaseAdapter<String>?=null
    private var axisAdapter:BaseAdapter<RecordBean>?=null
    /**
     * Backing list that axisAdapter holds. Only the response callback in baobeiDetail appends to
     * it.
     */
    private var axisList = ArrayList<RecordBean>()
    /**
     * Stays 0 until the response sets it. With 0, cells 1 to 3 all draw in their not-yet-reached
     * style.
     */
    private var houseState = 0//1待确认，2带看，3认购，4签约
    override fun layoutID(): Int {
        return R.layout.activity_baobei_detail
    }

    override fun initData() {
        // A missing extras bundle and a missing key both end up as "".
        detailId = this.intent.extras?.getString("id") ?: ""

        findViewById<RecyclerView>(R.id.rvStatus).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvRecord).isNestedScrollingEnabled = false

        // Four columns, so the four labels fill a single row.
        findViewById<RecyclerView>(R.id.rvStatus).layoutManager = GridLayoutManager(this,4)
        findViewById<RecyclerView>(R.id.rvRecord).layoutManager = LinearLayoutManager(this)

        statusAdapter = BaseAdapter<String>(statusList,R.layout.view_baobei_status_list)
        findViewById<RecyclerView>(R.id.rvStatus).adapter = statusAdapter
        findViewById<RecyclerView>(R.id.rvStatus).isFocusable = false
        statusAdapter?.setOnBindViewListener(object:OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgStatus = viewHolder.getCurrentView<ImageView>(R.id.imgStatus)
                val tvStatusName = viewHolder.getCurrentView<TextView>(R.id.tvStatusName)
                tvStatusName?.text = statusList[position]
                // Cell k (1 to 3) counts as reached when houseState >= k + 1. For example,
                // houseState 3 gives cells 1 and 2 the "_ing" icons with darker text, and cell 3
                // the plain icon with lighter text.
                when(position){
                    1->{
                        if (houseState >= 2){
                            // The !! throws if the item layout has no imgStatus view.
                            ImageLoader.showImage(this@BaobeiDetailActivity,R.drawable.icon_daikan_ing,imgStatus!!)
                            tvStatusName?.setTextColor(Color.parseColor("#333333"))
                        }else{
                            ImageLoader.showImage(this@BaobeiDetailActivity,R.drawable.icon_daikan,imgStatus!!)
                            tvStatusName?.setTextColor(Color.parseColor("#999999"))
                        }
                    }
                    2->{
                        if (houseState >= 3) {
                            ImageLoader.showImage(this@BaobeiDetailActivity, R.drawable.icon_rengou_ing, imgStatus!!)
                            tvStatusName?.setTextColor(Color.parseColor("#333333"))
                        }else{
                            ImageLoader.showImage(this@BaobeiDetailActivity, R.drawable.icon_rengou, imgStatus!!)
                            tvStatusName?.setTextColor(Color.parseColor("#999999"))
                        }
                    }
                    3->{
                        if (houseState >= 4) {
                            ImageLoader.showImage(this@BaobeiDetailActivity, R.drawable.icon_qianyue_ing, imgStatus!!)
                            tvStatusName?.setTextColor(Color.parseColor("#333333"))
                        }else{
                            ImageLoader.showImage(this@BaobeiDetailActivity, R.drawable.icon_qianyue, imgStatus!!)
                            tvStatusName?.setTextColor(Color.parseColor("#999999"))
                        }
                    }
                    else->{
                        // Cell 0 always draws as reached, whatever houseState is, including 0.
                        tvStatusName?.setTextColor(Color.parseColor("#333333"))
                        ImageLoader.showImage(this@BaobeiDetailActivity,R.drawable.icon_daiqueren_ing,imgStatus!!)
                    }
                }
            }
        })

        axisAdapter = BaseAdapter<RecordBean>(axisList,R.layout.view_record_axis_list)
        findViewById<RecyclerView>(R.id.rvRecord).adapter = axisAdapter
        findViewById<RecyclerView>(R.id.rvRecord).isFocusable = false
        axisAdapter?.setOnBindViewListener(object :OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgStatus = viewHolder.getCurrentView<ImageView>(R.id.imgStatus)
                val tvContent = viewHolder.getCurrentView<TextView>(R.id.tvContent)
                val tvTime = viewHolder.getCurrentView<TextView>(R.id.tvTime)

                // Rows follow axisList order, which is newest-first after the reverse in
                // baobeiDetail.
                tvContent?.text = axisList[position].description
                tvTime?.text = axisList[position].createTime

                // Only the top row, the most recent entry, gets the completed icon. Every older
                // row gets the record icon.
                if (position == 0){
                    imgStatus!!.load(R.drawable.icon_wancheng){ }
                }else{
                    imgStatus!!.load(R.drawable.icon_jilu){ }
                }
            }
        })

        // Runs after both adapters are attached, so the notifyDataSetChanged calls in the callback
        // have adapters to refresh.
        baobeiDetail()

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TextView>(R.id.tvTel).setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.tvTel->{
                // Without call permission this only starts the request and returns. The user must
                // tap again after granting it.
                if (!PermissionUtils.isPermission(this,*PermissionUtils.callPermission)){
                    PermissionUtils.requestPermission(*PermissionUtils.callPermission)
                    return
                }
                CustomDialog.showAlert(this,"确定要拨打客户电话?",2,object :OnCallback<Int>{
                    override fun callback(t: Int?) {
                        // Only a callback value of 1 dials. Any other value, or null, does
                        // nothing.
                        if (t == 1){
                            // Dials whatever tvTel currently shows. That is the response's phone
                            // once loaded, otherwise the layout's initial text.
                            PhoneUtils.call(findViewById<TextView>(R.id.tvTel).text.toString())
                        }
                    }
                })
            }
            R.id.btnBack->{finish()}
        }
    }

    private fun baobeiDetail(){
        HttpRequest.send(HttpManager.request().baoBeiDetail(detailId),
            object :BaseObservableSubscriber<ResultBean<BaoBeiBean>>(){
                override fun onSuccess(t: ResultBean<BaoBeiBean>) {
                    // A failed result only shows the server message. A successful result with null
                    // data changes nothing on screen.
                    if (t.isSuccess){
                        t.data?.also { baobeiBean ->
                            findViewById<TextView>(R.id.tvNickname).text = baobeiBean.name
                            findViewById<TextView>(R.id.tvTel).text = baobeiBean.phone
                            findViewById<TextView>(R.id.tvCardNo).text = baobeiBean.idCard
                            // An empty remark leaves tvRemark with its layout text.
                            if (!TextUtils.isEmpty(baobeiBean.remarks)){
                                findViewById<TextView>(R.id.tvRemark).text = String.format("备注:%s",baobeiBean.remarks)
                            }
                            findViewById<TextView>(R.id.tvAreaName).text = baobeiBean.houseName

                            // Stage entries are appended oldest-first: waiting, confirmed,
                            // viewings, subscription, signing. Each is added only when its time
                            // field is non-empty.
                            if (!TextUtils.isEmpty(baobeiBean.applyWaitTime)){
                                val record = RecordBean()
                                record.createTime = baobeiBean.createTime
                                record.description = "报备待确认"
                                axisList.add(record)
                            }
                            if (!TextUtils.isEmpty(baobeiBean.applyConfirmTime)){
                                val record = RecordBean()
                                record.createTime = baobeiBean.applyConfirmTime
                                record.description = "报备已确认"
                                axisList.add(record)
                            }
                            baobeiBean.houseLookList?.also {
                                if (it.isNotEmpty()){
                                    // Reverses the bean's own list in place before appending. The
                                    // later reverse of the whole list then restores this segment
                                    // to the server's order. For example, houses [x, y] are
                                    // appended as [y, x], then come out as x, y again.
                                    it.reverse()
                                    axisList.addAll(it)
                                }
                            }
                            if (!TextUtils.isEmpty(baobeiBean.subscriptionTime)){
                                val record = RecordBean()
                                record.createTime = baobeiBean.subscriptionTime
                                record.description = "已认购"
                                axisList.add(record)
                            }
                            if (!TextUtils.isEmpty(baobeiBean.signTime)){
                                val record = RecordBean()
                                record.createTime = baobeiBean.signTime
                                record.description = "已签约"
                                axisList.add(record)
                            }
                            // Flips the timeline to newest-first. For example, [wait, confirm, y,
                            // x, sign] becomes [sign, x, y, confirm, wait].
                            axisList.reverse()
                            axisAdapter?.notifyDataSetChanged()

                            // A null state falls back to 0. Rebinding the status row then applies
                            // the thresholds used in the bind listener.
                            houseState = baobeiBean.state ?: 0
                            statusAdapter?.notifyDataSetChanged()
                        }
                    }else{
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    // A transport-level failure only shows its message. The views and lists stay
                    // as they were.
                    ToastUtils.showShort(msg)
                }

            })
    }

}
