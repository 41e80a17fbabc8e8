/*
 * Shared static routines for salary-adjustment import: logging row errors, dropping bills whose
 * rows already have errors, deciding whether an amount must be entered, reading ids and attributes
 * out of a bill's JSON data, and narrowing reference-data queries. Validation writes messages to
 * the ImportLog through addErrorMsg or writeRowErrorMsg. getNotErrorImportBillData then reads that
 * same log and keeps only bills whose start row carries no error. The JSON readers return null
 * rather than failing when an entity or field is absent, and no method keeps state of its own.
 */
package kd.swc.hcdm.business.domain.decadj.impt;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 调薪导入公共辅助类
 */
public class DecAdjCommonImportHelper {

    /**
     * Empty or null messages are ignored, so a validator's result can be passed straight in; the
     * start index is passed as the row argument, tying the message to the bill's first row.
     */
    public static void addErrorMsg(ImportBillData billData, ImportLog importLog, String msg) {
        if (!StringUtils.isEmpty(msg)) {
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                    billData.getStartIndex(), msg);
        }
    }

    /**
     * Same behaviour as the ImportBillData overload, for multi-entry import bills.
     */
    public static void addErrorMsg(EntryImptBillData billData, ImportLog importLog,
            String msg) {
        if (!StringUtils.isEmpty(msg)) {
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                    billData.getStartIndex(), msg);
        }
    }

    /**
     * 过滤掉错误数据，返回无错误的待处理数据
     */
    public static List<ImportBillData> getNotErrorImportBillData(List<ImportBillData> dataList,
            ImportLog importLog) {
        List<ImportBillData> checkPassDataList = new ArrayList<>();
        // A bill is kept only when its start index is absent from the logged error rows; for
        // example, if rows 5 and 9 have errors, bills starting at 5 or 9 are dropped and all
        // others are kept.
        for (ImportBillData billData : dataList) {
            Set<Integer> errorRowSet = getErrorRowSet(importLog);
            if (!errorRowSet.contains(billData.getStartIndex())) {
                checkPassDataList.add(billData);
            }
        }
        return checkPassDataList;
    }

    /**
     * 过滤掉错误数据，返回无错误的待处理数据
     */
    public static List<EntryImptBillData> getNotErrorImportEntryBillData(List<EntryImptBillData> dataList,
            ImportLog importLog) {
        List<EntryImptBillData> checkPassDataList = new ArrayList<>();
        // Same rule as getNotErrorImportBillData, applied to multi-entry bills.
        for (EntryImptBillData billData : dataList) {
            Set<Integer> errorRowSet = getErrorRowSet(importLog);
            if (!errorRowSet.contains(billData.getStartIndex())) {
                checkPassDataList.add(billData);
            }
        }
        return checkPassDataList;
    }

    /**
     * 获取日志明细错误行号
     */
    public static Set<Integer> getErrorRowSet(ImportLog importLog) {
        Set<Integer> errorRowSet = new HashSet<>(16);
        if (importLog == null) {
            return errorRowSet;
        }
        ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
        if (rowErrors == null || rowErrors.size() == 0) {
            return errorRowSet;
        }
        // Merges the row numbers from every inner map of the log, so the result covers all keys of
        // the error map; a null log or an empty map gives an empty set, never null.
        Set<String> keySet = rowErrors.keySet();
        for (String key : keySet) {
            ConcurrentHashMap<Integer, ImportRowErrorLog> valMap = rowErrors.get(key);
            if (valMap == null || valMap.size() == 0) {
                continue;
            }
            errorRowSet.addAll(valMap.keySet());
        }
        return errorRowSet;
    }

    /**
     * Returns a localized error message when the amount is required but missing, otherwise null.
     * An empty match type is treated like no-match, where either an Excel amount or a matched
     * amount is enough. For property or standard-table matching with neither amount, a missing
     * grade, or a missing rank when the item uses ranks, gives the required-field message.
     * Otherwise the message names the grade and rank: grade G3 and rank R2 with no table amount
     * produce a message quoting G3 and R2.
     */
    public static String checkAmountMustInput(String matchType, String excelAmount, String excelGrade, String excelRank,
            boolean isItemUseRank, BigDecimal matchAmount) {
        // 如果匹配的类型为不匹配，则金额必填
        if (SWCStringUtils.equals(matchType, StdScmMatchTypeEnum.SEL_GRADE_RANK_NO_MATCH.getCode())
                || SWCStringUtils.isEmpty(matchType)) {
            if (org.apache.commons.lang3.StringUtils.isBlank(excelAmount) && null == matchAmount) {
                return ResManager.loadKDString("必填项：金额未填写。", "ApplyBillEntryImportValidator_45",
                        "swc-hcdm-business");
            }
            // 如果匹配的类型为属性匹配或者标准表矩阵匹配：则判断传入的金额为空，同时标准表中维护的金额却为空，则报错
        } else if ((SWCStringUtils.equals(matchType, StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode())
                || SWCStringUtils.equals(matchType, StdScmMatchTypeEnum.STANDARD_DATA_MATCH.getCode()))
                && SWCStringUtils.isEmpty(excelAmount) && null == matchAmount) {
            if (SWCStringUtils.isEmpty(excelGrade)) {
                return ResManager.loadKDString("必填项：金额未填写。", "ApplyBillEntryImportValidator_45",
                        "swc-hcdm-business");
            } else if (isItemUseRank && SWCStringUtils.isEmpty(excelRank)) {
                return ResManager.loadKDString("必填项：金额未填写。", "ApplyBillEntryImportValidator_45",
                        "swc-hcdm-business");
            }
            if (matchAmount == null) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("所填写的薪等%1$s、薪档%2$s在薪酬标准表中金额为空，请填写“金额”。",
                                "ApplyBillEntryImportValidator_50", "swc-hcdm-business"), excelGrade,
                        excelRank);
            }
        }
        return null;
    }

    /**
     * 收集标准表是否启用职级
     */
    public static Map<Long, Map<Long, Boolean>> collectStdTableItemUseRankMap(
            Map<String, Map<String, Object>> matchStdTableResult) {
        // Builds table id → (standard item id → whether the item uses salary ranks), ignoring the
        // outer keys of the input. Example: results with salarystdv 7 and items 11 and 12 yield
        // {7: {11: flag, 12: flag}}; a repeated item under the same table keeps the last flag
        // read.
        Map<Long, Map<Long, Boolean>> openRankMap = new HashMap<>(matchStdTableResult.size());
        for (Map.Entry<String, Map<String, Object>> entry : matchStdTableResult.entrySet()) {
            Map<String, Object> stdTableMap = entry.getValue();
            // Null match results are skipped; a missing salarystdv reads as null, and HashMap
            // accepts null as a key.
            if (stdTableMap == null) {
                continue;
            }
            Long stdTableId = MapUtils.getLong(stdTableMap, "salarystdv");
            Map<Long, Boolean> subMap = openRankMap.get(stdTableId);
            // Reuses the inner map when the table was seen before, so items from several results
            // accumulate under one table id.
            if (subMap == null) {
                subMap = new HashMap<>(16);
            }
            subMap.put(MapUtils.getLong(stdTableMap, "standarditem"),
                    MapUtils.getBoolean(stdTableMap, "isusesalaryrank"));
            openRankMap.put(stdTableId, subMap);
        }
        return openRankMap;
    }

    /**
     * Only standard-item and salary-rank lookups receive an extra filter; other base data passes
     * through unchanged.
     */
    public static void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 过滤薪酬标准表的标准项目和职务
        String entityId = args.getBaseDataName();
        if (SWCStringUtils.equals(entityId, "hsbs_standarditem")) {
            standardItemFilter(args);
        } else if (SWCStringUtils.equals(entityId, "hsbs_salaryrank")) {
            salaryRankFilter(args);
        }
    }

    public static void beforeQueryRefBdForPos(BeforeQueryRefBdEventArgs args) {
        QFilter[] filters = args.getFilters();
        // Unlike the other filter methods this accepts a null filter array and creates a one-slot
        // array; otherwise the copy grows by one. The added condition restricts positions to a
        // fixed post-state class id.
        filters = filters == null ? new QFilter[1] : Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = new QFilter("posstatus.poststatecls.id", "=", 1010L);
        args.setFilters(filters);
    }

    public static void standardItemFilter(BeforeQueryRefBdEventArgs args) {
        // Appends the salary-item business filter from CommonHcdmBizHelper after the existing
        // filters; getFilters must return a non-null array for the copy.
        QFilter filter = CommonHcdmBizHelper.getSalaryItemBizFilter();
        QFilter[] filters = args.getFilters();
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = filter;
        args.setFilters(filters);
    }

    public static void salaryRankFilter(BeforeQueryRefBdEventArgs args) {
        // Limits salary ranks to those whose type is STANDARD.
        QFilter filter = new QFilter("type", "=", "STANDARD");
        QFilter[] filters = args.getFilters();
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = filter;
        args.setFilters(filters);
    }

    public static Object getDataFromBillData(ImportBillData billData, String entityName, String fieldName) {
        // Each step of the chain is checked, so a null bill, missing data or missing entity
        // returns null instead of throwing.
        if (billData != null && billData.getData() != null && billData.getData().getJSONObject(entityName) != null) {
            return billData.getData().getJSONObject(entityName).get(fieldName);
        }
        return null;
    }

    /**
     * 获取对象字段下的子属性
     *
     * @param entityName 主实体
     * @param fieldName  主字段
     * @param fieldChildName 子字段
     */
    public static Object getDataFromBillData(ImportBillData billData, String entityName, String fieldName, String fieldChildName) {
        Object dataFromBillData = getDataFromBillData(billData, entityName, fieldName);
        // Only an object-valued field has child properties; a plain value or a missing field
        // returns null.
        if (dataFromBillData instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) dataFromBillData;
            return jsonObject.get(fieldChildName);
        }
        return null;
    }

    /**
     * 取主实体
     *
     * @param billData 导入单据数据
     * @param entityKey 主实体标识
     * @return 主实体字段json串
     */
    public static JSONObject getEntityObject(ImportBillData billData, String entityKey) {
        // billData itself is not null-checked here, so callers must pass a non-null bill.
        JSONObject data = billData.getData();
        if (data == null) {
            return null;
        }
        return data.getJSONObject(entityKey);
    }

    /**
     * 根据字段名称，从json中获取该字段对象的id
     */
    public static Long parseObjectIdFromJson(JSONObject jsonObject, String fieldKey) {
        if (jsonObject == null)
            return null;
        // Expects the field to be stored as a nested object holding an id, e.g. {"f":{"id":123}}
        // with fieldKey "f" gives 123; a missing object or missing id gives null.
        JSONObject obj = jsonObject.getJSONObject(fieldKey);
        if (obj == null) {
            return null;
        }
        return obj.getLong("id");
    }

    /**
     * 根据字段名称，从ImportBillData中获取该字段对象的id
     */
    public static Long parseObjectId(ImportBillData billData, String entityKey, String fieldKey) {
        // A missing entity passes null on, which parseObjectIdFromJson turns into a null id.
        JSONObject entityObject = getEntityObject(billData, entityKey);
        return parseObjectIdFromJson(entityObject, fieldKey);
    }

    public static String parseObjectAttr(ImportBillData billData, String entityKey, String fieldKey, String attrKey) {
        JSONObject entityObject = getEntityObject(billData, entityKey);
        if (entityObject == null) {
            return null;
        }
        // Same lookup as parseObjectId but returns any attribute as a string, or null when the
        // entity, field or attribute is missing.
        JSONObject obj = entityObject.getJSONObject(fieldKey);
        if (obj == null) {
            return null;
        }
        return obj.getString(attrKey);
    }

    public static void writeRowErrorMsg(ImportBillData billData, ImportLog importLog, String msg) {
        // Unlike addErrorMsg, the message is written even when empty, and the four-argument
        // writeRowLog form is used without a separate row index.
        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), msg);
    }
}
