/*
 * Converts between second or millisecond counts, dates and text for countdown and time display.
 */
package rwp.home.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * 将秒数转换成天时分秒
     *
     * @param time
     */
    public static String[] formatTimer(long time) {
        String[] strs = new String[4];
        // Splits seconds into whole days, hours, minutes and seconds; 90061 gives 1, 1, 1, 1, each
        // padded to "01".
        long day = time / (24 * 60 * 60);
        long hour = (time % (24 * 60 * 60)) / (60 * 60);
        long minute = (time % (60 * 60)) / 60;
        long second = time % 60;

        // Days above 99 show as "99", keeping the day field two characters wide.
        if (day < 10) {
            strs[0] = "0" + day;
        } else if (day > 99) {
            strs[0] = "99";
        } else {
            strs[0] = day + "";
        }
        if (hour < 10) {
            strs[1] = "0" + hour;
        } else {
            strs[1] = hour + "";
        }
        if (minute < 10) {
            strs[2] = "0" + minute;
        } else {
            strs[2] = minute + "";
        }
        if (second < 10) {
            strs[3] = "0" + second;
        } else {
            strs[3] = second + "";
        }
        return strs;
    }

    /**
     * 将毫秒时间戳转换为Date类型
     *
     * @param time
     */
    public static Date convertTimeToDate(String time) {
        // The string must hold decimal milliseconds; Long.parseLong throws NumberFormatException
        // otherwise.
        Date date = new Date(Long.parseLong(time));
        return date;
    }

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 计算结束时间和当前时间之间的差距（毫秒）
     *
     * @param endDate
     */
    public static long getIntervalTime(String endDate) {
        // Result is end minus now in milliseconds, negative once the end has passed, and 0 when
        // endDate does not match the shared yyyy-MM-dd HH:mm:ss pattern.
        long interval = 0;
        try {
            Date nowDate = new Date();
            Date date = format.parse(endDate);
            interval = date.getTime() - nowDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return interval;
    }

    public static String longTransformationString(long time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Input is in seconds, so it is multiplied by 1000 before formatting in the device's
        // default time zone.
        String date = simpleDateFormat.format(time*1000);
        return date;
    }


}
