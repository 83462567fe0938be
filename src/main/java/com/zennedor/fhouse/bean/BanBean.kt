package com.zennedor.fhouse.bean

/**
 * An ad, a banner, a system code, a hot search tag or a house tip.
 */
class BanBean {
    var img: String? = null
    var objType: String? = null
    /** A house id, web content or a URL, after objType. */
    var content: String? = null
    var codeValue: String? = null
    var tag: String? = null
    var title: String? = null
}
