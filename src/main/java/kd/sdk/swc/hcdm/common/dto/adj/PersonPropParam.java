/*
 * Request for one person's property values, identified by adjustment file, employee, assignment or
 * onboarding record (by personParamType), as of a start date; uniqueCode keys the answer.
 */
package kd.sdk.swc.hcdm.common.dto.adj;

import java.io.Serializable;
import java.util.Date;

/**
 * Mutable request bean built only through its default constructor and setters; no field is checked
 * here, so a caller that leaves the selecting id unset sends a null.
 */
public class PersonPropParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uniqueCode;
    /**
     * Kept as a String rather than an enum, so any value is stored as given.
     */
    private String personParamType;
    /**
     * The getter hands back this same Date instance, so a caller that mutates it changes the
     * request too.
     */
    private Date bsed;
    /**
     * Ids are Long wrappers, so an unset id reads as null rather than 0.
     */
    private Long adjFileBoId;
    private Long employeeId;
    private Long assignmentId;
    private Long onBoardId;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getPersonParamType() {
        return personParamType;
    }

    public void setPersonParamType(String personParamType) {
        this.personParamType = personParamType;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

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

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public Long getOnBoardId() {
        return onBoardId;
    }

    public void setOnBoardId(Long onBoardId) {
        this.onBoardId = onBoardId;
    }
}
