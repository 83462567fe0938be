package com.zennedor.fhouse.bean

import java.math.BigDecimal

/**
 * A bill entry, or a withdrawal's detail.
 */
class BillBean {
    /** "0" 购房签约, "1" 到访奖金, "2" 提现. */
    var objType: String? = null
    var objId: String? = null
    var objName: String? = null
    var buyMan: String? = null
    var money: BigDecimal? = null
    var cash: BigDecimal? = null
    var createTime: String? = null
    var account: String? = null
    var platform: String? = null
    var receiveMan: String? = null
    var linkWay: String? = null
    /** 0 审核中, 1 审核通过, 2 审核失败. */
    var state: Int? = null
    var description: String? = null
}
