package com.zennedor.baselib.conf

object KeyConf {
    //接口签名 apiSecret 的盐
    const val comName = "fhouse"
}
