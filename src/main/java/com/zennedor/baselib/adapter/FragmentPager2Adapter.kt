/*
 * ViewPager2 adapter over a fixed list of prebuilt fragments: one page per list entry, and
 * createFragment returns the stored instance at that position instead of building a new one.
 */
package com.zennedor.baselib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class FragmentPager2Adapter(fragmentActivity: FragmentActivity, val fragments: ArrayList<Fragment>) : FragmentStateAdapter(fragmentActivity){

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
