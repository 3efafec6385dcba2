/*
 * Formats dates as text and parses date strings into SQL timestamps. stringToTimestamp returns
 * null for blank input and otherwise picks a parser by shape: all digits, or a dash or slash at or
 * after the fifth character. It throws ParseException when none of these fits. Each call builds
 * its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.ai.ipu.consumer.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public final  class TimeUtil {

    private static final String NORMAL_DATE_FORMAT = "yyyyMMdd" ;
    private static final String NORMAL_DATETIME_FORMAT = "yyyyMMddHHmmss" ;

    private static final String DASH_DATE_FORMAT = "yyyy-MM-dd" ;
    private static final String DASH_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss" ;

    private static final String SLASH_DATE_FORMAT = "yyyy/MM/dd" ;
    private static final String SLASH_DATETIME_FORMAT = "yyyy/MM/dd HH:mm:ss" ;

    private TimeUtil(){
    }
    /**
     * 把Date类型转换成yyyy-mm-dd hh:mm:ss的形式，若为空返回空字符串
     */
    public static String getYyyyMmDdHhMmSs(Date date) {
        DateFormat dateformat = new SimpleDateFormat(DASH_DATETIME_FORMAT);
        return (date == null ? "" : dateformat.format(date));
    }

    /**
     * 把Date类型转换成yyyy-mm-dd的形式，若为空返回空字符串
     */
    public static String getYyyyMmDd(Date date) {
        DateFormat dateformat = new SimpleDateFormat(DASH_DATE_FORMAT);
        return (date == null ? "" : dateformat.format(date));
    }

    public static Timestamp stringToTimestamp(String dateStr) throws ParseException {

        if(StringUtils.isEmpty(dateStr) || StringUtils.isEmpty(dateStr.trim())) {
            return null;
        }

        return getTimestampByString(dateStr);
    }

    private static Timestamp getTimestampByString(String dateStr) throws ParseException {
        if(isDigit(dateStr)) {
            return numberToTimestamp(dateStr);
        }

        // The search starts at index 4, past a four-digit year, so "2017-01-02" matches on the
        // dash at index 4.
        if(dateStr.trim().indexOf('-', 4) > -1) {
            return stringWithDashToTimestamp(dateStr);
        }

        if(dateStr.trim().indexOf('/', 4) > -1) {
            return stringWithSlashToTimestamp(dateStr) ;
        }

        //不符合任何格式
        throw new ParseException("无法识别时间格式", 0) ;
    }

    /**
     * This tests the trimmed string, so surrounding spaces are ignored.
     */
    private static boolean isDigit(String dateStr) {
        if(StringUtils.isEmpty(dateStr) || StringUtils.isEmpty(dateStr.trim())) {
            return false;
        }

        dateStr = dateStr.trim();
        for(int i=0; i<dateStr.length(); i++) {
            if(!Character.isDigit(dateStr.charAt(i)))
            {return false;}
        }

        return true ;
    }

    /**
     * The string is trimmed before parsing, and DateFormat.parse ignores any text after the part
     * it parsed.
     */
    public static Timestamp getTimestamp(SimpleDateFormat df, String dateStr) throws ParseException {
        return new Timestamp(df.parse(dateStr.trim()).getTime());
    }


    /**
     * Accepts 14 digits as yyyyMMddHHmmss and 8 digits as yyyyMMdd, so "20170102" becomes midnight
     * on 2 January 2017. Any other length gives null rather than an exception.
     */
    public static Timestamp numberToTimestamp(String dateStr) throws ParseException {
        if(dateStr.trim().length()==14 && !dateStr.contains(":"))
        {return getTimestamp(new SimpleDateFormat(NORMAL_DATETIME_FORMAT), dateStr) ;}

        if(dateStr.trim().length()==8)
        {return getTimestamp(new SimpleDateFormat(NORMAL_DATE_FORMAT), dateStr);}

        return null;
    }

    public static Timestamp stringWithDashToTimestamp(String dateStr) throws ParseException {
        return dateStringToTimestamp(dateStr, DASH_DATE_FORMAT, DASH_DATETIME_FORMAT);
    }

    public static Timestamp stringWithSlashToTimestamp(String dateStr) throws ParseException {
        return dateStringToTimestamp(dateStr, SLASH_DATE_FORMAT, SLASH_DATETIME_FORMAT);
    }

    public static Timestamp dateStringToTimestamp(String dateStr, String dateFormat, String datetimeFormat) throws ParseException
    {
        if(StringUtils.isEmpty(dateStr) || StringUtils.isEmpty(dateStr.trim())) {
            return null;
        }

        // A trimmed length of 10 means a date alone, such as "2017/01/02". Any other length is
        // parsed with the date-time pattern, such as "2017/01/02 03:04:05".
        if(dateStr.trim().length()==10) {
            return getTimestamp(new SimpleDateFormat(dateFormat), dateStr);
        }

        return getTimestamp(new SimpleDateFormat(datetimeFormat), dateStr);

    }

}
