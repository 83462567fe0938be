/*
 * Checks strings against fixed regular expressions, masks phone numbers and strips markup from
 * text. Each check uses String.matches, so the whole input must match, and the pattern string is
 * compiled again on every call.
 */
package com.zennedor.baselib.utils

import android.text.TextUtils
import java.util.regex.Pattern

object RegexUtils {

    /**
     * Eleven digits: a 1, then 3–9, then nine more digits. For example "13812345678" matches and
     * "12812345678" does not.
     */
    val phone = "^((17[0-9])|(19[0-9])|(14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(16[0-9]))\\d{8}\$"

    /**
     * Eighteen characters: a nonzero digit, five digits, a year starting 18, 19, 2x or 3x, a month
     * from 01 to 12, a day, three digits, then a digit or X/x.
     */
    val carID = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]\$"
    /**
     * Fifteen-character layout: a two-digit year with no century prefix, and two digits before the
     * final character.
     */
    val carID2 = "^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]\$"

    val email = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\$"

    fun isPhone(m: String): Boolean {
        return m.matches(phone.toRegex())
    }

    fun isPhone2(regex: String?, m: String): Boolean {
        return m.matches((regex ?: phone).toRegex())
    }

    fun isCarID(m: String): Boolean {
        return m.matches(carID.toRegex())
    }

    fun isCarID2(m: String): Boolean {
        return m.matches(carID2.toRegex())
    }

    fun isEmail(m: String): Boolean {
        return m.matches(email.toRegex())
    }

    fun regexPhone(phone: String?): String {
        if (TextUtils.isEmpty(phone)) {
            return ""
        }
        // mask the four digits at positions 3..6
        return phone!!.replaceRange(3, 7, "****")
    }

    val REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>"
    val REGEX_HTML = "<[^>]+>"
    val REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>"
    val REGEX_SPACE = "\\s*|\t|\r|\n"

    /**
     * 去除字符串中的html标签等无用的字符
     */
    fun replaceHtml(htmlStr: String?): String {
        if (TextUtils.isEmpty(htmlStr)) {
            return ""
        }
        var htmlStr = htmlStr
        val p_script = Pattern.compile(REGEX_SCRIPT, Pattern.CASE_INSENSITIVE)
        val m_script = p_script.matcher(htmlStr)
        // Script and style blocks are removed with their contents first. The later tag pass would
        // only drop the tags and leave the code behind as text.
        htmlStr = m_script.replaceAll("") // 过滤script标签

        val p_style = Pattern.compile(REGEX_STYLE, Pattern.CASE_INSENSITIVE)
        val m_style = p_style.matcher(htmlStr)
        htmlStr = m_style.replaceAll("") // 过滤style标签

        val p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE)
        val m_html = p_html.matcher(htmlStr)
        htmlStr = m_html.replaceAll("") // 过滤html标签

        val p_space = Pattern.compile(REGEX_SPACE, Pattern.CASE_INSENSITIVE)
        val m_space = p_space.matcher(htmlStr)
        // All whitespace goes, including spaces between words, so "<p>a b</p>" ends as "ab".
        htmlStr = m_space.replaceAll("") // 过滤空格回车标签

        return htmlStr // 返回文本字符串
    }
}
