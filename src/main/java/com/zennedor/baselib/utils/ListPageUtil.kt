/*
 * Cuts one page out of a list held in memory. With 10 items and pageSize 4, page 3 gives items 8
 * and 9. Page 4 gives null, and so does page 0.
 */
package com.zennedor.baselib.utils

/**
 * 列表分页：pageNum 从 1 开始
 */
class ListPageUtil<T>(private val list: List<T>, private val pageNum: Int, private val pageSize: Int) {

    val pagedList: List<T>?
        get() {
            val from = (pageNum - 1) * pageSize
            if (from < 0 || from >= list.size) return null
            // The page is copied so that it does not follow later changes to the source list.
            return ArrayList(list.subList(from, minOf(from + pageSize, list.size)))
        }
}
