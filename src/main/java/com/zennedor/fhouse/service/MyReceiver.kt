/*
 * Handles the "action_http_401" broadcast. It logs the event, drops it when
 * ClickUtils.isMultipleJump() is true, and stops if no activity is on top. Otherwise it shows an
 * "account logged in elsewhere" toast and opens LoginActivity unless one already exists.
 */
package com.zennedor.fhouse.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.zennedor.baselib.utils.ClickUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.activity.LoginActivity

class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        when (intent.action) {
            "action_http_401" -> {

                LogUtils.e("==收到广播401==")

                // The second log line is reached only when this check lets the broadcast through.
                if (ClickUtils.isMultipleJump()) return

                LogUtils.e("==收到广播401==2次")

                // With no foreground activity, neither the toast nor the login screen appears.
                if (ActivityUtils.getTopActivity() == null) return
                ToastUtils.showShort("您的账号再别处登录")
                // Skipping the launch while a LoginActivity instance exists avoids stacking a
                // second login screen.
                if (LoginActivity.instance == null) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
                    // Activity.
                    context.startActivity(
                        Intent(
                            context,
                            LoginActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }

            }
        }
    }


}
