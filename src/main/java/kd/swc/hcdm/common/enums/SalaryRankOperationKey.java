/*
 * Ways of building the salary rank rows of a salary standard grid. The function name of each key
 * is the name of the public static builder method of SalaryRankOperationFunction that
 * invokeFunction looks up and calls.
 */
package kd.swc.hcdm.common.enums;

public enum SalaryRankOperationKey {
    REFERENCEALL("referenceAll"),
    PUTSMALLESTTONEWLIST("putSmallestToNewList"),
    COPYSMALLESTTONEWLIST("copySmallestToNewList"),
    COPYSMALLESTMIDDLEANDLARGESTTONEWLIST("copySmallestMiddleAndLargestToNewList"),
    COPYSTANDARDANDMIDDLETONEWLIST("copyStandardAndMiddleToNewList");

    private final String functionName;

    SalaryRankOperationKey(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
