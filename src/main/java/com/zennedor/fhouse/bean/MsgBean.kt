package com.zennedor.fhouse.bean

/**
 * A notice, a system message, or the unread counts.
 */
class MsgBean {
    var id: String? = null
    var title: String? = null
    var img: String? = null
    var content: String? = null
    var createTime: String? = null
    /** System message: 0 提现, 1 审核, 2 反馈, 3 报备. */
    var type: Int? = null
    var objId: String? = null
    var noticeNum: Int? = null
    var messageNum: Int? = null
}
