/*
 * Base RecyclerView adapter that shows one empty-state row while its list is empty and one row per
 * item otherwise, leaving the row layout and binding to subclasses. getItemCount and
 * getItemViewType choose between the empty placeholder and itemLayout(), onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder forwards only data rows to onViewBind.
 * refresh swaps in a new list and redraws every row.
 */
package com.zennedor.baselib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zennedor.baselib.R

import java.util.ArrayList

/**
 * 带空布局适配器
 */
abstract class AbstractBaseAdapter<T>(private var mDataList: ArrayList<T>) :
    RecyclerView.Adapter<BaseViewHolder>() {
    var isShowEmptyView = true
    val TYPE_EMPTY = 1
    val TYPE_DATA = 2

    /**
     * With isShowEmptyView off, the view type is ignored and the item layout is always inflated.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder {
        return if (isShowEmptyView) {
            if (i == TYPE_EMPTY) {
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.view_empty, viewGroup, false)
                ViewHolder2(view)
            } else {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(itemLayout(), viewGroup, false)
                ViewHolder(view)
            }
        } else {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(itemLayout(), viewGroup, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
        // Placeholder holders (ViewHolder2) are skipped, so onViewBind only ever receives
        // positions that hold real items.
        if (viewHolder is AbstractBaseAdapter<*>.ViewHolder) {
            onViewBind(viewHolder, i)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An empty list can only reach here with isShowEmptyView on, as the single placeholder
        // position 0.
        if (mDataList.size <= 0) return TYPE_EMPTY
        return TYPE_DATA
    }

    override fun getItemCount(): Int {
        // Example: an empty list with the flag on gives 1 placeholder row, with it off gives 0
        // rows, and 3 items give 3 rows either way.
        return if (isShowEmptyView && mDataList.size <= 0) 1 else mDataList.size
    }

    /**
     * view 渲染绑定
     *
     * @param viewHolder
     * @param p
     */
    abstract fun onViewBind(viewHolder: BaseViewHolder, p: Int)

    /**
     * 列表布局 id
     */
    abstract fun itemLayout(): Int

    /**
     * 列表数据刷新
     *
     * @param mDataList
     */

    fun refresh(mDataList: ArrayList<T>) {
        // The whole list is replaced, so a full notifyDataSetChanged is used because the count may
        // jump, for example from 1 placeholder row to 5 items.
        this.mDataList = mDataList
        notifyDataSetChanged()
    }

    /**
     * 正常布局
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * 空布局
     */
    inner class ViewHolder2(itemView: View) : BaseViewHolder(itemView)
}
