// Stand-in for Umeng share's UMShareAPI (com.umeng.umsdk:share-core), which is not served by the registry; only the members this app calls.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {

    /** Passes a sign-in/share app's result on to its listener; this stand-in starts no such app, so none is waiting. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val instance = UMShareAPI()

        @JvmStatic
        fun get(context: Context): UMShareAPI = instance
    }
}
