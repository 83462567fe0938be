// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, package com.bigkoo.pickerview), which is not served by the registry; only the members this app calls.
package com.bigkoo.pickerview.listener

import android.view.View

interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
