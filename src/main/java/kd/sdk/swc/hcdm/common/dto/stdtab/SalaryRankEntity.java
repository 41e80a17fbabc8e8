/*
 * A rank of a salary standard (entry rankentry): the entry row id, the rank base data id, its
 * position, name, number and whether it is a standard or a special rank. Two ranks are equal when
 * all their values are equal.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.Objects;

import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;

public class SalaryRankEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long stdId;
    private Long rankId;
    private int rankIndex;
    private String rankName;
    private String rankNumber;
    private SalaryRankLabelEnum rankLabel;

    public SalaryRankEntity() {
    }

    public SalaryRankEntity(Long stdId, Long rankId, int rankIndex, String rankName, SalaryRankLabelEnum rankLabel) {
        this.stdId = stdId;
        this.rankId = rankId;
        this.rankIndex = rankIndex;
        this.rankName = rankName;
        this.rankLabel = rankLabel;
    }

    /** Id of the rank entry row. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStdId() {
        return stdId;
    }

    public void setStdId(Long stdId) {
        this.stdId = stdId;
    }

    /** Id of the rank base data. */
    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getRankNumber() {
        return rankNumber;
    }

    public void setRankNumber(String rankNumber) {
        this.rankNumber = rankNumber;
    }

    public SalaryRankLabelEnum getRankLabel() {
        return rankLabel;
    }

    public void setRankLabel(SalaryRankLabelEnum rankLabel) {
        this.rankLabel = rankLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryRankEntity)) {
            return false;
        }
        SalaryRankEntity other = (SalaryRankEntity) o;
        return Objects.equals(id, other.id) && Objects.equals(stdId, other.stdId) &&
                Objects.equals(rankId, other.rankId) && rankIndex == other.rankIndex &&
                Objects.equals(rankName, other.rankName) && Objects.equals(rankNumber, other.rankNumber) &&
                Objects.equals(rankLabel, other.rankLabel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, stdId, rankId, rankIndex, rankName, rankNumber, rankLabel);
    }
}
