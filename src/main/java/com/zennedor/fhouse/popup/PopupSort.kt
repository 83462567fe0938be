/*
 * Shows a drop-down list of five fixed sort options. Tapping one highlights it, reports its index
 * to the callback and closes the popup. The choice is kept in selectOne, which the bind listener
 * reads to style each row, so reopening the same instance still shows the last pick. Callers
 * receive indexes 0 to 4, in the order of sortList.
 */
package com.zennedor.fhouse.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.baselib.BaseApp
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.fhouse.R
import razerdp.basepopup.BasePopupWindow

public class PopupSort : BasePopupWindow {
    private var onCallback: OnCallback<Int>? = null
    fun setOnCallback(c: OnCallback<Int>?) { onCallback = c }
    private var oneAdapter: BaseAdapter<String>? = null
    /**
     * -1 means no row is highlighted at first.
     */
    private var selectOne: Int = -1
    private var sortList: ArrayList<String> = arrayListOf("默认排序","总价从高到低","总价从低到高","开盘时间顺序","开盘时间倒序")

    constructor(context: Activity) : super(context) {
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_sort)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        // Caps the popup height at h before the layout is inflated.
        setMaxHeight(h)
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_sort)
        init()
    }

    private fun init() {

        val rvList: RecyclerView = findViewById(R.id.rvList)

        // Falls back to the application instance when the popup has no context.
        rvList.layoutManager = LinearLayoutManager(context ?: BaseApp.instance)
        oneAdapter = BaseAdapter(sortList, R.layout.view_rent_list)
        rvList.adapter = oneAdapter
        oneAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvName: TextView = viewHolder.itemView.findViewById(R.id.tvName)

                tvName.setText(sortList[position])
                // Highlight the selected sort option
                if (selectOne == position) {
                    tvName.textSize = 15f
                    tvName.setTextColor(Color.parseColor("#F2534A"))
                }else {
                    tvName.textSize = 14f
                    tvName.setTextColor(Color.parseColor("#333333"))
                }
                // A new listener is set on every bind and captures the position of that bind, so a
                // recycled row reports its current index.
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(view: View) {
                        // The choice is stored before notifying the adapter so that the redraw
                        // highlights the new row; the callback then receives the index, from 0 to
                        // 4.
                        selectOne = position
                        oneAdapter?.notifyDataSetChanged()
                        onCallback?.callback(position)
                        dismiss()
                    }
                })
            }
        })
    }

    override fun onCreateShowAnimation(): Animation {
        // Uses the same 450 ms slide down from above as the dismiss animation below, run in
        // reverse.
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
