/*
 * Small helpers for common app tasks. They turn comma-separated strings into lists and back, cut
 * the date part from a timestamp, filter numeric input in an EditText, and render a detached view
 * into a bitmap. No function keeps state between calls.
 */
package com.zennedor.baselib.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.InputFilter
import android.view.View
import android.widget.EditText

object AppUtils {

    /**
     * 逗号分隔的字符串转列表，去掉空项
     */
    fun strToList(str: String?): List<String> {
        if (str.isNullOrEmpty()) return ArrayList()
        // Each piece is trimmed before the empty check, so "a, ,b," gives [a, b]. listToStr keeps
        // blank items, so it does not undo this filtering.
        return str.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * 列表用逗号拼接（空项保留）
     */
    fun listToStr(list: List<String>): String = list.joinToString(",")

    /**
     * "yyyy-MM-dd HH:mm:ss" 只取日期
     */
    fun splitTime(time: String?): String {
        if (time.isNullOrEmpty()) return ""
        // The string is trimmed and then split on spaces, and only the first piece is kept. A
        // value with no space comes back whole.
        return time.trim().split(" ")[0]
    }

    /**
     * 限制输入的整数位数和小数位数，不能以小数点开头：不合规的改动不生效，文字总是数字或空
     */
    fun setFilterMaxNum2(editText: EditText, intNum: Int, decimalNum: Int) {
        editText.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            val dot = result.indexOf('.')
            val intPart = if (dot < 0) result else result.substring(0, dot)
            val decimalPart = if (dot < 0) "" else result.substring(dot + 1)
            // A second dot ends up inside decimalPart, so contains('.') rejects it.
            if (intPart.length > intNum || decimalPart.length > decimalNum || decimalPart.contains('.') || result.startsWith('.')) {
                dest.subSequence(dstart, dend)
            } else null
        })
    }

    /**
     * 把未显示的布局画成图片（地图标记）
     */
    fun convertViewToBitmap(view: View): Bitmap {
        // UNSPECIFIED lets a parentless view take the size it wants. Layout must follow measure
        // before draw.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
