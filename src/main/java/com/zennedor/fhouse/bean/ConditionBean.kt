package com.zennedor.fhouse.bean

/**
 * A price range, or a filter group with its tags.
 */
class ConditionBean {
    var id: String? = null
    var name: String? = null
    var price: String? = null
    var priceMax: String? = null
    var sonEntityList: ArrayList<CateBean>? = null
}
