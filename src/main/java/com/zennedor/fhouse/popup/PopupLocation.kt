/*
 * A pull-down picker with three linked columns: a fixed tab column, a second column filled by
 * updateInfo, and a checkbox column built from the chosen second-column item's sonRegionOptList.
 * updateInfo sorts the children of its first item into metro and area lists, and the tab click
 * decides which of the two fills twoList. Third-column picks are kept in map, keyed by id, and
 * mapAll holds map under the id of the selected second-column item. tvComplete passes mapAll to
 * onCallback and dismisses, and tvReset puts all selection state back on the first tab.
 */
package com.zennedor.fhouse.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.AreaBean
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.fhouse.R
import razerdp.basepopup.BasePopupWindow

//选择区域/地铁
class PopupLocation : BasePopupWindow {
    /**
     * mapAll is handed over as is, so a receiver that keeps it will see the popup's later clear()
     * and put calls on that same map.
     */
    private var onCallback: OnCallback<HashMap<String, HashMap<String, AreaBean>>>? = null
    fun setOnCallback(c: OnCallback<HashMap<String, HashMap<String, AreaBean>>>?) { onCallback = c }

    private var oneList = arrayListOf("区域", "地铁")

    private var oneAdapter: BaseAdapter<String>? = null
    /**
     * Index into oneList. 0 shows areaList in the second column and 1 shows metroList.
     */
    private var selectOne = 0

    private var twoAdapter: BaseAdapter<AreaBean>? = null
    private var twoList: ArrayList<AreaBean> = ArrayList<AreaBean>()

    private val areaList = ArrayList<AreaBean>()
    private val metroList = ArrayList<AreaBean>()

    /**
     * Index into twoList. It returns to 0 on a tab change or reset, which only highlights row 0.
     * Nothing is written to mapAll until a second-column row is clicked.
     */
    private var selectTwo = 0
    /**
     * Follows selectOne (1 for the metro tab, 0 otherwise) and is public, so the caller can tell
     * which tab the result came from.
     */
    var type = 0

    private var threeAdapter: BaseAdapter<AreaBean>? = null
    private var threeList = ArrayList<AreaBean>()
    /**
     * mapAll stores map by reference, so third-column edits to map show up in mapAll without
     * another put.
     */
    private var mapAll: HashMap<String, HashMap<String, AreaBean>> = HashMap()
    private var map: HashMap<String, AreaBean> = HashMap()

    constructor(context: Activity) : super(context) {
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_location)
        init()
    }

    /**
     * Same set-up as the Activity constructor, but the popup's height is also capped at h.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_location)
        init()
    }

    /**
     * Only the sonRegionOptList of datas[0] is read, and an empty datas leaves all lists
     * untouched. Children with type "1" go to metroList and all others go to areaList. For
     * example, types "1","2","1" give metroList three rows and areaList two, counting the leading
     * 不限 row. twoList is refilled from areaList whatever tab is selected.
     */
    fun updateInfo(datas : List<AreaBean>){
        if (datas.isNotEmpty()){
            twoList.clear()
            metroList.clear()
            areaList.clear()
            // This one bean heads both metroList and areaList.
            val areaBean = AreaBean()
            areaBean.name = "不限"
            areaBean.id = "不限"
            metroList.add(areaBean)
            areaList.add(areaBean)
            datas[0].sonRegionOptList?.let {
               for (bean in it){
                   if (bean.type == "1"){
                       metroList.add(bean)
                   }else{
                       areaList.add(bean)
                   }
               }
            }
            twoList.addAll(areaList)
            twoAdapter?.notifyDataSetChanged()
        }
    }


    private fun init() {
        val rvOne = findViewById<RecyclerView>(R.id.rvOne)
        val rvTwo = findViewById<RecyclerView>(R.id.rvTwo)
        val rvThree = findViewById<RecyclerView>(R.id.rvThree)
        val tvReset = findViewById<TextView>(R.id.tvReset)
        val tvComplete = findViewById<TextView>(R.id.tvComplete)
        rvOne.layoutManager = LinearLayoutManager(context)
        rvTwo.layoutManager = LinearLayoutManager(context)
        rvThree.layoutManager = LinearLayoutManager(context)
        //一
        oneAdapter = BaseAdapter<String>(oneList, R.layout.view_category_list)
        oneAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvCateName = viewHolder.itemView.findViewById<TextView>(R.id.tvCateName)
                tvCateName.text = oneList[position]
                // Highlighting is derived from selectOne on every bind, so notifyDataSetChanged is
                // enough to move it to the clicked row.
                if (selectOne == position) {
                    tvCateName.setBackgroundColor(Color.WHITE)
                    tvCateName.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    tvCateName.setBackgroundColor(Color.parseColor("#EFEFEF"))
                    tvCateName.setTextColor(ContextCompat.getColor(context, R.color.black_333))
                }
                tvCateName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        //设置选中
                        selectOne = position
                        oneAdapter?.notifyDataSetChanged()
                        //设置二集数据
                        twoList.clear()
                        // Position 1 is the second entry of oneList.
                        if (selectOne == 1) {
                            type = 1
                            twoList.addAll(metroList)
                        } else {
                            type = 0
                            twoList.addAll(areaList)
                        }
                        selectTwo = 0
                        twoAdapter?.notifyDataSetChanged()
                        //清三级数据
                        threeList.clear()
                        // Picks of the other tab are dropped with its column.
                        map.clear()
                        mapAll.clear()
                        threeAdapter?.notifyDataSetChanged()
                    }
                })
            }
        })
        rvOne.adapter = oneAdapter

        //二
        twoAdapter = BaseAdapter<AreaBean>(twoList, R.layout.view_category_list)
        rvTwo.adapter = twoAdapter
        twoAdapter?.setOnBindViewListener(object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvEnityName = viewHolder.itemView.findViewById<TextView>(R.id.tvCateName)
                tvEnityName.text = twoList[position].getName()
                if (selectTwo == position){
                    tvEnityName.setBackgroundColor(Color.parseColor("#EEEEEE"))
                    tvEnityName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }else{
                    tvEnityName.setBackgroundColor(Color.parseColor("#F8F8F8"))
                    tvEnityName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                tvEnityName.setOnClickListener {
                    // Picks made under another district or line are dropped.
                    if (selectTwo != position) map.clear()
                    selectTwo = position
                    twoAdapter?.notifyDataSetChanged()
                    mapAll.clear()
                    // The clicked id is registered at once, so finishing without any third-level
                    // pick still returns it with an empty map. For example, clicking an item with
                    // id "5" and then completing gives {"5": {}}. A null id becomes the key "".
                    mapAll[twoList[position].id?:""] = map
                    threeList.clear()
                    //有下级区域时，设置三级数据
                    twoList[position].sonRegionOptList?.let {
                        val all = AreaBean()
                        all.name = "不限"
                        all.id = "不限"
                        threeList.add(all)
                        threeList.addAll(it)
                    }
                    threeAdapter?.notifyDataSetChanged()
                }
            }
        })

        //三
        threeAdapter = BaseAdapter<AreaBean>(threeList, R.layout.view_type_location_list)
        rvThree.adapter = threeAdapter
        threeAdapter?.setOnBindViewListener(object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                val cbSelect = viewHolder.itemView.findViewById<CheckBox>(R.id.cbSelect)
                tvName.text = threeList[position].name
                // The checkbox is set from map membership rather than kept in the view, because
                // recycled rows would otherwise show stale ticks.
                cbSelect.isChecked = map[threeList[position].id?:""] != null
                linContent.setOnClickListener{
                    cbSelect.isChecked = !(cbSelect.isChecked)
                    if (cbSelect.isChecked){
                        // Picking 不限 removes every other pick, and picking anything else removes
                        // 不限, so the two never sit in map together. For example, map {不限} followed
                        // by a tap on id "12" leaves {"12"}.
                        if (threeList[position].id == "不限"){
                            map.clear()
                        }else{
                            map.remove("不限")
                        }
                        map[threeList[position].id?:""] = threeList[position]
                    }else{
                        map.remove(threeList[position].id?:"")
                    }
                    // The entry is put again under the currently selected second-column id after
                    // each toggle.
                    mapAll[twoList[selectTwo].id?:""] = map
                    threeAdapter?.notifyDataSetChanged()
                }
            }
        })
        tvReset.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                map.clear()
                mapAll.clear()
                selectOne = 0
                selectTwo = 0
                type = 0
                twoList.clear()
                // Refilling from areaList matches selectOne being set back to 0.
                twoList.addAll(areaList)
                threeList.clear()

                oneAdapter?.notifyDataSetChanged()
                twoAdapter?.notifyDataSetChanged()
                threeAdapter?.notifyDataSetChanged()

            }
        })
        tvComplete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onCallback?.callback(mapAll)
                dismiss()
            }
        })
    }

    override fun onCreateShowAnimation(): Animation? {
        val translateAnimation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f)
        translateAnimation.duration = 450
        return translateAnimation
    }

    override fun onCreateDismissAnimation(): Animation? {
        // Reverses the show animation, moving up by one full popup height over 450 ms.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f
        )
        translateAnimation.duration = 450
        return translateAnimation
    }
}
