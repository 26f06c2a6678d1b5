// Stand-in for the kd.bos platform: string helpers of the message service.
package kd.bos.message.service.pa.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
