/*
 * Serializable holder pairing a list of person ids with a map from person id to a Long index
 * position, filled either through the two-argument constructor or through the setters.
 */
package kd.swc.hcdm.business.domain.salaryadjfile.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 获取全球化人员结果对象
 *
 */
public class GlobalPersonResult implements Serializable {
    /**
     * 标识人员在集合中的所在索引位置
     * {id,pkIndex}
     */
    private Map<Long, Long> personIndexMap;


    /**
     * 全球人员ids
     */
    private List<Long> globalPersonIds;


    /**
     * Leaves both fields null until the setters run.
     */
    public GlobalPersonResult() {
    }

    /**
     * Takes the id list first and the index map second, the reverse of the field declaration
     * order.
     */
    public GlobalPersonResult(List<Long> globalPersonIds, Map<Long, Long> personIndexMap) {
        this.globalPersonIds = globalPersonIds;
        this.personIndexMap = personIndexMap;
    }

    public Map<Long, Long> getPersonIndexMap() {
        return personIndexMap;
    }

    public void setPersonIndexMap(Map<Long, Long> personIndexMap) {
        this.personIndexMap = personIndexMap;
    }

    public List<Long> getGlobalPersonIds() {
        return globalPersonIds;
    }

    public void setGlobalPersonIds(List<Long> globalPersonIds) {
        this.globalPersonIds = globalPersonIds;
    }
}
