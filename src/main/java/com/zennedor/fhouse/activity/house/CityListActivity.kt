/*
 * Shows a city picker: it fetches one page of cities, sorts them by index letter, groups them into
 * one row per letter, and returns the city the user confirms to the calling activity. Data flows
 * from cityDataList into cityData, which fills cityList and letterList, then notifyCity turns
 * these into grouped rows in list, which the outer adapter reads. The side letter bar and the
 * outer list share positions: row n is the group for letterList[n]. So tapping a letter scrolls to
 * its row, and scrolling highlights the letter of the first visible row. Picking a city ends the
 * screen with RESULT_OK and the city's name and id in the extras.
 */
package com.zennedor.fhouse.activity.house

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.GsonUtils
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BaseBean
import com.zennedor.fhouse.bean.CityBean
import com.zennedor.fhouse.custom.LetterView
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.utils.PinYinUtils

import kotlinx.android.synthetic.main.activity_city_list.*

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.TreeSet

class CityListActivity : BaseActivity(), IClickListener {

    /**
     * Grouped rows for the outer adapter: each entry holds only a sortLetters header and, in
     * citys, the cities under that letter.
     */
    var list = ArrayList<CityBean>()
    private var cityAdapter: BaseAdapter<CityBean>? = null

    /**
     * Flat list of cities from the server, sorted by sortLetters; notifyCity groups from it.
     */
    var cityList = ArrayList<CityBean>()
    /**
     * Distinct index letters in sorted order for the letter bar; an index here matches a row index
     * in list.
     */
    private val letterList: ArrayList<String> = ArrayList()
    private var pageNum = 1
    private var cityLinearLayoutManager: LinearLayoutManager? = null

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        cityLinearLayoutManager = LinearLayoutManager(this)
        rvCity.layoutManager = cityLinearLayoutManager
        // The adapter holds this same list instance, so rows appended by notifyCity appear after
        // notifyDataSetChanged.
        cityAdapter = BaseAdapter(list, R.layout.view_city_list)
        cityAdapter?.apply {
            onBindViewListener = object : OnBindViewListener {
                override
                fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val tvIndex = viewHolder.getCurrentView<TextView>(R.id.tvIndex)
                    val rvCityData = viewHolder.getCurrentView<RecyclerView>(R.id.rvCityData)
                    // Each bound row gets a new layout manager and inner adapter for its own
                    // cities.
                    rvCityData.layoutManager = LinearLayoutManager(this@CityListActivity)
                    tvIndex.text = list[position].sortLetters
                    // A header whose citys was never set binds as an empty inner list.
                    val citys = list[position].citys ?: ArrayList<CityBean>()

                    val cityDataAdapter = BaseAdapter(citys, R.layout.view_city_data_list)
                    rvCityData.adapter = cityDataAdapter
                    cityDataAdapter.apply {
                        onBindViewListener = object : OnBindViewListener {
                            override
                            fun onItemViewBinding(viewHolder2: BaseViewHolder, position2: Int) {
                                val tvCityName = viewHolder2.getCurrentView<TextView>(R.id.tvCityName)
                                tvCityName.text = citys[position2].name
                                tvCityName.setOnClickListener {
                                    CustomDialog.showAlert(this@CityListActivity, "确定要切换到选中城市？", 2, object : OnCallback<Int> {
                                        override fun callback(t: Int?) {
                                            // Only an answer of 1 from the dialog sends the
                                            // result; null or any other value leaves the screen
                                            // open.
                                            if (t != null && t == 1) {
                                                var intent = Intent()
                                                var bundle = Bundle()
                                                // The picked city travels back under the extras keys
                                                // "city" and "cityId".
                                                bundle.putString("city", citys[position2].name)
                                                bundle.putString("cityId", citys[position2].id)
                                                intent.putExtras(bundle)
                                                setResult(Activity.RESULT_OK, intent)
                                                finish()
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
            }
        }
        rvCity.adapter = cityAdapter

        rvCity.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Each outer row is one letter group, so the first visible row index is also the
                // letter index. 0 is used while the layout manager is unset.
                letterView.selectPosition(cityLinearLayoutManager?.findFirstVisibleItemPosition() ?: 0)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun initData() {
        // false starts again from page 1, and cityList is cleared once that page succeeds.
        cityDataList(false)



        titleView.btnBack.setOnClickListener(this)
    }

    private fun updateLetterData() {
        // Transparent background; the selected letter is drawn green and the others dark grey, at
        // size 12.
        letterView.setBgColor(Color.parseColor("#00000000"))
            .setSelectTextColor(Color.parseColor("#34BE71"))
            .setTextColor(Color.parseColor("#333333"))
            .setTextSize(12.toFloat())
            .setLetters(letterList)
        letterView.setOnTouchingLetterChangedListener(object : LetterView.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?, position: Int) {
                letterView.selectPosition(position)
                // Offset 0 puts the group's header row at the top of the list.
                cityLinearLayoutManager?.scrollToPositionWithOffset(position, 0)
            }
        })
        letterView.selectPosition(0)
    }


    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack ->
                finish()
        }
    }

    private fun cityDataList(isLoad:Boolean) {
        if(isLoad){
            // pageNum is this screen's own; a page that fails is asked for again.
            pageNum++
        }else{
            pageNum = 1
        }
        // Requests page pageNum with a page size of 20, both sent as strings.
        HttpRequest.send(HttpManager.request().getCityList(pageNum.toString(),"20"), object : BaseObservableSubscriber<ResultBean<BaseBean<CityBean>>>(this) {
            override fun onSuccess(t: ResultBean<BaseBean<CityBean>>) {
                if (t.isSuccess) {
                    if(!isLoad){
                        cityList.clear()
                    }
                    t.data?.list?.let {
                        cityData(it)
                    }
                }else{
                    // Undoes the increment when the server reports failure, so the next load asks
                    // for the same page.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                if (isLoad) pageNum--
                ToastUtils.showShort(msg)
            }
        })
    }

    fun cityData(citys: List<CityBean>?) {
        if (citys != null) {
            // Cities pass through PinYinUtils.filledData before they are added, and the sort below
            // uses the sortLetters they carry.
            cityList.addAll(PinYinUtils.filledData(citys))
            // 根据a-z进行排序
            Collections.sort(cityList,
                object : Comparator<CityBean?> {
                    override fun compare(o1: CityBean?, o2: CityBean?): Int {
                        LogUtils.e("===排序的字符===" + o1?.sortLetters + "==" + o2?.sortLetters)
                        // A null sortLetters on o1 counts as equal, and a null on o2 is compared
                        // as "". For example, "A" against "B" is negative, so A sorts first.
                        return o1?.sortLetters?.compareTo(o2?.sortLetters ?: "") ?: 0
                    }
                })

            // 展示所有字母列表（去重）
            val letters = TreeSet<String>()
            // The TreeSet drops duplicates and keeps natural order, so sortLetters B, A, B give
            // the letters A, B. A null letter becomes "".
            for (a in cityList) {
                letters.add(a.sortLetters ?: "")
            }
            letterList.addAll(letters)
            updateLetterData()
            notifyCity()
        }
    }

    private fun notifyCity() {
        // Walks the letters in order, so the rows in list line up with letterList. For example,
        // with cities x(A), y(B), z(A), the A row gets [x, z] in cityList order and the B row gets
        // [y].
        for (item in letterList) {
            var cityBean = CityBean()
            cityBean.sortLetters = item
            var cityDataBealList = ArrayList<CityBean>()
            for (item2 in cityList) {
                if (item2.sortLetters == item) {
                    LogUtils.e("====" + GsonUtils.toJson(item2))
                    cityDataBealList.add(item2)
                }
                cityBean.citys = cityDataBealList
            }
            list.add(cityBean)
        }
        cityAdapter?.notifyDataSetChanged()
    }

    override fun layoutID(): Int {
        return R.layout.activity_city_list
    }

}
