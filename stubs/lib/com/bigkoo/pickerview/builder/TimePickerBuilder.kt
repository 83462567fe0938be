// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, package com.bigkoo.pickerview), which is not served by the registry; only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var type = booleanArrayOf(true, true, true, false, false, false)

    /** Columns shown: year, month, day, hour, minute, second. */
    fun setType(type: BooleanArray): TimePickerBuilder {
        this.type = type
        return this
    }

    fun build(): TimePickerView = TimePickerView(context, type, listener)
}
