/*
 * Security-center menu whose two rows both open PwdChangeActivity. The rows differ only in the
 * "type" extra passed along, which that screen uses to pick its title.
 */
package com.zennedor.fhouse.activity.person

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity

class SafeCenterActivity : BaseActivity(), IClickListener {

    override fun layoutID(): Int {
        return R.layout.activity_safe_center
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true)
    }

    override fun initData() {
        // Clicks from both rows and the back button all go to the single onClickView handler
        // below.
        findViewById<LinearLayout>(R.id.linPwdSet).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linPwdChange).setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.linPwdChange -> {
                val bundle = Bundle()
                // Type 0 makes PwdChangeActivity show the change-password title.
                bundle.putInt("type", 0)
                startActivity(PwdChangeActivity::class.java, bundle)
            }
            R.id.linPwdSet -> {
                val bundle = Bundle()
                // Type 1 makes PwdChangeActivity show the set-password title. The form and request
                // stay the same.
                bundle.putInt("type", 1)
                startActivity(PwdChangeActivity::class.java, bundle)
            }
        }
    }
}
