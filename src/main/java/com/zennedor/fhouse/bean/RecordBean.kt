package com.zennedor.fhouse.bean

/**
 * One entry of a report's timeline.
 */
class RecordBean {
    var description: String? = null
    var createTime: String? = null
}
