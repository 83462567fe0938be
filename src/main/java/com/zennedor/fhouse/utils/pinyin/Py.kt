package com.zennedor.fhouse.utils.pinyin

/**
 * Decodes a character's index into PinyinData.PINYIN_TABLE. The tables themselves come from
 * TinyPinyin (com.github.promeg.pinyinhelper), whose classes keep them package-private, so they
 * are read once by reflection.
 */
object Py {

    /**
     * The low 8 bits of the index are indexes[offset]; bit offset % 8 of paddings[offset / 8]
     * adds PADDING_MASK (256).
     */
    fun decodeIndex(paddings: ByteArray, indexes: ByteArray, offset: Int): Short {
        var index = indexes[offset].toInt() and 0xff
        if ((paddings[offset / 8].toInt() and PinyinData.BIT_MASKS[offset % 8]) != 0) {
            index = index or PinyinData.PADDING_MASK
        }
        return index.toShort()
    }

    /** Reads a static field of TinyPinyin's class of that name. */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> tinyPinyinField(className: String, field: String): T {
        val f = Class.forName("com.github.promeg.pinyinhelper.$className").getDeclaredField(field)
        f.isAccessible = true
        return f.get(null) as T
    }
}
