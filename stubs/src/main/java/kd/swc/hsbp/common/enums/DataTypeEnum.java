/* Stand-in for the payroll platform: the data types of a salary item, by the id of their preset row. */
package kd.swc.hsbp.common.enums;

public enum DataTypeEnum {
    NUMBERIC(1L),
    AMOUNT(2L);

    private final long dbId;

    DataTypeEnum(long dbId) {
        this.dbId = dbId;
    }

    public long getDbId() {
        return dbId;
    }
}
