package com.zennedor.fhouse.bean

import java.math.BigDecimal

/**
 * The user as the login, user-info and certification answers give it, and a row of the
 * referral list.
 */
class UserBean {
    var id: String? = null
    var token: String? = null
    var nickname: String? = null
    var headImg: String? = null
    var account: String? = null
    /** "economy" for an agent. */
    var userType: String? = null
    var balance: BigDecimal? = null
    var name: String? = null
    var phone: String? = null
    var card: String? = null
    var workCard: String? = null
    /** Certification: 0 审核中, 1 审核通过, 2 审核失败. */
    var state: Int? = null
    var description: String? = null
}
