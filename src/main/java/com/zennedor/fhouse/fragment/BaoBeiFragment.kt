package com.zennedor.fhouse.fragment

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.KeyboardUtils
import com.zennedor.baselib.adapter.MyFragmentPagerAdapter
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.bean.EventBean
import com.zennedor.fhouse.fragment.home.VillageFragment
import com.zennedor.fhouse.utils.AppUtils
import com.zennedor.fhouse.utils.CMD
import org.greenrobot.eventbus.EventBus

/**
 * The 报备 tab: the user's reports, one page per state (全部 "0", 待确认 "1", 带看 "2", 认购 "3",
 * 签约 "4"; the page index is the state), with a search over all pages.
 */
class BaoBeiFragment : BaseFragment() {

    companion object {
        /** The current search text; a VillageFragment reads it when its view is built. */
        var searchContent: String = ""
    }

    private val fragments = ArrayList<Fragment>()
    private lateinit var linState: LinearLayout
    private lateinit var vpBaobei: ViewPager

    override fun layoutID(): Int {
        return R.layout.fragment_baobei
    }

    override fun initView() {
        MyBarUtils.setTitle(requireActivity(), true)
        linState = requireView().findViewById(R.id.linState)
        vpBaobei = requireView().findViewById(R.id.vpBaobei)
        if (fragments.isEmpty()) {
            for (i in 0 until linState.childCount) fragments.add(VillageFragment.newInstance(i.toString()))
        }
        for (i in 0 until linState.childCount) {
            linState.getChildAt(i).setOnClickListener { vpBaobei.currentItem = i }
        }
        vpBaobei.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectState(position)
            }
        })
        selectState(0)
    }

    override fun initData() {
        val editSearch = requireView().findViewById<EditText>(R.id.editSearch)
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener { search(editSearch) }
        editSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(editSearch)
            false
        }
        showPages()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) showPages()
    }

    /**
     * Reports need a login: the pages are set up the first time the tab shows with a user logged
     * in; without one the login prompt shows.
     */
    private fun showPages() {
        if (!AppUtils.isLoginToLogin(requireActivity())) return
        if (vpBaobei.adapter == null) vpBaobei.adapter = MyFragmentPagerAdapter(childFragmentManager, fragments)
    }

    /** Every page reloads with the text as its filter; an empty text drops the filter. */
    private fun search(editSearch: EditText) {
        searchContent = editSearch.text.toString().trim()
        KeyboardUtils.hideSoftInput(editSearch)
        EventBus.getDefault().post(EventBean(CMD.ACTION_UPDATE_BAOBEI_CONTENT, searchContent))
    }

    private fun selectState(position: Int) {
        for (i in 0 until linState.childCount) {
            val tv = linState.getChildAt(i) as TextView
            tv.setTextColor(ContextCompat.getColor(requireActivity(), if (i == position) R.color.red else R.color.black_999))
        }
    }
}
