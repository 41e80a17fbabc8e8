/*
 * Request to look up one cell of a standard table by salary item, grade and (optional) rank.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;

/**
 * Serializable request of plain fields; the Long ids start null and nothing here checks them.
 */
public class StdTableDataMatchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;
    private Long stdItemId;
    private Long gradeId;
    /**
     * Optional; if left unset it reaches the lookup as null, since nothing here checks it.
     */
    private Long rankId;
    /**
     * A primitive boolean, so it defaults to false and a caller that never calls
     * setSkipUseRankCheck sends false; unlike the Long fields it can never be null.
     */
    private boolean skipUseRankCheck;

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

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public boolean isSkipUseRankCheck() {
        return skipUseRankCheck;
    }

    public void setSkipUseRankCheck(boolean skipUseRankCheck) {
        this.skipUseRankCheck = skipUseRankCheck;
    }
}
