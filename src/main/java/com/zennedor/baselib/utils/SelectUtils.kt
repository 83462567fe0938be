/*
 * Shows a one-column OptionsPickerView over the activity's view with id rootView. On confirm, it
 * hands the chosen element of list to the callback.
 */
package com.zennedor.baselib.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zennedor.baselib.R
import com.zennedor.baselib.callback.OnCallback

object SelectUtils {
    fun <T>showSingle(context: Activity, list: List<T>, onCallback: OnCallback<T>?) {

        val optionsPickerView = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            // position is the index into list, the only column set by setPicker. On an empty list
            // the callback is skipped.
            override fun onOptionsSelect(position: Int, option2: Int, option3: Int, view: View?) {
                if (list.isNotEmpty()) {
                    onCallback?.callback(list[position])
                }
            }
        }).setDecorView(context.findViewById<ViewGroup>(R.id.rootView)).build<T>()

        optionsPickerView.setPicker(list, null, null)
        optionsPickerView.show()
    }
}
