/* Stand-in for the payroll platform: a date as yyyy-MM-dd text ("" for none). */
package kd.swc.hsbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SWCInteDateTimeUtil {
    private SWCInteDateTimeUtil() {
    }

    public static String formateDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
