package com.zennedor.fhouse.bean

/**
 * A city, or a letter group of cities in the city list.
 */
class CityBean {
    var id: String? = null
    var name: String? = null
    var sortLetters: String? = null
    var citys: ArrayList<CityBean>? = null
}
