/*
 * Ways of building the interval columns of a salary standard grid. The name of each key is the
 * name of the static builder method of IntervalPropOperationFunction that invokeFunction looks up
 * and calls.
 */
package kd.swc.hcdm.common.enums;

public enum IntervalPropOperationKey {
    CREATESMALLESTTONEWLIST("createSmallestToNewList"),
    CREATESALARYCOUNTTONEWLIST("createSalaryCountToNewList"),
    CREATESALARYCOUNTANDSMALLESTTONEWLIST("createSalaryCountAndSmallestToNewList");

    private final String name;

    IntervalPropOperationKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
