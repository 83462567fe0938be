package com.zennedor.baselib.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 自动换行的流式布局：子控件从左到右排列，放不下时换行
 */
class WarpLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    //每行的对齐：1 靠右，2 居中，其他靠左
    private var grivate = 0
    private var horizontalSpace = 0
    private var verticalSpace = 0

    fun setGrivate(grivate: Int) {
        this.grivate = grivate
        requestLayout()
    }

    fun setHorizontal_Space(space: Int) {
        horizontalSpace = space
        requestLayout()
    }

    fun setVertical_Space(space: Int) {
        verticalSpace = space
        requestLayout()
    }

    /**
     * 按可用宽度把可见子控件分行
     */
    private fun lines(maxWidth: Int): List<List<View>> {
        val lines = ArrayList<MutableList<View>>()
        var lineWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            if (lines.isEmpty() || lineWidth + horizontalSpace + w > maxWidth) {
                lines.add(arrayListOf(child))
                lineWidth = w
            } else {
                lines.last().add(child)
                lineWidth += horizontalSpace + w
            }
        }
        return lines
    }

    private fun lineWidth(line: List<View>) = line.sumOf { it.measuredWidth } + horizontalSpace * (line.size - 1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else widthSize - paddingLeft - paddingRight
        val lines = lines(maxWidth)
        var width = 0
        var height = 0
        for (line in lines) {
            width = maxOf(width, lineWidth(line))
            height += line.maxOf { it.measuredHeight }
        }
        height += verticalSpace * maxOf(lines.size - 1, 0)
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var top = paddingTop
        for (line in lines(maxWidth)) {
            val free = maxWidth - lineWidth(line)
            var left = paddingLeft + when (grivate) {
                1 -> free
                2 -> free / 2
                else -> 0
            }
            for (child in line) {
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
                left += child.measuredWidth + horizontalSpace
            }
            top += line.maxOf { it.measuredHeight } + verticalSpace
        }
    }
}
