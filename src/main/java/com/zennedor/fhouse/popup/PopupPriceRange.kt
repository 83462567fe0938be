/*
 * Shows a price-range picker that slides down from its anchor, with preset range tags in a
 * three-column grid and two fields for typed bounds. updateInfo refills the tag labels and a
 * parallel list of beans. The adapter built in init holds the same oneList, so notifying it
 * redraws the new labels. The complete button turns the input into a ConditionBean whose price
 * reads "low-high" and hands it to the callback, or hands null when nothing is chosen. Reset
 * clears both fields and the tag selection.
 */
package com.zennedor.fhouse.popup

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.utils.AppUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.adapter.PopupTagAdapter
import com.zennedor.fhouse.bean.ConditionBean
import razerdp.basepopup.BasePopupWindow

public class PopupPriceRange : BasePopupWindow {

    /**
     * Receives the chosen range; while it is unset, completing closes the popup without reporting
     * anything.
     */
    private var onCallback: OnCallback<ConditionBean>? = null
    fun setOnCallback(c: OnCallback<ConditionBean>?) { onCallback = c }
    private var oneAdapter: PopupTagAdapter? = null
    /**
     * Holds the beans in the same order as the labels in oneList, so index i in both lists refers
     * to the same entry.
     */
    private var totalList: ArrayList<ConditionBean> = ArrayList()
    /**
     * The adapter renders this list, so it is cleared and refilled in place rather than replaced;
     * a new list would not reach the adapter.
     */
    private var oneList:ArrayList<String> = ArrayList()
    /**
     * -1 means no tag is selected; the value is read back from the adapter each time complete is
     * tapped.
     */
    private var selectOne: Int = -1

    constructor(context: Activity) : super(context) {
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_price_range)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        // Caps the popup height at h before the layout is inflated.
        setMaxHeight(h)
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_price_range)
        init()
    }

    fun updateInfo(datas: List<ConditionBean>) {
        oneList.clear()
        totalList.clear()
        for (bean in datas) {
            // Example: price "100" and priceMax "200" produce the label "100-200万".
            oneList.add(String.format("%s-%s万", bean.price,bean.priceMax))
            totalList.add(bean)
        }
        oneAdapter?.notifyDataSetChanged()
    }

    private fun init() {

        val rvPrice: RecyclerView = findViewById(R.id.rvPrice)
        val editLowPrice: EditText = findViewById(R.id.editLowPrice)
        val editHeiPrice: EditText = findViewById(R.id.editHeiPrice)
        val tvReset: TextView = findViewById(R.id.tvReset)
        val tvComplete: TextView = findViewById(R.id.tvComplete)


        editLowPrice.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning false hides the keyboard but leaves the action unconsumed, so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(context)
                }
                return false
            }
        })
        editHeiPrice.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(context)
                }
                return false
            }
        })

        AppUtils.setFilterMaxNum2(editLowPrice, 8, 2)
        AppUtils.setFilterMaxNum2(editHeiPrice, 8, 2)

        // Tags are laid out three per row.
        rvPrice.layoutManager = GridLayoutManager(context,3)
        oneAdapter = PopupTagAdapter(context,oneList)
        rvPrice.adapter = oneAdapter

                tvReset.setOnClickListener {
                    editLowPrice.setText("")
                    editHeiPrice.setText("")
                    // -1 clears the adapter's selection, and the notify call redraws every tag
                    // unhighlighted.
                    oneAdapter?.setSelectOne(-1)
                    oneAdapter?.notifyDataSetChanged()
                }
                tvComplete.setOnClickListener {

                    var lowPrice = editLowPrice.text.toString().trim()
                    var heiPrice = editHeiPrice.text.toString().trim()
                    // A typed range takes precedence over a selected tag
                    if (!TextUtils.isEmpty(lowPrice) && !TextUtils.isEmpty(heiPrice)) {
                        var conditionBean = ConditionBean()
                        // Bounds are joined exactly as typed, without the suffix, in whatever
                        // order they were entered; for example "50" and "80" give "50-80".
                        conditionBean.price = String.format("%s-%s",lowPrice,heiPrice)
                        onCallback?.callback(conditionBean)
                        dismiss()
                    }else {
                        // A missing adapter counts as no selection.
                        selectOne = oneAdapter?.getSelectOne() ?: -1
                        if (selectOne >= 0) {
                            var conditionBean = ConditionBean()
                            // Strips the suffix so the label "100-200万" becomes "100-200", the
                            // same shape as a typed range. Only the label text is used, not the
                            // bean in totalList.
                            conditionBean.price = String.format("%s",oneList[selectOne].replace("万",""))
                            onCallback?.callback(conditionBean)
                            dismiss()
                        }else if (TextUtils.isEmpty(lowPrice) && !TextUtils.isEmpty(heiPrice)) {
                            ToastUtils.showShort("请输入最低价格")
                        }else if (!TextUtils.isEmpty(lowPrice) && TextUtils.isEmpty(heiPrice)) {
                            ToastUtils.showShort("请输入最高价格")
                        }else {
                            // Reached when both fields are empty and no tag is selected; the
                            // callback receives null and the popup closes.
                            onCallback?.callback(null)
                            dismiss()
                        }
                    }
                }
    }

    override fun onCreateShowAnimation(): Animation {
        // Slides in from one full height above its own position (Y from -1 to 0) over 450 ms; the
        // dismiss animation runs the same path in reverse.
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
        )
        animation.duration = 450
        return animation
    }

    override fun onCreateDismissAnimation(): Animation {
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
        )
        animation.duration = 450
        return animation
    }
}
