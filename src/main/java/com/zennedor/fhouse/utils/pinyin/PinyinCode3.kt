package com.zennedor.fhouse.utils.pinyin

/**
 * TinyPinyin's code table 3 (see PinyinData and Py.decodeIndex).
 */
object PinyinCode3 {
    @JvmField val PINYIN_CODE_PADDING: ByteArray = Py.tinyPinyinField("PinyinCode3", "PINYIN_CODE_PADDING")
    @JvmField val PINYIN_CODE: ByteArray = Py.tinyPinyinField("PinyinCode3", "PINYIN_CODE")
}
