/*
 * A drop-down filter popup lists condition groups, each with a three-column grid of tags, and
 * records which tags the user picks in each group. updateInfo fills the group list and puts a "不限"
 * tag first in every group that has tags. init builds the outer list; each time a row is bound, it
 * creates a new inner grid adapter whose clicks edit mapAll. Reset clears all picks, and Complete
 * merges the picks of every group into map, reports them through onCallback and dismisses. The
 * content slides down into place on show and back up on dismiss.
 */
package com.zennedor.fhouse.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.fhouse.R
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.bean.ConditionBean

import razerdp.basepopup.BasePopupWindow

/**
 *  房屋筛选Pop
 * **/
@Suppress("DEPRECATION", "unused")
class PopupHouseFilter : BasePopupWindow {

    private var conditionAdapter: BaseAdapter<ConditionBean>? = null
    /**
     * The adapter holds this same list object, so updateInfo has to clear and refill it rather
     * than assign a new list.
     */
    private var conditionList = ArrayList<ConditionBean>()
    /**
     * Gets the merged picks from tvComplete, or null when nothing is picked.
     */
    private var onCallback: OnCallback<Map<String, CateBean>>? = null
    fun setOnCallback(c: OnCallback<Map<String, CateBean>>?) { onCallback = c }

    /**
     * init has to run after setContentView, because its findViewById calls look up views in that
     * layout.
     */
    constructor(context: Activity) : super(context) {
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_house_fliter)
        init()
    }

    /**
     * Same setup as the other constructor, except that the popup's height is capped at h.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setAlignBackground(true)
        setContentView(R.layout.popup_house_fliter)
        init()
    }

    /**
     * Keyed by group id, with a null id stored under "". Each value holds that group's picks keyed
     * by tag id.
     */
    private val mapAll = HashMap<String, HashMap<String, CateBean>>()
    /**
     * Picked tags of all groups keyed by tag id; tvComplete gathers and reports this map.
     */
    private val map = HashMap<String, CateBean>()

    /**
     * Changes the caller's beans: a tag list [A, B] becomes [不限, A, B], so passing the same beans
     * twice adds a second "不限". A null tag list becomes an empty one. mapAll is not cleared, so
     * earlier picks stay highlighted for ids that still exist.
     */
    fun updateInfo(datas: List<ConditionBean>) {
        conditionList.clear()
        datas.forEach {
            if (it.sonEntityList != null) {
                val bean = CateBean()
                bean.id = "不限"
                bean.name = "不限"
                it.sonEntityList?.add(0, bean)
            } else {
                it.sonEntityList = ArrayList()
            }
            conditionList.add(it)
        }
        conditionAdapter?.notifyDataSetChanged()
    }

    private fun init() {

        val rvScreen = findViewById<RecyclerView>(R.id.rvScreen)
        rvScreen.isNestedScrollingEnabled = false
        rvScreen.layoutManager = LinearLayoutManager(getContext())
        val tvReset = findViewById<TextView>(R.id.tvReset)
        val tvComplete = findViewById<TextView>(R.id.tvComplete)

        conditionAdapter = BaseAdapter(conditionList, R.layout.view_house_type_list).apply {
            rvScreen.adapter = this
            setOnBindViewListener(object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder?, position: Int) {
                    val tvConditionName: TextView = viewHolder?.getCurrentView(R.id.tvConditionName) as TextView
                    val rvChild: RecyclerView = viewHolder.getCurrentView(R.id.rvChild) as RecyclerView
                    tvConditionName.text = conditionList[position].name
                    // With no tag list, the grid is simply empty.
                    val sonEntityList = conditionList[position].sonEntityList ?: ArrayList<CateBean>()
                    rvChild.layoutManager = GridLayoutManager(getContext(), 3)
                    // oneAdapter is declared before it is assigned so that the click handler
                    // inside its own apply block can refresh just this group's grid.
                    var oneAdapter: BaseAdapter<CateBean>? = null
                    oneAdapter = BaseAdapter(sonEntityList, R.layout.view_search_tag_list).apply {
                        rvChild.adapter = this
                        rvChild.isFocusable = false
                        setOnBindViewListener(object : OnBindViewListener {
                            override fun onItemViewBinding(viewHolder: BaseViewHolder?, index: Int) {
                                val itemTvTagName = viewHolder?.getCurrentView(R.id.tvTagName) as TextView
                                itemTvTagName.textSize = 12f
                                itemTvTagName.text = sonEntityList[index].name


                                // A group that is missing from mapAll has no picks, so all of its
                                // tags are drawn unselected.
                                if (mapAll[conditionList[position].id ?: ""] == null) {
                                    itemTvTagName.setBackgroundResource(R.drawable.bg_arc_4_f5)
                                    itemTvTagName.setTextColor(ContextCompat.getColor(getContext(), R.color.black_999))
                                } else {
                                    // A tag is drawn selected when its group's map holds an entry
                                    // under the tag's id whose id equals the tag's id.
                                    if (mapAll[conditionList[position].id ?: ""]!![sonEntityList[index].id ?: ""]?.id
                                        == sonEntityList[index].id) {
                                        itemTvTagName.setBackgroundResource(R.drawable.bg_arc_4_red)
                                        itemTvTagName.setTextColor(ContextCompat.getColor(getContext(), R.color.white))
                                    } else {
                                        itemTvTagName.setBackgroundResource(R.drawable.bg_arc_4_f5)
                                        itemTvTagName.setTextColor(ContextCompat.getColor(getContext(), R.color.black_999))
                                    }
                                }

                                // A new listener is attached on every bind and keeps the position
                                // and index from that bind.
                                viewHolder.setOnClickListener(R.id.linContent, object : View.OnClickListener {
                                    override fun onClick(p0: View?) {
                                        // The group's pick map is created on the first click in
                                        // that group. This local map hides the field of the same
                                        // name.
                                        val map = mapAll.getOrPut(conditionList[position].id ?: "") { HashMap() }
                                        // Picking "不限" (matched by id, which equals its name)
                                        // drops every other pick of this group and keeps only itself.
                                        if (sonEntityList[index].id == "不限") {
                                            // Example: if the picks are {A, B}, clicking 不限 leaves
                                            // {不限}.
                                            map.clear()
                                            map[sonEntityList[index].id ?: ""] = sonEntityList[index]
                                            mapAll.remove(conditionList[position].id ?: "")
                                            mapAll[conditionList[position].id ?: ""] = map
                                            oneAdapter?.notifyDataSetChanged()
                                        } else {
                                            // Any real tag pick removes "不限". Example: from {不限},
                                            // clicking A gives {A}.
                                            map.remove("不限")
                                            // Clicking a tag that is already picked removes it, so
                                            // clicking A again turns {A} into {}. The empty map
                                            // stays in mapAll, and the bind then draws nothing as
                                            // selected.
                                            if (map[sonEntityList[index].id ?: ""]?.id == sonEntityList[index].id) {
                                                map.remove(sonEntityList[index].id ?: "")
                                            } else {
                                                map[sonEntityList[index].id ?: ""] = sonEntityList[index]
                                            }
                                            mapAll[conditionList[position].id ?: ""] = map
                                            oneAdapter?.notifyDataSetChanged()
                                        }
                                    }
                                })
                            }
                        })
                    }
                }
            })
        }

        // Rebinding the outer list creates every inner adapter again, so all tags redraw
        // unselected. Reset does not call the callback and does not dismiss.
        tvReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                map.clear()
                mapAll.clear()
                conditionAdapter?.notifyDataSetChanged()
            }
        })

        tvComplete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // map is emptied first so that leftovers from an earlier Complete are not reported
                // again.
                map.clear()
                // Example: group 1 holds {A} and group 2 holds {不限}, giving {A, 不限}. "不限" picks
                // are included, so a selection made only of 不限 still reports a non-null map. If
                // two groups share a tag id, only one of those entries survives.
                mapAll.values.forEach { map.putAll(it) }
                // Null is reported both when nothing was ever picked and when every pick was
                // clicked off again.
                if (map.isEmpty()) {
                    onCallback?.callback(null)
                } else {
                    onCallback?.callback(map)
                }
                dismiss()
            }
        })

    }

    override fun onCreateShowAnimation(): Animation {
        // The animation starts one full height of the view above its position and moves down to 0,
        // over 450 ms.
        val sTranslateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        sTranslateAnimation.duration = 450
        return sTranslateAnimation
    }

    override fun onCreateDismissAnimation(): Animation? {
        // The reverse of the show animation: it moves from 0 up to one full height above, over 450
        // ms.
        val sTranslateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f
        )
        sTranslateAnimation.duration = 450
        return sTranslateAnimation
    }

}
