package com.zennedor.fhouse.utils.pinyin

/**
 * TinyPinyin's pinyin table and constants. The characters MIN_VALUE..MAX_VALUE are split into
 * three code tables of PINYIN_CODE_1_OFFSET (7000) characters each: PinyinCode1, 2 and 3.
 */
object PinyinData {
    @JvmField val MIN_VALUE: Char = Py.tinyPinyinField("PinyinData", "MIN_VALUE")
    @JvmField val MAX_VALUE: Char = Py.tinyPinyinField("PinyinData", "MAX_VALUE")
    /** 〇, outside the range, has its own reading. */
    @JvmField val CHAR_12295: Char = Py.tinyPinyinField("PinyinData", "CHAR_12295")
    @JvmField val PINYIN_12295: String = Py.tinyPinyinField("PinyinData", "PINYIN_12295")
    @JvmField val PINYIN_CODE_1_OFFSET: Int = Py.tinyPinyinField("PinyinData", "PINYIN_CODE_1_OFFSET")
    @JvmField val PINYIN_CODE_2_OFFSET: Int = Py.tinyPinyinField("PinyinData", "PINYIN_CODE_2_OFFSET")
    @JvmField val BIT_MASKS: IntArray = Py.tinyPinyinField("PinyinData", "BIT_MASKS")
    @JvmField val PADDING_MASK: Int = Py.tinyPinyinField("PinyinData", "PADDING_MASK")
    /** Uppercase readings; index 0 is "" (no pinyin). */
    @JvmField val PINYIN_TABLE: Array<String> = Py.tinyPinyinField("PinyinData", "PINYIN_TABLE")
}
