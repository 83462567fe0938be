// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, package com.bigkoo.pickerview), which is not served by the registry; only the members this app calls.
// A NumberPicker per shown column (年 月 日 时 分 秒), starting at now, in a dialog; 确定 reports the chosen Date, 取消 reports nothing.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView(
    private val context: Context,
    private val type: BooleanArray,
    private val listener: OnTimeSelectListener
) {

    fun show() {
        val now = Calendar.getInstance()
        val units = arrayOf("年", "月", "日", "时", "分", "秒")
        val start = intArrayOf(
            now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)
        )
        val min = intArrayOf(1900, 1, 1, 0, 0, 0)
        val max = intArrayOf(2100, 12, now.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59)
        val row = LinearLayout(context)
        val pickers = units.indices.map { i ->
            NumberPicker(context).apply {
                minValue = min[i]
                maxValue = max[i]
                // A hidden time column counts as 0.
                value = if (type[i] || i < 3) start[i] else 0
                setFormatter { "$it${units[i]}" }
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                visibility = if (type[i]) View.VISIBLE else View.GONE
                row.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        // The days follow the chosen year and month.
        val fitDays = NumberPicker.OnValueChangeListener { _, _, _ ->
            val c = Calendar.getInstance()
            c.clear()
            c.set(pickers[0].value, pickers[1].value - 1, 1)
            pickers[2].maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        pickers[0].setOnValueChangedListener(fitDays)
        pickers[1].setOnValueChangedListener(fitDays)
        AlertDialog.Builder(context)
            .setView(row)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val c = Calendar.getInstance()
                c.clear()
                c.set(pickers[0].value, pickers[1].value - 1, pickers[2].value,
                    pickers[3].value, pickers[4].value, pickers[5].value)
                listener.onTimeSelect(c.time, null)
            }
            .show()
    }
}
