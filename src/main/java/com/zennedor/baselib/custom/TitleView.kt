/*
 * A title bar built as a RelativeLayout that inflates its own layout and configures it from XML
 * attributes. The two-argument constructor does all the setup: it reads the styled attributes,
 * finds the child views, toggles the right-hand text and image buttons, applies the title and
 * right text with their colours and sizes, swaps in custom drawables, and adds the inflated bar at
 * 44dp high. When immersive mode is on, the bar is pushed down by a top margin equal to the status
 * bar height. The public setters afterwards only restyle the right-hand rounded image.
 */
package com.zennedor.baselib.custom

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.zennedor.baselib.R
import com.makeramen.roundedimageview.RoundedImageView

class TitleView : RelativeLayout {

    /**
     * These lateinit references are assigned only in the two-argument constructor, from the
     * inflated layout.
     */
    lateinit var tvTitle: TextView
    lateinit var imgBack: ImageView
    lateinit var rlTitleRoot: RelativeLayout
    lateinit var btnBack: RelativeLayout
    lateinit var btnRightText: RelativeLayout
    lateinit var btnRightImg: RelativeLayout
    lateinit var imgRight: RoundedImageView
    lateinit var tvRightText: TextView

    /**
     * Fallback title colour and size, used when the XML attribute is absent.
     */
    val defColor: Int = Color.parseColor("#333333")
    val defSize: Float = 17f

    /**
     * Fallback colour and size for the right-hand text.
     */
    val rightSize: Float = 14f
    val rightColor: Int = Color.parseColor("#666666")


    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        val array = context.obtainStyledAttributes(attributes, R.styleable.TitleView)
        val title = array.getString(R.styleable.TitleView_title)
        val titleColor = array.getColor(R.styleable.TitleView_titleColor, defColor)
        // Sizes come as pixels; the defaults are in sp.
        val titleSize = array.getDimension(R.styleable.TitleView_titleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defSize, resources.displayMetrics))

        val rightText = array.getString(R.styleable.TitleView_rightText)
        val rightTextColor = array.getColor(R.styleable.TitleView_rightTextColor, rightColor)
        val rightTextSize = array.getDimension(R.styleable.TitleView_rightTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, rightSize, resources.displayMetrics))

        val rightImg = array.getDrawable(R.styleable.TitleView_rightImg)
        val backImg = array.getDrawable(R.styleable.TitleView_backImg)

        // Only the value 1 shows a button; 0, which is also the default when the attribute is
        // absent, and any other value hide it with GONE.
        val isShowRightText = array.getInt(R.styleable.TitleView_isShowRightText, 0)
        val isShowRightImg = array.getInt(R.styleable.TitleView_isShowRightImg, 0)

        val isImmerse = array.getInt(R.styleable.TitleView_isImmerse, 0)//是否需要沉浸处理

        array.recycle()

        // Passing this as the root while not attaching keeps the bar detached, so its layout
        // params can be replaced below before addView.
        val view = LayoutInflater.from(context).inflate(R.layout.activity_title_view, this, false)

        tvTitle = view.findViewById(R.id.tvTitle)
        imgBack = view.findViewById(R.id.imgBack)
        rlTitleRoot = view.findViewById(R.id.rlTitleRoot)
        btnBack = view.findViewById(R.id.btnBack)
        btnRightImg = view.findViewById(R.id.btnRightImg)
        btnRightText = view.findViewById(R.id.btnRightText)
        imgRight = view.findViewById(R.id.imgTitleRight)
        tvRightText = view.findViewById(R.id.tvRightText)

        if (isShowRightText == 1) {
            btnRightText.visibility = View.VISIBLE
        } else {
            btnRightText.visibility = View.GONE
        }

        if (isShowRightImg == 1) {
            btnRightImg.visibility = View.VISIBLE
        } else {
            btnRightImg.visibility = View.GONE
        }

        // A null or empty attribute leaves the text that the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        tvTitle.setTextColor(titleColor)
        // The unit is PX because getDimension already converted the value. For example, the 17sp
        // default at a font scale density of 2 becomes 34px.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)

        if (!TextUtils.isEmpty(rightText)) {
            tvRightText.text = rightText
        }
        tvRightText.setTextColor(rightTextColor)
        tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)

        // A null drawable keeps the layout's own image.
        if (backImg != null) {
            imgBack.setImageDrawable(backImg)
        }
        if (rightImg != null) {
            imgRight.setImageDrawable(rightImg)
        }

        //是否需要沉浸处理
        if (isImmerse == 1) {
            // Both branches give the bar a fixed 44dp height; the immersive branch also adds the
            // status bar height as a top margin, so the bar sits below a status bar drawn over the
            // content.
            val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(44f)
            )
            layoutParams.topMargin = BarUtils.getStatusBarHeight()
            view.layoutParams = layoutParams
        } else {
            val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(44f)
            )
            view.layoutParams = layoutParams
        }

        addView(view)
    }

    /**
     * This constructor only calls super, so it inflates nothing and leaves every lateinit child
     * unassigned.
     */
    constructor(context: Context, attributes: AttributeSet, def: Int) : super(
        context,
        attributes,
        def
    ) {

    }

    //设置圆角
    fun setRoundRadius(radius: Float) {
        // This works only after the two-argument constructor has set imgRight.
        imgRight.cornerRadius = radius
    }

    //设置为圆形
    fun setCircular(isOval: Boolean) {
        // When isOval is true, the right image is drawn as an oval rather than with corner radii.
        imgRight.isOval = isOval
    }
}
