/*
 * A drop-down popup that lists CateBean names and reports the tapped row's index. init binds
 * sortList to a RecyclerView. A tap stores the index in selectOne, rebinds every row so only that
 * row is highlighted, passes the index to onCallback and closes the popup. The content slides down
 * from above when shown and back up when dismissed.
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
import com.zennedor.fhouse.bean.CateBean
import razerdp.basepopup.BasePopupWindow

class PopupType : BasePopupWindow {

    /**
     * Receives the adapter position of the tapped row, just before the popup dismisses.
     */
    private var onCallback: OnCallback<Int>? = null
    fun setOnCallback(c: OnCallback<Int>?) { onCallback = c }
    private var oneAdapter: BaseAdapter<CateBean>? = null
    /**
     * Index of the highlighted row. -1 matches no position, so nothing is highlighted until a tap.
     * Setting it before rows bind preselects that row.
     */
    var selectOne = -1
    private var sortList:ArrayList<CateBean> = arrayListOf()

    /**
     * This constructor never assigns sortList, so the list starts empty.
     */
    constructor(context: Activity) : super(context) {
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_sort)
        init()
    }

    constructor(context: Context,w:Int,h:Int,sortList:ArrayList<CateBean>) : super(context) {
        // This must come before init(), because init builds the adapter from sortList. Reversing
        // the order would bind the empty default list.
        this.sortList = sortList
        setMaxHeight(h)
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_sort)
        init()
    }

    /**
     * Must run after setContentView, since rvList is looked up in the popup's content view.
     */
    private fun init() {
        val recyclerView = findViewById<RecyclerView>(R.id.rvList)
        // Falls back to the application instance when the popup's context is null.
        recyclerView.layoutManager = LinearLayoutManager(context ?: BaseApp.instance)
        oneAdapter = BaseAdapter(sortList, R.layout.view_rent_list)
        recyclerView.adapter = oneAdapter
        oneAdapter?.setOnBindViewListener(object :OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {

                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)

                // Reads the name from sortList by adapter position, so sortList has to hold at
                // least as many items as the adapter shows.
                tvName.text = sortList[position].name

                // The selected row gets 15sp text in the accent color. Every other row is reset to
                // 14sp dark gray, because recycled holders keep the old styling.
                if (selectOne == position) {
                    tvName.textSize = 15f
                    tvName.setTextColor(Color.parseColor("#F2534A"))
                } else {
                    tvName.textSize = 14f
                    tvName.setTextColor(Color.parseColor("#333333"))
                }

                // The listener is replaced on every bind and captures that bind's position.
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        selectOne = position
                        // Rebinding all rows clears the previous highlight before the caller hears
                        // about the new index.
                        oneAdapter?.notifyDataSetChanged()
                        onCallback?.callback(position)
                        dismiss()
                    }
                })

            }
        })

    }



    /**
     * Moves from one own height above (-1) down to its resting place (0) in 450 ms. X stays fixed.
     */
    override fun onCreateShowAnimation(): Animation {
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            -1F,
            Animation.RELATIVE_TO_SELF,
            0F
        )
        translateAnimation.duration = 450L
        return translateAnimation
    }

    /**
     * The reverse of the show animation: from 0 up to -1 of its own height in 450 ms.
     */
    override fun onCreateDismissAnimation(): Animation {
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            -1F
        )
        translateAnimation.duration = 450L
        return translateAnimation
    }

}
