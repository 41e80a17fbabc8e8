/*
 * The grade and rank sequence maps of a salary standard (field graderankseqmap): the stored JSON
 * and the parsed grade id and rank id to sequence number maps.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.Map;

public class GradeRankSeqMapEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbValue;
    private Map<Long, Integer> gradeSeqMap;
    private Map<Long, Integer> rankSeqMap;

    public GradeRankSeqMapEntity() {
    }

    public String getDbValue() {
        return dbValue;
    }

    public void setDbValue(String dbValue) {
        this.dbValue = dbValue;
    }

    public Map<Long, Integer> getGradeSeqMap() {
        return gradeSeqMap;
    }

    public void setGradeSeqMap(Map<Long, Integer> gradeSeqMap) {
        this.gradeSeqMap = gradeSeqMap;
    }

    public Map<Long, Integer> getRankSeqMap() {
        return rankSeqMap;
    }

    public void setRankSeqMap(Map<Long, Integer> rankSeqMap) {
        this.rankSeqMap = rankSeqMap;
    }
}
