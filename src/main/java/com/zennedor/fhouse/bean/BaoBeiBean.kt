/*
 * Holds a report's client details, its house, a time for each stage, and its timeline entries in
 * houseLookList.
 */
package com.zennedor.fhouse.bean

/**
 * A client report (报备) and its progress.
 */
class BaoBeiBean {
    var id: String? = null
    var name: String? = null
    var phone: String? = null
    var idCard: String? = null
    var remarks: String? = null
    var houseName: String? = null
    var visitTime: String? = null
    var createTime: String? = null
    var applyWaitTime: String? = null
    var applyConfirmTime: String? = null
    var subscriptionTime: String? = null
    var signTime: String? = null
    /** 1 待确认, 2 带看, 3 认购, 4 签约. */
    var state: Int? = null
    var houseLookList: ArrayList<RecordBean>? = null
}
