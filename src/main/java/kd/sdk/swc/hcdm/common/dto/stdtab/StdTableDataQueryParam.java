/*
 * Request for the cells of one salary item of a standard table around a grade: the grades from
 * gradePreOffset before to gradeNextOffset after it (-1 = all of them), limited to a rank type;
 * the cells are returned under the union id.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class StdTableDataQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;
    private Long stdTabId;
    private Long itemId;
    private Long varPredictItemId;
    private Long gradeId;
    private int gradePreOffset;
    private int gradeNextOffset;
    private String needRankType;

    public StdTableDataQueryParam() {
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTabId() {
        return stdTabId;
    }

    public void setStdTabId(Long stdTabId) {
        this.stdTabId = stdTabId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getVarPredictItemId() {
        return varPredictItemId;
    }

    public void setVarPredictItemId(Long varPredictItemId) {
        this.varPredictItemId = varPredictItemId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public int getGradePreOffset() {
        return gradePreOffset;
    }

    public void setGradePreOffset(int gradePreOffset) {
        this.gradePreOffset = gradePreOffset;
    }

    public int getGradeNextOffset() {
        return gradeNextOffset;
    }

    public void setGradeNextOffset(int gradeNextOffset) {
        this.gradeNextOffset = gradeNextOffset;
    }

    public String getNeedRankType() {
        return needRankType;
    }

    public void setNeedRankType(String needRankType) {
        this.needRankType = needRankType;
    }
}
