package com.zennedor.baselib.bean

/**
 * 通用数据：图片列表操作（type 1 添加 2 删除，position）和名称/内容行
 */
class OtherBean {
    var type: Int? = null
    var position: Int? = null
    var name: String? = null
    var content: String? = null
}
