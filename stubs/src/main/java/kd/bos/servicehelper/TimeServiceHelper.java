/* Stand-in for the host platform: the server time, which here is the local clock. */
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }
}
