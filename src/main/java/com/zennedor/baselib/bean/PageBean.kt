package com.zennedor.baselib.bean

/**
 * 分页页码，各列表页共用
 */
object PageBean {
    var DEF_NUM = 1
}
