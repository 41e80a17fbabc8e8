/*
 * Enumerates calculation progress states, each carrying a fixed string code returned by getCode.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

public enum CalculateStatus {

    UN_CALCULATE("1"), CALCULATING("2"), CALCULATED("3");

    private String code;

    CalculateStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
