/*
 * Pages a fixed list of fragments in a ViewPager. Each fragment is added to the FragmentManager
 * without a container, and its view is then attached to the pager directly. Pager objects are the
 * fragment views, so isViewFromObject compares views. destroyItem only detaches the view and
 * leaves the fragment added.
 */
package com.zennedor.baselib.adapter

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

class MyFragmentPagerAdapter(val fm: FragmentManager, val fragments:List<Fragment>) :
    PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = fragments[position]
        //对添加到Activity当中的Fragment再进行修改，可以使用add()、remove()以及replace()在运行时动态地添加，删除或替换Fragment
        if (!fragment.isAdded) {//不重复添加
            val transaction = fm.beginTransaction()
            transaction.add(fragment,fragment.javaClass.name)//添加Fragment并关联它的TAG:Fragment的getTag()；
            transaction.commitAllowingStateLoss()
            //立刻执行等待动作
            fm.executePendingTransactions()//将当前的动作及所有以前的动作执行
        }
        // A view that already has a parent is not added again, since addView would throw
        // IllegalStateException for it.
        if (fragment.view?.parent == null) {//此页面还没有父容器，则添加此页面
            container.addView(fragment.view)//让ViewPager把我们生成的view显示出来
        }
        return fragment.requireView()
    }

    //是否用当前获取的view
    override fun isViewFromObject(view: View, any: Any): Boolean = view == any

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        //移除界面上已有的fragment
        container.removeView(fragments[position].view)
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
