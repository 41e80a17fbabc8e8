/*
 * Bundles the collections a salary adjustment file operation works on: rows to save, rows to
 * modify keyed by a Long id, DynamicObject records keyed by string, and DynamicObjects grouped by
 * string and then by Long id. Getters return the live containers, so callers fill them in place.
 */
package kd.swc.hcdm.business.domain.salaryadjfile.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AdjFileEntity {
    private List<Map<String, Object>> needSaveFileList;
    private Map<Long, Map<String, Object>> needModifyFileMap;
    private Map<String, DynamicObject> updateAdjInfoMap;
    /**
     * Two-level lookup: an outer string key, then a Long id to a DynamicObject.
     */
    private Map<String, Map<Long, DynamicObject>> baseDataDyMap;

    /**
     * Starts with empty mutable containers so callers can add entries through the getters without
     * null checks.
     */
    public AdjFileEntity() {
        this.needSaveFileList = new ArrayList<>(10);
        this.needModifyFileMap = new HashMap<>(16);
        this.updateAdjInfoMap = new HashMap<>(16);
        this.baseDataDyMap = new HashMap<>(16);
    }

    /**
     * Stores the given references as they are, so later changes to the caller's collections show
     * through here, and null arguments leave those getters returning null.
     */
    public AdjFileEntity(List<Map<String, Object>> needSaveFileList, Map<Long, Map<String, Object>> needModifyFileMap, Map<String, DynamicObject> updateAdjInfoMap, Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        this.needSaveFileList = needSaveFileList;
        this.needModifyFileMap = needModifyFileMap;
        this.updateAdjInfoMap = updateAdjInfoMap;
        this.baseDataDyMap = baseDataDyMap;
    }

    public List<Map<String, Object>> getNeedSaveFileList() {
        return needSaveFileList;
    }

    public void setNeedSaveFileList(List<Map<String, Object>> needSaveFileList) {
        this.needSaveFileList = needSaveFileList;
    }

    public Map<Long, Map<String, Object>> getNeedModifyFileMap() {
        return needModifyFileMap;
    }

    public void setNeedModifyFileMap(Map<Long, Map<String, Object>> needModifyFileMap) {
        this.needModifyFileMap = needModifyFileMap;
    }

    public Map<String, DynamicObject> getUpdateAdjInfoMap() {
        return updateAdjInfoMap;
    }

    public void setUpdateAdjInfoMap(Map<String, DynamicObject> updateAdjInfoMap) {
        this.updateAdjInfoMap = updateAdjInfoMap;
    }

    public Map<String, Map<Long, DynamicObject>> getBaseDataDyMap() {
        return baseDataDyMap;
    }

    public void setBaseDataDyMap(Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        this.baseDataDyMap = baseDataDyMap;
    }
}
