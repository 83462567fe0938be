// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, package com.bigkoo.pickerview), which is not served by the registry; only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {

    /** The library attaches its view there; this stand-in shows the picker in a dialog over the window instead. */
    fun setDecorView(decorView: ViewGroup?): OptionsPickerBuilder = this

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, listener)
}
