/*
 * Holds four distinct integer action codes, 1 to 4, that tell update events apart.
 */
package com.zennedor.fhouse.utils

object CMD {

    /**
     * 更新宝贝列表
     */
    const val ACTION_UPDATE_BAOBEI: Int = 1

    /**
     * 更新宝贝标题、内容
     */
    const val ACTION_UPDATE_BAOBEI_CONTENT: Int = 2

    /**
     * 更新宝贝收藏列表
     */
    const val ACTION_UPDATE_COLLECT: Int = 3

    const val ACTION_CHECK_HOME_BAOBEI: Int = 4
}
