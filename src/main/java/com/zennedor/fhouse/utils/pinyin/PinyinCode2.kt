package com.zennedor.fhouse.utils.pinyin

/**
 * TinyPinyin's code table 2 (see PinyinData and Py.decodeIndex).
 */
object PinyinCode2 {
    @JvmField val PINYIN_CODE_PADDING: ByteArray = Py.tinyPinyinField("PinyinCode2", "PINYIN_CODE_PADDING")
    @JvmField val PINYIN_CODE: ByteArray = Py.tinyPinyinField("PinyinCode2", "PINYIN_CODE")
}
