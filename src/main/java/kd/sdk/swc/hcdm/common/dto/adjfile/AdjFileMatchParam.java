/*
 * Request to match the salary adjustment file version valid for a period; unionId keys the answer.
 */
package kd.sdk.swc.hcdm.common.dto.adjfile;

import java.io.Serializable;
import java.util.Date;

/**
 * Mutable request bean with only the default constructor; each identifying field may be left null
 * and nothing here checks that they refer to the same person.
 */
public class AdjFileMatchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Copied into AdjfileMatchResult.unionId so each result can be paired with the request that
     * produced it.
     */
    private String unionId;
    private Long adjFileBoId;
    private String adjFileNumber;
    private Long employeeId;
    private Long assignmentId;
    /**
     * Nothing here checks that bsed is not after bsled; either date may be null, and both are
     * shared Date objects returned by reference.
     */
    private Date bsed;
    private Date bsled;
    /**
     * Stored as a plain String and not checked against any entity here.
     */
    private String bsedFieldName;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    public String getAdjFileNumber() {
        return adjFileNumber;
    }

    public void setAdjFileNumber(String adjFileNumber) {
        this.adjFileNumber = adjFileNumber;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public String getBsedFieldName() {
        return bsedFieldName;
    }

    public void setBsedFieldName(String bsedFieldName) {
        this.bsedFieldName = bsedFieldName;
    }
}
