package com.zennedor.fhouse.bean

/**
 * One page of a paged list: the rows and the server's total row count.
 */
class BaseBean<T> {
    var list: ArrayList<T>? = null
    var total: Int? = null
}
