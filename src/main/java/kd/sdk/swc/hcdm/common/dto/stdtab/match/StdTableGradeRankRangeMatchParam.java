/*
 * Request to match the grade-rank range of a standard table for a salary item, by the person's
 * contrast property values or by the table's standard data, optionally narrowed by a strategy.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Plain serializable request; the person values map holds Object entries, so serializing it fails
 * with NotSerializableException if any entry's class is not Serializable.
 */
public class StdTableGradeRankRangeMatchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;
    private Long stdItemId;
    /**
     * A free String; this class accepts any value and does not check it.
     */
    private String matchType;
    /**
     * A Long here, while SalaryCountAmountMatchParam keeps its matchStrategy as a String; it may
     * stay null.
     */
    private Long matchStrategy;
    /**
     * Maps a Long key to a list of raw Object values; the map is stored by reference and the
     * element types are not checked here.
     */
    private Map<Long, List<Object>> personPropValue;
    /**
     * adjFileId and employeeId are separate optional ids; nothing here requires either one or
     * checks that they agree.
     */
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

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public Long getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(Long matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    public Map<Long, List<Object>> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, List<Object>> personPropValue) {
        this.personPropValue = personPropValue;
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
