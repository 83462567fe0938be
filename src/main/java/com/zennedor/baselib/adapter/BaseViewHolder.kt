/*
 * ViewHolder base that adds id-based helpers working on the row's root view: a typed child lookup,
 * setting text, and attaching click listeners to a child or to the root. It also implements
 * OnBindViewListener with an empty binding, so any holder can stand in where that listener type is
 * expected.
 */
package com.zennedor.baselib.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener

/**
 * 基本通用 ViewHolder
 */

open class BaseViewHolder(item: View) : RecyclerView.ViewHolder(item), OnBindViewListener {
    private val baseView: View = item

    /**
     * The caller chooses T, and the lookup result is cast to that type.
     */
    fun <T : View> getCurrentView(id: Int): T {
        return baseView.findViewById<T>(id)
    }


    fun setText(id: Int, content: String) {
        // Looked up as nullable, so an id that is not in this row leaves the text unset instead of
        // failing.
        val view = baseView.findViewById<TextView?>(id)
        view?.text = content
    }

    fun showImg(id: Int, img: String) {
        val view = baseView.findViewById<ImageView?>(id)
    }


    fun setOnClickListener(id: Int, clickListener: IClickListener) {
        baseView.findViewById<View>(id).setOnClickListener(clickListener)
    }

    fun setOnClickListener(id: Int, clickListener: View.OnClickListener) {
        baseView.findViewById<View>(id).setOnClickListener(clickListener)
    }

    /**
     * Attaches the listener to the whole row rather than to a single child.
     */
    fun setOnRootClickListener(clickListener: IClickListener) {
        baseView.setOnClickListener(clickListener)
    }

    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {

    }
}
