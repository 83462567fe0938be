package com.zennedor.fhouse.bean

/**
 * An EventBus message: status is one of the CMD codes, msg its text if any.
 */
class EventBean(var status: Int) {
    var msg: String? = null

    constructor(status: Int, msg: String?) : this(status) {
        this.msg = msg
    }
}
