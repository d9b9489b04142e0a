/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text, read and written in the device's default time zone,
 * and whole-second Unix timestamps held as int. KEvent uses this for logging and SnapshotEvent
 * uses it for quote times.
 */
package ai.rrr.rwp.socket.ws;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConvertUtils {
    /**
     * Milliseconds are divided by 1000 before the int cast. Text that does not match the pattern
     * returns 0.
     */
    public static int toTimestamp(String t){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        int timestamp = 0;
        try {
            date = format.parse(t);
            timestamp = (int)(date.getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static String  toTimeStr(int timestamp){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timestamp * 1000L);
        String timeStr=format.format(date);
        return timeStr;
    }
}
