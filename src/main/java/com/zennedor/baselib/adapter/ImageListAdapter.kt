/*
 * Shows a list of image paths as a grid in a RecyclerView. An empty string marks an "add" slot,
 * and any other string is loaded as an image with Glide. Each holder sizes its cells once, when it
 * is created, from mWid (the screen width by default) divided by gridCount, so setWid and
 * setGridCount must be called before holders are created. Taps on the add slot and on the close
 * icon are reported through onCallback as an OtherBean with type 1 and type 2. Taps on an image
 * open PicPreviewActivity.
 */
package com.zennedor.baselib.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.zennedor.baselib.R
import com.zennedor.baselib.activity.PicPreviewActivity
import com.zennedor.baselib.bean.OtherBean
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView

class ImageListAdapter(
    context: Context,
    private var mList:List<String>
) : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {
    private var mContext = context
    private var mWid:Int = 0
    private var mMargin:Int = 0
    private var onCallback: OnCallback<OtherBean>? = null
    fun setOnCallback(c: OnCallback<OtherBean>?) { onCallback = c }
    private var showNum:Boolean = false
    private var showDel:Boolean = true
    private var gridCount:Int = 3
    private var maxNum:Int = 6

    init {
        // The counter limit defaults to the starting list size, so it reads n/n until setMaxNum is
        // called.
        maxNum = mList.size
        init()
    }

    private fun init(){
        mWid = ScreenUtils.getScreenWidth()
        // The margin is a fixed 10dp; at density 3 that is 30px.
        mMargin = SizeUtils.dp2px(10f)

    }

    fun setGridCount(gridCount:Int){
        this.gridCount = gridCount
    }

    fun setMaxNum(maxNum:Int){
        this.maxNum = maxNum
    }

    fun setWid(wid:Int){
        mWid = wid
    }

    fun isShowNum(show:Boolean){
        showNum = show
    }

    fun isShowDel(show:Boolean){
        showDel = show
    }

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): ImageListAdapter.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.view_image_list,parent,false)
        return ViewHolder(view)
    }

    inner class ViewHolder
    constructor(item: View) : RecyclerView.ViewHolder(item) {
        var linImg: LinearLayout = item.findViewById(R.id.linImg)
        var flImg: FrameLayout = item.findViewById(R.id.flImg)
        var imgCover: RoundedImageView = item.findViewById(R.id.imgCover)
        var imgClose: ImageView = item.findViewById(R.id.imgClose)
        var tvNum: TextView = item.findViewById(R.id.tvNum)
        var tvAdd: TextView = item.findViewById(R.id.tvAdd)
        var tvDel: TextView = item.findViewById(R.id.tvDel)

        init {
            // Cell size follows the available width divided by the grid column count
            val params = FrameLayout.LayoutParams((mWid - mMargin * 4) / gridCount, (mWid - mMargin * 4) / gridCount)
            // For example, with mWid 1080, mMargin 30 and gridCount 3, the image side is
            // (1080-120)/3 = 320 and the frame side below is 1080/3 = 360.
            params.setMargins(0, mMargin, 0, mMargin)
            params.gravity = Gravity.CENTER
            imgCover.layoutParams = params
            val params1 = LinearLayout.LayoutParams(
                mWid / gridCount,
                mWid / gridCount
            )
            flImg.layoutParams = params1
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (TextUtils.isEmpty(mList[position])) {
            // INVISIBLE rather than GONE keeps the close icon's space in the layout, so add cells
            // and image cells line up.
            holder.imgClose.visibility = View.INVISIBLE
            holder.tvDel.visibility = View.GONE
            holder.tvAdd.visibility = View.VISIBLE
            Glide.with(mContext)
                .load(R.drawable.icon_xjgd)
                .placeholder(R.drawable.bg_img_def)
                .into(holder.imgCover)
            if (showNum) {
                holder.tvNum.visibility = View.VISIBLE
                // The first number counts every entry, including the empty slot. For example, two
                // images plus one empty slot with maxNum 6 show "3/6".
                holder.tvNum.text = String.format("%s/%s", mList.size, maxNum)
            } else {
                holder.tvNum.visibility = View.GONE
            }
        } else {
            holder.tvNum.visibility = View.GONE
            if (showDel)
                holder.imgClose.visibility = View.VISIBLE
            else
                holder.imgClose.visibility = View.INVISIBLE
            // tvDel mirrors imgClose, so here it is only ever VISIBLE or INVISIBLE. Views are
            // recycled, which is why every branch sets every view's visibility.
            holder.tvDel.visibility = holder.imgClose.visibility
            holder.tvAdd.visibility = View.GONE
            Glide.with(mContext)
                .load(mList[position])
                .placeholder(R.drawable.bg_img_def)
                .into(holder.imgCover)
        }
        // The listener keeps the position from bind time and reads mList only when clicked.
        holder.linImg.setOnClickListener {
            if (TextUtils.isEmpty(mList[position])) {
                val be = OtherBean()
                be.type = 1
                be.position = position
                onCallback?.callback(be)
            } else {
                // Passes the tapped position as "index" and the whole list, empty slots included,
                // joined by AppUtils.listToStr as "path".
                mContext.startActivity(
                    Intent(mContext, PicPreviewActivity::class.java)
                        .putExtra(
                            "index",
                            position
                        )
                        .putExtra(
                            "path",
                            AppUtils.listToStr(mList)
                        )
                )
            }
        }
        holder.imgClose.setOnClickListener {
            val be = OtherBean()
            be.type = 2
            be.position = position
            // The receiver is expected to remove or change the entry and refresh the adapter; this
            // class never changes mList itself.
            onCallback?.callback(be)
        }
    }
}
