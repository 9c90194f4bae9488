/*
 * Converts between Date and strings with SimpleDateFormat, with "yyyy-MM-dd HH:mm:ss" as the
 * default pattern, and builds list labels from server timestamps. formatTime swaps the "T" for a
 * space, then calls theSameYear and isToday to choose how much of the date to show; each of these
 * parses the string again with the default pattern. A new formatter is built on every call and
 * uses the device's default time zone and locale.
 */
package com.wh.bdsd.xidada.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class UtilTools {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String DateToStr(Date date) {
        return DateToStr(date, DEFAULT_PATTERN);
    }

    public static String DateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date StrToDate(String str) {
        return StrToDate(str, DEFAULT_PATTERN);
    }

    /**
     * 宽松解析，如日为0时得到上月最后一天；解析失败返回 null
     */
    public static Date StrToDate(String str, String pattern) {
        Date date = null;
        try {
            date = new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 结束时间早于开始时间返回 true
     */
    public static boolean isDateError(String start, String end, String pattern) {
        Date s = StrToDate(start, pattern);
        Date e = StrToDate(end, pattern);
        // If either string cannot be parsed, it counts as no error.
        return s != null && e != null && e.before(s);
    }

    /**
     * 是否是今年
     */
    public static boolean theSameYear(String str) {
        Calendar date = Calendar.getInstance();
        // str must parse with the default pattern, because the parsed Date is passed straight to
        // setTime.
        date.setTime(StrToDate(str));
        return date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(String str) {
        Calendar date = Calendar.getInstance();
        date.setTime(StrToDate(str));
        Calendar now = Calendar.getInstance();
        // Both year and day of year are compared, so the same date last year is not today.
        return date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 列表中的时间：今天只显示时分，今年的显示月日时分，其它显示年月日时分（如 2014-05-01T08:30:00）
     */
    public static String formatTime(String time) {
        if (time == null || time.length() == 0) {
            return "";
        }
        // Example: "2014-05-01T08:30:00" becomes "2014-05-01 08:30:00"; in another year it is
        // shown as "2014-05-01 08:30".
        String str_date = time.replace("T", " ");
        if (theSameYear(str_date)) {
            if (isToday(str_date)) {
                return DateToStr(StrToDate(str_date), "HH:mm");
            }
            return DateToStr(StrToDate(str_date), "MM-dd HH:mm");
        }
        return DateToStr(StrToDate(str_date), "yyyy-MM-dd HH:mm");
    }
}
