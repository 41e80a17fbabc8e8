/* Stand-in for the payroll platform: the earliest effective date (1900-01-01) and the latest end date (2999-12-31). */
package kd.swc.hsbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class SWCBaseUtils {
    private SWCBaseUtils() {
    }

    public static Date getMinEffectDate() {
        return toDate(LocalDate.of(1900, 1, 1));
    }

    public static Date getMaxLoseEffectDate() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
