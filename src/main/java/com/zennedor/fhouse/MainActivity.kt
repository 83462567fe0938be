package com.zennedor.fhouse

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.fragment.BaoBeiFragment
import com.zennedor.fhouse.fragment.CollectFragment
import com.zennedor.fhouse.fragment.HomeFragment
import com.zennedor.fhouse.fragment.MsgFragment
import com.zennedor.fhouse.fragment.PersonalFragment
import com.zennedor.fhouse.utils.CMD
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: five tabs (首页, 报备, 收藏, 消息, 我的) over one container. A tab's fragment is
 * added the first time it is chosen (tag "tab<index>") and afterwards only shown or hidden.
 */
class MainActivity : BaseActivity() {

    private lateinit var linTab: LinearLayout
    private var current = -1

    override fun layoutID(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        linTab = findViewById(R.id.linTab)
        for (i in 0 until linTab.childCount) {
            linTab.getChildAt(i).setOnClickListener { showTab(i) }
        }
    }

    override fun initData() {
        showTab(0)
    }

    private fun newTab(index: Int): Fragment = when (index) {
        0 -> HomeFragment()
        1 -> BaoBeiFragment()
        2 -> CollectFragment()
        3 -> MsgFragment()
        else -> PersonalFragment()
    }

    /** Shows tab index (0 首页 … 4 我的) and hides the others. */
    fun showTab(index: Int) {
        if (index == current) return
        current = index
        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until linTab.childCount) {
            val fragment = supportFragmentManager.findFragmentByTag("tab$i")
            if (i == index) {
                if (fragment == null) transaction.add(R.id.flContainer, newTab(i), "tab$i") else transaction.show(fragment)
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
            (linTab.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.red else R.color.black_999)
            )
        }
        // The event below may arrive while this screen is stopped.
        transaction.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(event: EventBean?) {
        // A 报备 system message opens the 报备 tab.
        if (event?.status == CMD.ACTION_CHECK_HOME_BAOBEI) showTab(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
