/*
 * Groups the home screen's banners, houses, regions and house types as nullable lists.
 */
package com.zennedor.fhouse.bean

/**
 * The home screen's data.
 */
class HomeBean {
    var bannerList: List<BanBean>? = null
    var houseApiVOList: List<HouseBean>? = null
    var regionOptList: List<CityBean>? = null
    var houseTypeList: List<CateBean>? = null
}
