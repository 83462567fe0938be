/*
 * Turns Chinese characters into pinyin and gives each city a sort letter taken from the first
 * character of its name. filledData picks a pinyin for each name, through fixed overrides or
 * toPinyin, and keeps its first letter. toPinyin and isChinese both depend on getPinyinCode, which
 * finds a character's index in PinyinData.PINYIN_TABLE from three packed code tables split at two
 * offsets.
 */
package com.zennedor.fhouse.utils

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.zennedor.fhouse.bean.CityBean
import com.zennedor.fhouse.utils.pinyin.PinyinCode1
import com.zennedor.fhouse.utils.pinyin.PinyinCode2
import com.zennedor.fhouse.utils.pinyin.PinyinCode3
import com.zennedor.fhouse.utils.pinyin.PinyinData
import com.zennedor.fhouse.utils.pinyin.Py

object PinYinUtils {
    /**
     * Returns new CityBean copies that carry only id, name and sortLetters, in input order.
     * Entries with an empty name or an empty pinyin are left out, and no sorting happens here.
     */
    fun filledData(cityList: List<CityBean>): List<CityBean> {
        val mSortList: MutableList<CityBean> = ArrayList()
        LogUtils.e("========转换=====" + cityList.size)
        for (i in cityList.indices) {
            val model = cityList[i]
            if (model != null) {
                val cityModel = CityBean()
                cityModel.id = model.id
                val cityName = model.name
                if (!TextUtils.isEmpty(cityName) && cityName!!.isNotEmpty()) {
                    //取第一个汉字的首字母，作为索引
                    var pinyin = ""
                    // The check is contains, not startsWith, so any name that includes one of
                    // these cities gets the fixed pinyin instead of the table lookup.
                    if (cityName.contains("重庆")) {
                        pinyin = "chong"
                    } else if (cityName.contains("长沙") || cityName.contains("长春")) {
                        pinyin = "chang"
                    } else if (cityName.contains("厦门")) {
                        pinyin = "xia"
                    } else {
                        // A non-Chinese first character comes back unchanged from toPinyin. For
                        // example, "1号城" gives "1", which becomes sort letter "#".
                        val c = cityName.substring(0, 1)
                        pinyin = PinYinUtils.toPinyin(c.get(0))
                    }
                    LogUtils.e("cityName:-> $cityName       pinyin:-> $pinyin")
                    if (!TextUtils.isEmpty(pinyin)) {
                        cityModel.name = cityName
                        // For example, "chong" becomes "C". Letters outside A–Z after uppercasing
                        // fall through to "#".
                        val firstZM = pinyin.substring(0, 1).uppercase()
                        if (firstZM.matches("[A-Z]".toRegex())) {
                            //有首字母
                            cityModel.sortLetters = firstZM.uppercase()
                        } else {
                            cityModel.sortLetters = "#"
                        }
                        mSortList.add(cityModel)
                    }
                }

            }
        }
        return mSortList
    }

    /**
     * 汉字转换成拼音
     */
    fun toPinyin(c: Char): String {
        return if (isChinese(c)) {
            if (c == PinyinData.CHAR_12295) PinyinData.PINYIN_12295 else PinyinData.PINYIN_TABLE[getPinyinCode(
                c
            )]
        } else {
            c.toString()
        }
    }

    /**
     * 判断一个字符是否是中文
     */
    fun isChinese(c: Char): Boolean {
        // A character counts as Chinese only if it lies in MIN_VALUE..MAX_VALUE and has a nonzero
        // code. The one exception is CHAR_12295. The && runs the range check before getPinyinCode.
        return PinyinData.MIN_VALUE <= c && c <= PinyinData.MAX_VALUE
                && getPinyinCode(c) > 0 ||
                PinyinData.CHAR_12295 == c
    }

    /**
     * 获取汉字在拼音表中的索引
     */
    private fun getPinyinCode(c: Char): Int {
        // Every caller here runs this only after c is known to lie at or above MIN_VALUE, so pos
        // is never negative. Each table is indexed from its own start. For example, pos equal to
        // PINYIN_CODE_1_OFFSET reads index 0 of the second table.
        val pos = c - PinyinData.MIN_VALUE
        return if (pos >= 0 && pos < PinyinData.PINYIN_CODE_1_OFFSET) {
            Py.decodeIndex(
                PinyinCode1.PINYIN_CODE_PADDING,
                PinyinCode1.PINYIN_CODE, pos
            ).toInt()
        } else if (PinyinData.PINYIN_CODE_1_OFFSET <= pos && pos < PinyinData.PINYIN_CODE_2_OFFSET) {
            Py.decodeIndex(
                PinyinCode2.PINYIN_CODE_PADDING,
                PinyinCode2.PINYIN_CODE, pos - PinyinData.PINYIN_CODE_1_OFFSET
            ).toInt()
        } else {
            // This branch takes every pos from PINYIN_CODE_2_OFFSET upward, so the third table's
            // index is pos minus that offset.
            Py.decodeIndex(
                PinyinCode3.PINYIN_CODE_PADDING,
                PinyinCode3.PINYIN_CODE, pos - PinyinData.PINYIN_CODE_2_OFFSET
            ).toInt()
        }
    }
}
