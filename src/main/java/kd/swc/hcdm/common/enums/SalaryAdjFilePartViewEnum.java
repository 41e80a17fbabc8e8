/*
 * Parts (tabs) of the salary-adjustment file view, each shown from its own entity. The base-info
 * part shows the file entity itself.
 */
package kd.swc.hcdm.common.enums;

public enum SalaryAdjFilePartViewEnum {
    baseInfo("hcdm_adjfileinfo");

    private final String entityId;

    SalaryAdjFilePartViewEnum(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }
}
