package com.zennedor.baselib.picker

import android.app.Activity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener

class PickerUtils private constructor(private val activity: Activity) {

    /** Picks a date with hour and minute (the visit time). */
    fun showTimePickerView2(listener: OnTimeSelectListener) {
        TimePickerBuilder(activity, listener)
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .build()
            .show()
    }

    companion object {
        @JvmStatic
        fun getInstance(activity: Activity): PickerUtils = PickerUtils(activity)
    }
}
