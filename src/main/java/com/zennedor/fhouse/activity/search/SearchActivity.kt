/*
 * Search entry screen that gathers a query from the text box, server hot tags or stored history,
 * and launches SearchDataActivity with the query under the bundle key "content". A query typed in
 * the box, or taken from a hot tag, is saved through DBHistoryUtils.put before launching; a
 * history tag is launched without being saved again. History is reloaded from the database on
 * every onResume, so queries saved here show up when the user returns from the results screen. Hot
 * tags are fetched once in initData, for the cityId stored in shared preferences.
 */
package com.zennedor.fhouse.activity.search

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.custom.WarpLinearLayout
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.baselib.utils.TagUtils
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.BaseActivity
import com.zennedor.fhouse.bean.BanBean
import com.zennedor.fhouse.bean.HistoryBean
import com.zennedor.fhouse.db.DBHistoryUtils
import com.zennedor.fhouse.http.HttpManager

class SearchActivity : BaseActivity(), IClickListener {

    override fun layoutID(): Int {
        return R.layout.activity_search
    }

    ///热门数据
    internal val hotList: ArrayList<String> = ArrayList()


    ///历史数据
    private var historyList: ArrayList<String> = ArrayList()


    override fun initView() {
        MyBarUtils.setTitleCL(this, true, findViewById<LinearLayout>(R.id.linTitle))
    }

    /**
     * Rebuilding the history in onResume, not only once at start, makes entries saved before
     * leaving the screen, or cleared through the dialog, show up right away.
     */
    override fun onResume() {
        super.onResume()
        refreshHistory()
    }

    /**
     * Filled from the preference "cityId" (default "") in initData; it is the only parameter of
     * the hot tag request.
     */
    private var cityId:String=""

    override fun initData() {
        findViewById<EditText>(R.id.editContent).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is handled. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty box searches its hint: with no text and hint "X", content is "X".
                    val content = if (TextUtils.isEmpty(v?.text.toString())) v?.hint.toString() else v?.text.toString()
                    val historyBean = HistoryBean()
                    historyBean.name = content
                    DBHistoryUtils.put(historyBean)
                    val bundle =Bundle()
                    bundle.putString("content", content)
                    startActivity(SearchDataActivity::class.java, bundle)
                    // Returning true consumes the search action after the launch.
                    return true
                }
                return false
            }
        })
        // Must be read before hotTagList(), which sends cityId in the request.
        cityId = SharePreUtils.getString("cityId","")
        hotTagList()



        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlDel).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
    }

    /**
     * If queryAll returns null, the old tags and historyList are left as they were. Otherwise both
     * are cleared and rebuilt from the stored beans, skipping any bean whose name is null or
     * empty.
     */
    fun refreshHistory() {
        val list = DBHistoryUtils.queryAll()
        if (list != null) {
            // Clearing the layout first keeps the tags from piling up on each resume.
            findViewById<WarpLinearLayout>(R.id.tagLayout).removeAllViews()
            historyList.clear()
            for (historyBean in list) {
                if (!TextUtils.isEmpty(historyBean.name)) {
                    historyList.add(historyBean.name?:"")
                }
            }
            TagUtils.addTag2(findViewById(R.id.tagLayout), historyList) { integer ->
                val bundle =Bundle()
                // The index is looked up in the filtered historyList, and a null index falls back
                // to the first entry.
                bundle.putString("content", historyList[integer ?: 0])
                startActivity(SearchDataActivity::class.java, bundle)
            }
        }
    }

    /**
     * On success, replaces hotList with each returned tag (a null tag becomes "") and binds it to
     * tagHotLayout. A failed result or failed request toasts the message.
     */
    private fun hotTagList() {
        HttpRequest.send(HttpManager.request().hotTagList(cityId), object : BaseObservableSubscriber<ResultBean<MutableList<BanBean>>>() {
            override fun onSuccess(t: ResultBean<MutableList<BanBean>>) {
                if (t.isSuccess) {
                    hotList.clear()
                    t.data?.forEach {
                        hotList.add(it.tag?:"")
                    }
                    // A hot tag click saves the tag to history before launching, so it shows in
                    // the history list on the next refresh.
                    TagUtils.addTag2(findViewById(R.id.tagHotLayout), hotList) { integer ->
                        val historyBean = HistoryBean()
                        historyBean.name = hotList.get(integer ?: 0)
                        DBHistoryUtils.put(historyBean)
                        val bundle =Bundle()
                        bundle.putString("content", hotList[integer ?: 0])
                        startActivity(SearchDataActivity::class.java, bundle)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }

        })

    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            // Only 确定 (1) clears all history and redraws the tags.
            R.id.rlDel -> CustomDialog.showAlert(this, "确定删除历史记录?", 2, object : OnCallback<Int?> {
                override fun callback(t: Int?) {
                    if (t != 1) return
                    DBHistoryUtils.removeAll()
                    refreshHistory()
                }
            })
            // Runs the same search as the keyboard action: the typed text, or the hint if the box
            // is empty, is saved to history and sent to SearchDataActivity.
            R.id.tvCancel->{
                val content = if (TextUtils.isEmpty(findViewById<EditText>(R.id.editContent)?.text.toString())) findViewById<EditText>(R.id.editContent)?.hint.toString() else findViewById<EditText>(R.id.editContent)?.text.toString()
                val historyBean = HistoryBean()
                historyBean.name = content
                DBHistoryUtils.put(historyBean)
                val bundle =Bundle()
                bundle.putString("content", content)
                startActivity(SearchDataActivity::class.java, bundle)
            }
        }
    }

}
