/*
 * Person to check for bills still in transit, by adjustment file, employee or employee number.
 */
package kd.sdk.swc.hcdm.common.dto.decadj.intransit;

import java.io.Serializable;

/**
 * Three alternative ways to name the person; all may be null, and nothing here requires exactly
 * one to be set or checks that they agree.
 */
public class DecAdjInTransitCheckParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adjFileBoId;
    private Long employeeId;
    /**
     * Number as a String, stored without trimming or validation.
     */
    private String empNumber;

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }
}
