package kd.mpscmm.msrcs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 日期工具类
 **/
public class DateUtil {

    /**
     * 日期时间格式
     */
    private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    /**
     * 格式化日期时间
     *
     * @param date 日期
     * @return yyyy-MM-dd HH:mm:ss 格式的字符串，日期为空时返回空字符串
     */
    public static String getDateTimeFormat(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DATETIME_PATTERN).format(date);
    }
}
