// Stand-in for the kd.bos platform: server time service.
package kd.bos.servicehelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }

    /** Now, formatted for the user (yyyy-MM-dd HH:mm:ss). */
    public static String formatUserNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now());
    }

    /** Now, as epoch millis. */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
