package com.zennedor.baselib.utils

import java.text.SimpleDateFormat
import java.util.TimeZone

object DateUtils {

    /**
     * 毫秒转分钟
     * */
    fun toMinute(time:Long?): String{
        // Null yields an empty string rather than a placeholder time.
        if (time == null){
            return ""
        }
        // A new SimpleDateFormat per call, because instances are not safe to share across threads.
        val format = SimpleDateFormat("mm:ss")
        // The input is read as epoch millis in UTC, so no zone offset shifts the minutes; only the
        // minute and second within the hour show: 90000 gives "01:30".
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(time)
    }

    /**
     * 毫秒转 时间 月-日  MM-dd*/
    fun toYearMonth(time:Long?): String{
        if (time == null){
            return ""
        }else {
            val format = SimpleDateFormat("MM-dd")
            return format.format(time)
        }
    }

    /**
     * 毫秒转 时间 年-月-日  yyyy-MM-dd*/
    fun toYMD(time:Long?): String{
        if (time == null){
            return ""
        }else {
            val format = SimpleDateFormat("yyyy-MM-dd")
            return format.format(time)
        }
    }

    /**
     * 毫秒转 时间 年-月-日 时:分:秒  yyyy-MM-dd HH:mm:ss*/
    fun toYMDHMD(time:Long?): String{
        if (time == null){
            return ""
        }else {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return format.format(time)
        }
    }

    /**
     * 毫秒转 时间 年-月-日 时:分  yyyy/MM/dd HH:mm*/
    fun toYMDHM(time:Long?): String{
        if (time == null){
            return ""
        }else {
            val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
            return format.format(time)
        }
    }

    /**
     *秒 转换为分秒
     *
     */
    fun generateTime(time: Long?): String {
        // Input is in seconds. Null, zero and negative values give "".
        if (time != null && time > 0) {
            val totalSeconds: Long = time % 60
            val totalMinutes: Long = time / 60
            // Minutes are not capped at 59: 125 gives "02:05", 3700 gives "61:40".
            return String.format("%02d:%02d", totalMinutes, totalSeconds)
        } else {
            return ""
        }
    }

}
