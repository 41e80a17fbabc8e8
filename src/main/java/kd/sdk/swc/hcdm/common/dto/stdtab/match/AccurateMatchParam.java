/*
 * Request to narrow a matched grade-rank range to one grade and rank by a match strategy; also the
 * input of a custom IStdTableService plugin.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * No constructor is declared, so Java's default one leaves every field null. Fields are stored
 * exactly as set, with no checks.
 */
public class AccurateMatchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;
    private Long stdItemId;
    /**
     * Held as an opaque String. Nothing in this class parses or checks it.
     */
    private String binaryString;
    /**
     * The values are untyped Object lists keyed by a Long id, so a consumer must cast each element
     * to the type it expects.
     */
    private Map<Long, List<Object>> personPropValue;
    /**
     * A Long, so an unset strategy reads as null rather than a default value.
     */
    private Long matchStrategy;
    private Long adjFileId;
    private Long employeeId;

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public String getBinaryString() {
        return binaryString;
    }

    public void setBinaryString(String binaryString) {
        this.binaryString = binaryString;
    }

    public Map<Long, List<Object>> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, List<Object>> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public Long getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(Long matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }
}
