/*
 * Request to match coefficient table versions for one person row on a date.
 */
package kd.sdk.swc.hcdm.common.dto.scm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Mutable request bean; every field starts null and is stored by reference without a copy.
 */
public class StdCoefficientMatchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;
    /**
     * Person row as field-to-value pairs; the name is kept as spelled, and the map is shared with
     * the caller.
     */
    private Map<String, Object> psersonDataMap;
    /**
     * Single date the versions are matched on; null when unset.
     */
    private Date matchDate;
    /**
     * Same List<Long> shape as StdScmItemEntity.coefficientTableIds; null when unset, not an empty
     * list.
     */
    private List<Long> coefficientTableList;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Map<String, Object> getPsersonDataMap() {
        return psersonDataMap;
    }

    public void setPsersonDataMap(Map<String, Object> psersonDataMap) {
        this.psersonDataMap = psersonDataMap;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(Date matchDate) {
        this.matchDate = matchDate;
    }

    public List<Long> getCoefficientTableList() {
        return coefficientTableList;
    }

    public void setCoefficientTableList(List<Long> coefficientTableList) {
        this.coefficientTableList = coefficientTableList;
    }
}
