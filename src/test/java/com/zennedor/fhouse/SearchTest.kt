/*
 * Tests searching for houses. It covers hot tags and typed searches that open a result list with
 * paging, the search history kept in a local store, and the category list with its type, area or
 * metro, price, tag and sort popups. Each category test builds the page through cateData and opens
 * a popup by its tab index in rvType. It then picks rows, confirms with tvComplete, and compares
 * the listed house names, order included, with the expected list. The five seeded houses are named
 * in all, and addHouses adds more for the paging tests.
 */
package com.zennedor.fhouse

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zennedor.baselib.custom.TitleView
import com.zennedor.baselib.custom.WarpLinearLayout
import com.zennedor.baselib.utils.SharePreUtils
import com.zennedor.fhouse.activity.search.CateDataActivity
import com.zennedor.fhouse.activity.search.SearchActivity
import com.zennedor.fhouse.activity.search.SearchDataActivity
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.db.DBHistoryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * The seeded house names, in the order the category list shows them when no filter or sort
     * applies.
     */
    private val all = listOf("春熙府", "合江·锦宸", "玉林·和院", "天府·金融城壹号", "中和·麓湖别院")

    @Before
    fun setUp() {
        TestEnv.server
        TestEnv.reset()
    }

    /**
     * Fires the keyboard's search action, which is how a typed search is submitted.
     */
    private fun search(search: SearchActivity, text: String) {
        val edit = search.findViewById<EditText>(R.id.editContent)
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * The text of each tag in a wrap layout, in order. Each child must be a TextView.
     */
    private fun tags(layout: WarpLinearLayout) = layout.children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun hotTagOpensResultsThatSearchAgainAndLoadMore() {
        // The 25 added houses match 春熙 along with 春熙府, so the search finds 26: a page of 20, then
        // 6.
        addHouses(25, "h1", "春熙新盘")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val hot = search.findViewById<WarpLinearLayout>(R.id.tagHotLayout)
        await { hot.childCount > 0 }
        assertEquals(listOf("地铁房", "学区房", "精装修"), tags(hot))
        // The second hot tag opens a result list for that tag.
        hot.getChildAt(1).performClick()
        val next = shadowOf(search).nextStartedActivity
        assertEquals(SearchDataActivity::class.java.name, next.component!!.className)

        val results = Robolectric.buildActivity(SearchDataActivity::class.java, next).setup().get()
        val rvList = results.findViewById<RecyclerView>(R.id.rvList)
        await { rvList.names() == listOf("合江·锦宸", "玉林·和院", "五里店·悦府") }
        val edit = results.findViewById<EditText>(R.id.editContent)
        edit.setText("春熙")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await { rvList.names().size == 20 && rvList.names()[0] == "春熙府" }
        val refresh = results.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.loadMore()
        await { rvList.names().size == 26 }
        // The 6 rows of page 2 fall short of a page, so the layout's private mEnableLoadMore is
        // turned off.
        assertFalse(refresh.field("mEnableLoadMore"))
    }

    @Test
    fun historyHoldsTheLastTenSearchesNewestFirstOnceEachAndClearsOnlyOnConfirm() {
        // The test is skipped when MyApp has no box store, since the history is kept there.
        assumeTrue(MyApp.boxStore != null)
        DBHistoryUtils.removeAll()
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val search = controller.get()
        // Eleven searches and then a repeat of w5. With the hot tag below, that makes 12 distinct
        // terms, and only the newest 10 remain, which drops w1 and w2.
        for (i in 1..11) search(search, "w$i")
        search(search, "w5")
        assertEquals("w5", shadowOf(search).nextStartedActivity.getStringExtra("content"))
        val hot = search.findViewById<WarpLinearLayout>(R.id.tagHotLayout)
        await { hot.childCount > 0 }
        hot.getChildAt(1).performClick()
        // The history is read again on resume, so the tag search clicked just before shows up.
        controller.pause().resume()
        val history = search.findViewById<WarpLinearLayout>(R.id.tagLayout)
        // Searched again, w5 keeps its old place instead of moving to the front, and no term
        // appears twice.
        assertEquals(listOf("学区房") + (11 downTo 3).map { "w$it" }, tags(history))

        search.findViewById<View>(R.id.rlDel).performClick()
        assertEquals("确定删除历史记录?", alertText())
        // Declining keeps all ten. Only a confirmed delete clears both the view and the database.
        answer(false)
        assertEquals(10, history.childCount)
        search.findViewById<View>(R.id.rlDel).performClick()
        answer(true)
        assertEquals(0, history.childCount)
        assertTrue(DBHistoryUtils.queryAll().isEmpty())
    }

    private fun cateData(): CateDataActivity {
        // The category page reads cityId from shared preferences.
        SharePreUtils.saveString("cityId", "510100")
        val types = arrayListOf("101" to "普通住宅", "102" to "洋房", "103" to "别墅").map { (i, n) -> CateBean().apply { id = i; name = n } }
        val intent = Intent(RuntimeEnvironment.getApplication(), CateDataActivity::class.java)
            .putExtra("cateId", "1").putExtra("cateName", "住宅").putExtra("types", ArrayList(types))
        val activity = Robolectric.buildActivity(CateDataActivity::class.java, intent).setup().get()
        // Waits until the house list and the lists inside the location, price and tag popups have
        // loaded, so a test can pick rows at once.
        await {
            activity.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount > 0 &&
                activity.popupLocation!!.findViewById<RecyclerView>(R.id.rvTwo).adapter!!.itemCount > 0 &&
                activity.popupPriceRange!!.findViewById<RecyclerView>(R.id.rvPrice).adapter!!.itemCount > 0 &&
                activity.popupHouseFilter!!.findViewById<RecyclerView>(R.id.rvScreen).adapter!!.itemCount > 0
        }
        return activity
    }

    /** Opens the tab's popup. */
    private fun tab(activity: CateDataActivity, index: Int, popup: BasePopupWindow): BasePopupWindow {
        // Tapping the tab at this index opens its popup, and 600 ms pass before the popup is
        // checked as showing.
        activity.findViewById<RecyclerView>(R.id.rvType).row(index).performClick()
        idle(600)
        assertTrue(popup.isShowing)
        return popup
    }

    private fun BasePopupWindow.list(id: Int) = findViewById<RecyclerView>(id)

    private fun BasePopupWindow.click(id: Int) = findViewById<View>(id).performClick()

    private fun expect(activity: CateDataActivity, names: List<String>) =
        await { activity.findViewById<RecyclerView>(R.id.rvList).names() == names }

    @Test
    fun categoryListNarrowsByTypeAndOrdersBySort() {
        val activity = cateData()
        assertEquals("住宅", activity.findViewById<TitleView>(R.id.titleView).tvTitle.text.toString())
        expect(activity, all)
        // Type row 2 keeps two houses, and row 0 drops the type filter again.
        tab(activity, 0, activity.popupType!!).list(R.id.rvList).row(2).performClick()
        expect(activity, listOf("合江·锦宸", "天府·金融城壹号"))
        tab(activity, 0, activity.popupType!!).list(R.id.rvList).row(0).performClick()
        expect(activity, all)

        // Sort rows 2 and 3 give two different orders, and row 0 returns to the default order.
        tab(activity, 4, activity.popupSort!!).list(R.id.rvList).row(2).performClick()
        expect(activity, listOf("玉林·和院", "合江·锦宸", "春熙府", "天府·金融城壹号", "中和·麓湖别院"))
        tab(activity, 4, activity.popupSort!!).list(R.id.rvList).row(3).performClick()
        expect(activity, listOf("玉林·和院", "春熙府", "天府·金融城壹号", "合江·锦宸", "中和·麓湖别院"))
        tab(activity, 4, activity.popupSort!!).list(R.id.rvList).row(0).performClick()
        expect(activity, all)
    }

    @Test
    fun areaOrMetroFiltersByTheDistrictOrLineLastChosen() {
        val activity = cateData()
        val popup = activity.popupLocation!!
        // The third column is clicked on its linContent, and the other columns on their name view.
        fun pick(list: Int, row: Int) {
            val view = popup.list(list).row(row)
            view.findViewById<View>(if (list == R.id.rvThree) R.id.linContent else R.id.tvCateName).performClick()
        }
        tab(activity, 1, popup)
        pick(R.id.rvTwo, 1)     // 锦江区
        pick(R.id.rvThree, 1)   // 春熙路街道
        popup.click(R.id.tvComplete)
        expect(activity, listOf("春熙府"))

        tab(activity, 1, popup)
        pick(R.id.rvTwo, 4)     // 高新区: the street of 锦江区 is dropped
        popup.click(R.id.tvComplete)
        expect(activity, listOf("天府·金融城壹号", "中和·麓湖别院"))

        tab(activity, 1, popup)
        pick(R.id.rvOne, 1)     // 地铁: the area filter goes
        pick(R.id.rvTwo, 2)     // 地铁2号线
        popup.click(R.id.tvComplete)
        expect(activity, listOf("春熙府"))

        tab(activity, 1, popup)
        pick(R.id.rvOne, 0)     // 区域
        pick(R.id.rvTwo, 1)     // 锦江区
        pick(R.id.rvThree, 1)   // 春熙路街道
        pick(R.id.rvOne, 1)     // 地铁, no line: the picks under 区域 are dropped
        popup.click(R.id.tvComplete)
        expect(activity, all)

        tab(activity, 1, popup)
        pick(R.id.rvTwo, 1)     // 地铁1号线
        pick(R.id.rvThree, 2)   // 锦江宾馆
        popup.click(R.id.tvComplete)
        expect(activity, listOf("玉林·和院"))

        tab(activity, 1, popup)
        popup.click(R.id.tvReset)
        popup.click(R.id.tvComplete)
        expect(activity, all)
    }

    @Test
    fun priceTakesAPresetOrBothTypedBoundsAndRefusesOneAlone() {
        val activity = cateData()
        val popup = activity.popupPriceRange!!
        val low = popup.findViewById<EditText>(R.id.editLowPrice)
        val high = popup.findViewById<EditText>(R.id.editHeiPrice)
        tab(activity, 2, popup).list(R.id.rvPrice).row(2).performClick()   // 200-300万
        popup.click(R.id.tvComplete)
        expect(activity, listOf("春熙府", "合江·锦宸", "玉林·和院"))

        tab(activity, 2, popup)
        // With both bounds typed, the list narrows to the two houses from 600 to 1000.
        low.setText("600")
        high.setText("1000")
        popup.click(R.id.tvComplete)
        expect(activity, listOf("天府·金融城壹号", "中和·麓湖别院"))

        tab(activity, 2, popup)
        popup.click(R.id.tvReset)
        // One bound alone is refused: the popup stays open and the list keeps its previous result.
        low.setText("100")
        popup.click(R.id.tvComplete)
        idle(600)
        assertTrue(popup.isShowing)
        expect(activity, listOf("天府·金融城壹号", "中和·麓湖别院"))
        // Both bounds are empty after the reset, so no price filter applies.
        low.setText("")
        popup.click(R.id.tvComplete)
        expect(activity, all)
    }

    @Test
    fun tagFilterNarrowsPerGroupAndUnlimitedClearsOnlyItsGroup() {
        val activity = cateData()
        val popup = activity.popupHouseFilter!!
        // Clicks the tag at index inside the child list of the given group row of the filter
        // popup.
        fun tag(group: Int, index: Int) =
            popup.list(R.id.rvScreen).row(group).findViewById<RecyclerView>(R.id.rvChild).row(index)
                .findViewById<View>(R.id.linContent).performClick()
        tab(activity, 3, popup)
        tag(0, 2)   // 特色: 学区房
        tag(2, 1)   // 户型: 一居
        popup.click(R.id.tvComplete)
        // Picks in different groups combine, and no house is both 学区房 and 一居.
        expect(activity, listOf())

        tab(activity, 3, popup)
        // 不限 clears only the 户型 group, so the 学区房 filter alone leaves two houses.
        tag(2, 0)   // 户型: 不限
        popup.click(R.id.tvComplete)
        expect(activity, listOf("合江·锦宸", "玉林·和院"))

        tab(activity, 3, popup)
        popup.click(R.id.tvReset)
        popup.click(R.id.tvComplete)
        expect(activity, all)
    }

    @Test
    fun categoryListLoadsMorePages() {
        // The 5 seeded and 25 added houses make 30: 20 on the first page and 10 on the second.
        addHouses(25, "h1", "春熙新盘")
        val activity = cateData()
        val rvList = activity.findViewById<RecyclerView>(R.id.rvList)
        await { rvList.names().size == 20 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh)
        // Offline, the load fails with the no-network toast, and the retry loads the same page
        // rather than the next.
        TestEnv.offline { refresh.loadMore(); assertEquals("网络不可用，请检查网络", TestEnv.toast()) }
        refresh.loadMore()  // asks again for the page that failed
        await { rvList.names().size == 30 }
        // The 10 rows of the second page fall short of a page, so loading more is turned off.
        assertFalse(refresh.field("mEnableLoadMore"))
    }
}
