/* Stand-in for the HR platform: date formatting and the system's latest date as text. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {
    private static final String SYS_MAX_DATE = "2999-12-31";

    private HRDateTimeUtils() {
    }

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getSysMaxDateStr() {
        return SYS_MAX_DATE;
    }
}
