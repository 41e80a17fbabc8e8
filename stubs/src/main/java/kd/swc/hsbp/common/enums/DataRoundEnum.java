/* Stand-in for the payroll platform: the rounding rules of a salary item, by the id of their preset row. */
package kd.swc.hsbp.common.enums;

public enum DataRoundEnum {
    ROUND(1L);

    private final long dbId;

    DataRoundEnum(long dbId) {
        this.dbId = dbId;
    }

    public long getDbId() {
        return dbId;
    }
}
