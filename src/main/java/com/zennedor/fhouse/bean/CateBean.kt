package com.zennedor.fhouse.bean

import java.io.Serializable

/**
 * A house type with its sub-types, a filter tag, or the answer of the password check.
 */
class CateBean : Serializable {
    var id: String? = null
    var name: String? = null
    var img: String? = null
    /** A local icon, for the entries the app adds itself. */
    var imgLocal: Int? = null
    var sonList: ArrayList<CateBean>? = null
    /** Password check: 0 no password set, 1 correct. */
    var state: Int? = null
}
