package com.zennedor.fhouse.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks a resident identity card number: 18 characters (17 digits and a check character) or
 * the older 15 digits.
 */
object IDCard {

    /** Province codes, the first two digits. */
    private val PROVINCES = setOf(
        11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44, 45, 46,
        50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91
    )
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * True when the number has a known province, a real birth date not after today and, for 18
     * characters, the right check character (sum of digit × weight, mod 11). A trailing "x" counts
     * as "X".
     */
    fun IDCardValidate(card: String): Boolean {
        val id = card.trim().uppercase(Locale.ROOT)
        val birth = when {
            id.matches(Regex("\\d{17}[\\dX]")) -> id.substring(6, 14)
            id.matches(Regex("\\d{15}")) -> "19" + id.substring(6, 12)
            else -> return false
        }
        if (id.substring(0, 2).toInt() !in PROVINCES) return false
        if (!isPastDate(birth)) return false
        if (id.length == 18) {
            var sum = 0
            for (i in 0 until 17) sum += (id[i] - '0') * WEIGHTS[i]
            if (CHECK_CODES[sum % 11] != id[17]) return false
        }
        return true
    }

    /** yyyyMMdd is a real date from 1900 on and not after today. */
    private fun isPastDate(yyyyMMdd: String): Boolean {
        val format = SimpleDateFormat("yyyyMMdd", Locale.ROOT)
        format.isLenient = false
        val date = try {
            format.parse(yyyyMMdd)
        } catch (e: ParseException) {
            return false
        }
        return yyyyMMdd.substring(0, 4).toInt() >= 1900 && date != null && !date.after(Date())
    }
}
