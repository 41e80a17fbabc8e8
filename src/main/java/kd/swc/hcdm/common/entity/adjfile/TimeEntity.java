/*
 * A date range of a salary file version: start (bsed) and end (bsled).
 */
package kd.swc.hcdm.common.entity.adjfile;

import java.util.Date;

public class TimeEntity {

    private Date bsed;
    private Date bsled;

    public TimeEntity(Date bsed, Date bsled) {
        this.bsed = bsed;
        this.bsled = bsled;
    }

    public Date getBsed() {
        return bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }
}
