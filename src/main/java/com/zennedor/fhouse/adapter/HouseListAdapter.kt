/*
 * Binds each HouseBean in a list to a row: cover image, sale-state badge, tags, a rounded-down
 * price range, an address, a collect toggle, and a commission text that is built from price fields
 * only when AppUtils.isEconomy() returns true. Taps on the row, on tvBaoBei and on rlShare read
 * datas at the bound position. They open HouseDetailActivity or BaobeiActivity with the item id
 * under "id", or show one shared PopupShare. The collect toggle goes through collect(), which
 * calls back with 1 only when the server result succeeds; the row then flips its own checked state
 * and posts an EventBus update.
 */
package com.zennedor.fhouse.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.adapter.AbstractBaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.popup.PopupShare
import com.zennedor.baselib.utils.ActivityManager
import com.zennedor.baselib.utils.AppUtils
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.TagUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.house.BaobeiActivity
import com.zennedor.fhouse.activity.house.HouseDetailActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.bean.HouseBean
import com.zennedor.fhouse.http.HttpManager
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.zennedor.fhouse.http.HttpUrl
import com.zennedor.fhouse.utils.CMD
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal

/**
 * The two-argument constructor leaves isCollect false; the three-argument one sets it afterwards.
 */
class HouseListAdapter(c: Context, d: ArrayList<HouseBean>) :
        AbstractBaseAdapter<HouseBean>(d) {

    private var context: Context? = c
    /**
     * Every bind and every click checks this list for null before indexing it by the bound
     * position.
     */
    var datas: ArrayList<HouseBean>? = d
    /**
     * When true, un-collecting an item removes it from datas, so the list only ever shows
     * collected items.
     */
    var isCollect = false
    /**
     * Created once from the constructor context and reused by every row, so showShare toggles one
     * window rather than one per item.
     */
    private var popupShare: PopupShare = PopupShare(c)


    constructor(c: Context, d: ArrayList<HouseBean>, isCollect: Boolean) : this(c, d) {
        this.isCollect = isCollect
    }

    @SuppressLint("DefaultLocale")
    override fun onViewBind(viewHolder: BaseViewHolder, i: Int) {
        val flTop = viewHolder.getCurrentView(R.id.flTop) as QMUIFrameLayout
        val clTags = viewHolder.getCurrentView(R.id.clTags) as LinearLayout
        val imgCover = viewHolder.getCurrentView(R.id.imgCover) as RoundedImageView
        val tvCollect = viewHolder.getCurrentView(R.id.tvCollect) as CheckedTextView
        val tvStateSale = viewHolder.getCurrentView(R.id.tvStateSale) as TextView
        val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
        val tvPrice = viewHolder.getCurrentView(R.id.tvPrice) as TextView
        val tvAddress = viewHolder.getCurrentView(R.id.tvAddress) as TextView
        val tvCommission = viewHolder.getCurrentView(R.id.tvCommission) as TextView

        flTop.setRadius(SizeUtils.dp2px(8f), 3)

        if (datas != null) {
            val bean = datas!![i]
            ImageLoader.showImage(context, bean.img, imgCover)
            // Only 0 and 2 get their own label and background; any other value, including null,
            // falls to the 在售 label.
            when (bean.stateSale) {
                0 -> {
                    tvStateSale.text = "待售"
                    tvStateSale.setBackgroundResource(R.drawable.bg_end_bottom_radius_4_yellow)
                }
                2 -> {
                    tvStateSale.text = "售罄"
                    tvStateSale.setBackgroundResource(R.drawable.bg_end_bottom_radius_4_blue)
                }
                else -> {
                    tvStateSale.text = "在售"
                    tvStateSale.setBackgroundResource(R.drawable.bg_end_bottom_radius_4_ff)
                }
            }
            if (!TextUtils.isEmpty(bean.moreTags)) {
                clTags.visibility = View.VISIBLE
                // A recycled holder may still hold tags from an earlier item, so they are cleared
                // before the new ones are added.
                clTags.removeAllViews()
                val strTags = AppUtils.strToList(bean.moreTags)
                TagUtils.addSingleTag(clTags, strTags, R.drawable.bg_arc_3_e6_red, Color.parseColor("#FFFFFF"))
            } else {
                clTags.visibility = View.GONE
            }
            tvName.text = bean.name
            // ROUND_DOWN to scale 0 drops decimals, e.g. a min of 120.9 and a max of 200.5 show as
            // "120~200".
            tvPrice.text = String.format(
                "%s~%s",
                bean.priceTotalMin?.setScale(0, BigDecimal.ROUND_DOWN),
                bean.priceTotalMax?.setScale(0, BigDecimal.ROUND_DOWN)
            )
            // A missing region or street becomes an empty side, e.g. a null region with street "X"
            // shows "-X".
            tvAddress.text = String.format("%s-%s", bean.regionName ?: "", bean.streetName ?: "")
            // A null isCollection counts as 0, so the item shows as collected only for values of 1
            // or more.
            tvCollect.isChecked = (bean.isCollection ?: 0) >= 1
            if (tvCollect.isChecked)
                tvCollect.text = "取消收藏"
            else
                tvCollect.text = "收藏"

            if (com.zennedor.fhouse.utils.AppUtils.isEconomy()) {
                var str: String? = null
                // The percentage form needs a positive priceRatioMax, with a null priceRatio read
                // as 0. For example, 1.5 and 2.0 give "佣金 1.50%~2.00%".
                if ((bean.priceRatio ?: 0.0) >= 0 && (bean.priceRatioMax ?: 0.0) > 0) {//按百分比
                    //佣金
                    str = String.format("佣金 %s%%", String.format("%.2f", bean.priceRatio ?: 0.0))
                    // Equal bounds print a single percentage rather than a range.
                    if (bean.priceRatio != bean.priceRatioMax)
                        str += String.format("~%s%%", String.format("%.2f", bean.priceRatioMax))
                } else if ((bean.priceRatio ?: 0.0) > 0) {
                    // Reached when there is no positive maximum but the ratio itself is positive,
                    // so only one percentage is shown.
                    str = String.format("佣金 %s%%", String.format("%.2f", bean.priceRatio))
                } else {
                    // This is the fixed amount, rounded up to two decimals, e.g. 1234.561 becomes
                    // ¥1234.57.
                    str = String.format("佣金 ¥%s", bean.priceView?.setScale(2, BigDecimal.ROUND_UP))
                }
                //到访奖金
                if (bean.priceLook != null && bean.priceLook?.compareTo(BigDecimal(0.0)) == 1) {
                    // This part is appended only when priceLook is strictly greater than zero;
                    // zero or null adds nothing.
                    str += String.format(" | 到访奖金 %s", bean.priceLook?.setScale(2, BigDecimal.ROUND_UP))
                }
                //现金奖
                if ((bean.cashRatio ?: 0.0) >= 0 && (bean.cashRatioMax ?: 0.0) > 0) {//按百分比
                    //现金奖
                    str += String.format("\n现金奖 %s%%", String.format("%.2f", bean.cashRatio))
                    // The cash section follows the same ratio-then-fixed order as the commission,
                    // but starts on a new line.
                    if (bean.cashRatio != bean.cashRatioMax)
                        str += String.format("~%s%%", String.format("%.2f", bean.cashRatioMax))
                } else if ((bean.cashRatio ?: 0.0) > 0) {
                    str += String.format("\n现金奖 %s%%", String.format("%.2f", bean.cashRatio))
                } else if (bean.cash != null && bean.cash?.compareTo(BigDecimal(0.0)) == 1) {
                    // When there is neither a cash ratio nor a positive cash amount, no cash
                    // section is added at all.
                    str += String.format("\n现金奖 ¥%s", bean.cash?.setScale(2, BigDecimal.ROUND_UP))
                }
                tvCommission.text = str
            } else {
                // In this case no price field is read, and every row shows the same text.
                tvCommission.text = "佣金 经纪人可见"
            }
        }

        // The listener is set again on each bind and captures i, the position the holder was bound
        // to.
        tvCollect.setOnClickListener {
            // When isLoginToLogin returns false, the click stops here and no request is sent.
            if (!com.zennedor.fhouse.utils.AppUtils.isLoginToLogin(ActivityUtils.getTopActivity())) return@setOnClickListener
            if (datas != null) {
                val id = datas!![i].id
                // A null id is sent as an empty string.
                collect(id?:"", object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        // collect() only ever passes 1, and only on a successful result, so the
                        // toggle changes only after the server accepts the change.
                        if (t==1){
                            tvCollect.isChecked = !tvCollect.isChecked
                            if (tvCollect.isChecked)
                                tvCollect.text = "取消收藏"
                            else{
                                tvCollect.text = "收藏"
                                //收藏列表中取消收藏后移除该项
                                if (isCollect){
                                    // The item is removed only when un-collecting inside a
                                    // collection list, followed by a full refresh.
                                    datas?.removeAt(i)
                                    notifyDataSetChanged()
                                }
                            }
                            // The event is posted for both collecting and un-collecting.
                            EventBus.getDefault().post(EventBean(CMD.ACTION_UPDATE_COLLECT))
                        }
                    }
                })
            }
        }

        viewHolder.setOnClickListener(R.id.clContent, object : IClickListener {
            override fun onClickView(view: View?) {
                if (datas != null) {
                    val bundle = Bundle()
                    bundle.putString("id", datas!![i].id)
                    com.zennedor.baselib.utils.ActivityManager.startActivity(HouseDetailActivity::class.java, bundle)
                }
            }
        })

        viewHolder.setOnClickListener(R.id.tvBaoBei, object : IClickListener {
            override fun onClickView(view: View?) {
                // Reporting requires login first and then isEconomy(); without the latter, the
                // certification dialog is shown instead.
                if (!com.zennedor.fhouse.utils.AppUtils.isLoginToLogin(ActivityUtils.getTopActivity())) return
                if (!com.zennedor.fhouse.utils.AppUtils.isEconomy()) {
                    showAuth()
                    return
                }
                if (datas != null) {
                    val bundle = Bundle()
                    bundle.putString("id", datas!![i].id)
                    com.zennedor.baselib.utils.ActivityManager.startActivity(BaobeiActivity::class.java, bundle)
                }
            }
        })

        viewHolder.setOnClickListener(R.id.rlShare, object : IClickListener {
            override fun onClickView(view: View?) {
                if (!com.zennedor.fhouse.utils.AppUtils.isLoginToLogin(ActivityUtils.getTopActivity())) return
                if (datas != null) {
                    showShare(datas!![i])
                }
            }
        })
    }

    private fun showShare(data: HouseBean?) {
        // A tap while the popup is showing closes it instead of reopening it.
        if (popupShare.isShowing) {
            popupShare.dismiss()
        } else {
            val userBean = MyApp.instance.userBean
            // Without a userBean, the popup is shown without updateData, keeping whatever data it
            // last held.
            if (userBean != null) {
                val title = data?.name ?: "安居宝"
                val content = context?.resources?.getString(R.string.app_info) ?: ""
                // SHARE_URL is filled from the user's id, encoded head image and nickname; the
                // house only supplies the title and image.
                val url = String.format(HttpUrl.SHARE_URL, userBean.id, Uri.encode(userBean.headImg), Uri.encode(userBean.nickname))
                val imgUrl = data?.img ?: ""
                popupShare.updateData(title, content, url, imgUrl)
            }
            popupShare.showPopupWindow()
        }
    }

    override fun itemLayout(): Int {
        return R.layout.view_home_house_list
    }

    /**
     * A result with isSuccess false shows its msg as a toast and never calls onCallback; a request
     * failure is also only shown as a toast.
     */
    internal fun collect(id: String, onCallback: OnCallback<Int>) {
        HttpRequest.send(HttpManager.request().collect(id), object : BaseObservableSubscriber<ResultBean<String>>(ActivityUtils.getTopActivity()) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    onCallback.callback(1)
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Choosing the button that returns 1 checks login again and then opens MyCertificationActivity
     * with the adapter's context, which is skipped if that context is null.
     */
    private fun showAuth() {
        CustomDialog.showAlert(ActivityUtils.getTopActivity(), "我们是一家专业服务房地产独立经纪人的平台，请马上认证为独立经纪人，用简单的方式去挣钱！",
                2, "认证", object : OnCallback<Int> {
            override fun callback(t: Int?) {
                if (t == 1) {
                    if (!com.zennedor.fhouse.utils.AppUtils.isLoginToLogin(ActivityUtils.getTopActivity())) return
                    context?.let { ActivityManager.startActivity(it, MyCertificationActivity::class.java) }
                }
            }
        })
    }

}
