package com.zennedor.fhouse.utils.pinyin

/**
 * TinyPinyin's code table 1 (see PinyinData and Py.decodeIndex).
 */
object PinyinCode1 {
    @JvmField val PINYIN_CODE_PADDING: ByteArray = Py.tinyPinyinField("PinyinCode1", "PINYIN_CODE_PADDING")
    @JvmField val PINYIN_CODE: ByteArray = Py.tinyPinyinField("PinyinCode1", "PINYIN_CODE")
}
