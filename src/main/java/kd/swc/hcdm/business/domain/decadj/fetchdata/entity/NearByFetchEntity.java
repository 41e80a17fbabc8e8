/*
 * Serializable holder for the nearest-value rule used when fetching a calculation base: a fetch
 * type code plus the names of the fields holding the start and end dates of the nearby range. It
 * has no logic of its own; callers fill it through the setters and read it back through the
 * getters.
 */
package kd.swc.hcdm.business.domain.decadj.fetchdata.entity;

import java.io.Serializable;

/**
 * 计算基数取值:就近原则
 */
public class NearByFetchEntity implements Serializable {

    private static final long serialVersionUID = -6331412356227275736L;

    /**
     * 取值类型
     */
    private String fetchType;

    /**
     * 就近原则取值-开始时间字段
     */
    private String nearbyStartDateField;

    /**
     * 就近原则取值-结束时间字段
     */
    private String nearbyEndDateField;

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    public String getNearbyStartDateField() {
        return nearbyStartDateField;
    }

    public void setNearbyStartDateField(String nearbyStartDateField) {
        this.nearbyStartDateField = nearbyStartDateField;
    }

    public String getNearbyEndDateField() {
        return nearbyEndDateField;
    }

    public void setNearbyEndDateField(String nearbyEndDateField) {
        this.nearbyEndDateField = nearbyEndDateField;
    }

}
