package com.zennedor.fhouse.bean

import java.math.BigDecimal

/**
 * A house, as a list card and as its detail.
 */
class HouseBean {
    var id: String? = null
    var name: String? = null
    var img: String? = null
    /** 0 待售, 1 在售, 2 售罄. */
    var stateSale: Int? = null
    var regionName: String? = null
    var streetName: String? = null
    var priceAverage: BigDecimal? = null
    /** Total prices in 万. */
    var priceTotalMin: BigDecimal? = null
    var priceTotalMax: BigDecimal? = null
    var houseTypeNames: String? = null
    var houseType: String? = null
    var opening: String? = null
    var min: String? = null
    var max: String? = null
    /** Comma-separated tags. */
    var moreTags: String? = null
    /** Commission and cash award rates in percent. */
    var priceRatio: Double? = null
    var priceRatioMax: Double? = null
    var cashRatio: Double? = null
    var cashRatioMax: Double? = null
    var priceView: BigDecimal? = null
    var priceLook: BigDecimal? = null
    var cash: BigDecimal? = null
    /** Comma-separated image URLs. */
    var bannerImg: String? = null
    var lat: Double? = null
    var lon: Double? = null
    var address: String? = null
    var distance: String? = null
    /** The detail page as HTML. */
    var detail: String? = null
    /** Houses nearby. */
    var houseApiVOList: List<HouseBean>? = null
    /** 1 or more when the user has collected the house. */
    var isCollection: Int? = null
}
