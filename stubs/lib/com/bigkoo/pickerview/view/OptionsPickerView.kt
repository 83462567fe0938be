// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, package com.bigkoo.pickerview), which is not served by the registry; only the members this app calls.
// One column of options in a NumberPicker, in a dialog; 确定 reports the chosen index, 取消 reports nothing.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.view.ViewGroup
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T>(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var items: List<T> = emptyList()

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        require(options2Items == null && options3Items == null) { "only one column of options is shown" }
        items = options1Items
    }

    fun show() {
        val picker = NumberPicker(context).apply {
            minValue = 0
            maxValue = maxOf(items.size - 1, 0)
            displayedValues = if (items.isEmpty()) arrayOf("") else items.map { it.toString() }.toTypedArray()
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
        AlertDialog.Builder(context)
            .setView(picker)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> listener.onOptionsSelect(picker.value, 0, 0, null) }
            .show()
    }
}
