/* Stand-in for the maker's HR base module: time-line settings of effective-dated data. */
package kd.sdk.hr.hbp.business.helper.timeline;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class TimelineServiceHelper {
    /** The open end of an effective period: 2999-12-31. */
    private static final LocalDate SYS_MAX_EFF_END_DATE = LocalDate.of(2999, 12, 31);

    private TimelineServiceHelper() {
    }

    /** The system's latest effective end date, at the start of that day in the default time zone. */
    public static Date getSysMaxEffEndDate() {
        return Date.from(SYS_MAX_EFF_END_DATE.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
