/*
 * Stores history entries in an ObjectBox box, keyed for duplicates by name. put skips a bean whose
 * name is already stored, queryAll returns the ten entries with the highest ids, and removeAll
 * clears the box. Each query method builds a new Query into the shared historyQuery field and
 * closes it through use, so that field only ever holds the last query, already closed. When the
 * box is null, every call does nothing or returns empty or false.
 */
package com.zennedor.fhouse.db

import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.bean.HistoryBean
import com.zennedor.fhouse.bean.HistoryBean_
import io.objectbox.Box
import io.objectbox.query.Query

object DBHistoryUtils {
    // Null where the store can't open (no ObjectBox native library): no history is kept then.
    private val historyBox: Box<HistoryBean>?
    private lateinit var historyQuery: Query<HistoryBean>

    init {
        historyBox = MyApp.boxStore?.boxFor(HistoryBean::class.java)
    }

    fun put(historyBean: HistoryBean?) {
        // A name already stored makes put return early, so re-adding that name neither duplicates
        // nor updates the entry.
        if (isExist(historyBean?.name)) return
        historyBox?.put(historyBean)
    }

    fun remove(historyBean: HistoryBean?) {
        historyBox?.remove(historyBean)
    }

    fun remove(id: Long) {
        historyBox?.remove(id)
    }

    fun removeAll() {
        // The query has no condition, so remove() deletes every entry in the box.
        historyQuery = (historyBox ?: return).query().orderDesc(HistoryBean_.id).build()
        historyQuery.use { it.remove() }
    }

    fun isExist(name: String?): Boolean {
        historyQuery = (historyBox ?: return false).query().equal(HistoryBean_.name, name).build()
        return historyQuery.use { it.find().isNotEmpty() }
    }

    fun queryAll(): List<HistoryBean> {
        historyQuery = (historyBox ?: return emptyList()).query().orderDesc(HistoryBean_.id).build()
        // find(0, 10) means offset 0 and limit 10, so only the ten highest ids come back, newest
        // first.
        return historyQuery.use { it.find(0, 10) }
    }
}
