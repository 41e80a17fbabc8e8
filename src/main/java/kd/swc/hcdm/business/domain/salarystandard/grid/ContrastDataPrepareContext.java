/*
 * Everything the contrast grid needs to fill one page of rows, prepared once per query: the
 * standard's entry data and currency, grades, ranks and items by id, the standard amounts (by grade,
 * or by grade and rank), the saved rows by contrast key, and the row collection the grid rows are
 * appended to.
 */
package kd.swc.hcdm.business.domain.salarystandard.grid;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;

/**
 * A plain mutable holder with no logic of its own: each setter stores the reference it is given,
 * and each getter hands back that same reference, which is null until its setter has run. The maps
 * and the row collection are shared, not copied, so anything a caller adds to them after setting
 * them is seen by every later reader of the context.
 */
public class ContrastDataPrepareContext {

    private SalaryStandardEntryData stdData;

    /**
     * The currency object read from the database, held apart from the entry data.
     */
    private DynamicObject currencyFromDb;

    private Map<Long, SalaryGradeEntity> gradeEntityMap;

    private Map<Long, SalaryRankEntity> rankEntityMap;

    private Map<Long, SalaryStdItemEntity> itemMap;

    /**
     * Amounts keyed first by a Long id and then by a String key, whereas stdDataMap keys the same
     * kind of inner map by a GradeRankKey pair instead of a single id.
     */
    private Map<Long, Map<String, BigDecimal>> dataMap;

    private Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap;

    /**
     * Two levels of lookup: an outer Long id, then an Object key for a saved row, which gives the
     * stored DynamicObject; a missing key at either level makes Map.get return null.
     */
    private Map<Long, Map<Object, DynamicObject>> dbData;

    /**
     * Grid rows are appended to this collection through getRows(), so the collection passed to
     * setRows is the one that grows.
     */
    private DynamicObjectCollection rows;

    public SalaryStandardEntryData getStdData() {
        return stdData;
    }

    public void setStdData(SalaryStandardEntryData stdData) {
        this.stdData = stdData;
    }

    public DynamicObject getCurrencyFromDb() {
        return currencyFromDb;
    }

    public void setCurrencyFromDb(DynamicObject currencyFromDb) {
        this.currencyFromDb = currencyFromDb;
    }

    public Map<Long, SalaryGradeEntity> getGradeEntityMap() {
        return gradeEntityMap;
    }

    public void setGradeEntityMap(Map<Long, SalaryGradeEntity> gradeEntityMap) {
        this.gradeEntityMap = gradeEntityMap;
    }

    public Map<Long, SalaryRankEntity> getRankEntityMap() {
        return rankEntityMap;
    }

    public void setRankEntityMap(Map<Long, SalaryRankEntity> rankEntityMap) {
        this.rankEntityMap = rankEntityMap;
    }

    public Map<Long, SalaryStdItemEntity> getItemMap() {
        return itemMap;
    }

    public void setItemMap(Map<Long, SalaryStdItemEntity> itemMap) {
        this.itemMap = itemMap;
    }

    public Map<Long, Map<String, BigDecimal>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<Long, Map<String, BigDecimal>> dataMap) {
        this.dataMap = dataMap;
    }

    public Map<GradeRankKey, Map<String, BigDecimal>> getStdDataMap() {
        return stdDataMap;
    }

    public void setStdDataMap(Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap) {
        this.stdDataMap = stdDataMap;
    }

    public Map<Long, Map<Object, DynamicObject>> getDbData() {
        return dbData;
    }

    public void setDbData(Map<Long, Map<Object, DynamicObject>> dbData) {
        this.dbData = dbData;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }
}
