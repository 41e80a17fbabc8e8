/*
 * A value column of a salary standard cell (entry intervalps), e.g. salary count or minimum: its
 * name, display name, field sequence and whether the column is locked (1) or editable (0).
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class IntervalPropEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdId;
    private String intervalPropName;
    private String intervalPropDisplayName;
    private int intervalPropIndex;
    private int needLock;

    public IntervalPropEntity() {
    }

    public IntervalPropEntity(Long stdId, String intervalPropName, String intervalPropDisplayName,
            int intervalPropIndex) {
        this.stdId = stdId;
        this.intervalPropName = intervalPropName;
        this.intervalPropDisplayName = intervalPropDisplayName;
        this.intervalPropIndex = intervalPropIndex;
    }

    public Long getStdId() {
        return stdId;
    }

    public void setStdId(Long stdId) {
        this.stdId = stdId;
    }

    public String getIntervalPropName() {
        return intervalPropName;
    }

    public void setIntervalPropName(String intervalPropName) {
        this.intervalPropName = intervalPropName;
    }

    public String getIntervalPropDisplayName() {
        return intervalPropDisplayName;
    }

    public void setIntervalPropDisplayName(String intervalPropDisplayName) {
        this.intervalPropDisplayName = intervalPropDisplayName;
    }

    /** The field sequence of the column (the code of the grid field sequence it shows). */
    public int getIntervalPropIndex() {
        return intervalPropIndex;
    }

    public void setIntervalPropIndex(int intervalPropIndex) {
        this.intervalPropIndex = intervalPropIndex;
    }

    public int getNeedLock() {
        return needLock;
    }

    public void setNeedLock(int needLock) {
        this.needLock = needLock;
    }
}
