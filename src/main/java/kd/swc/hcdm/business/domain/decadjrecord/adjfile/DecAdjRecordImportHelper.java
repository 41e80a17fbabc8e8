/*
 * Reads field values for the "hcdm_decadjrecord" section out of imported rows, resolves base-data
 * cells against preloaded lookup maps, and builds row keys and parameter objects for later
 * matching and checks. A row's union id is built from the resolved employee id, standard item id
 * and start date. The row loops cache it in a caller-owned map keyed by the row's start index, so
 * later passes reuse it instead of recomputing. Every row loop skips rows that the import log
 * already marks as failed. The last methods rewrite multi-line header descriptions of import and
 * export templates into one numbered block.
 */
package kd.swc.hcdm.business.domain.decadjrecord.adjfile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.dto.decadj.intransit.DecAdjInTransitCheckParam;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillValidateHelper;
import kd.swc.hcdm.business.domain.decadj.impt.DecAdjCommonImportHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 调薪记录单文件导入工具类
 */
public class DecAdjRecordImportHelper {

    /**
     * 获取导入的基础资料属性值
     *
     * @param importData 导入数据
     * @return 基础资料导入值属性，是编码、名称还是工号
     */
    public static String getImportAttr(ImportBillData importData, String key, boolean isMulBaseData) {
        // Default when the cell is absent, so callers look a missing cell up by "number".
        String result = "number";
        if (importData.getData().getJSONObject("hcdm_decadjrecord").get(key) == null) {
            return result;
        }
        // 多值基础资料，就取最后一列
        if (isMulBaseData) {
            // A multi-valued cell is a JSON array of objects, and the "$imptattr" of its last
            // element decides the attribute for the whole cell; that value is returned unchanged,
            // including "number_name".
            JSONArray mulBaseDataArr = importData.getData().getJSONObject("hcdm_decadjrecord").
                    getJSONArray(key);
            JSONObject baseDataObj = mulBaseDataArr.getJSONObject(mulBaseDataArr.size() - 1);
            return baseDataObj.getString("$imptattr");
        }
        // 单值基础资料，查出是哪一列的
        JSONObject baseDataObj = importData.getData().getJSONObject("hcdm_decadjrecord").getJSONObject(key);

        // 人员固定按工号导入
        if (SWCStringUtils.equals(key, "employee")) {
            return "empnumber";
        }
        String imptAttr = baseDataObj.getString("$imptattr");
        // The combined number-and-name column is read through its number part, which
        // getBaseDataImptVal then reads from the "number" property.
        if (SWCStringUtils.equals(imptAttr, "number_name")) {
            return "number";
        }
        // Any other non-empty attribute, such as "name", is passed through; an empty one falls
        // back to "number".
        if (!SWCStringUtils.isEmpty(imptAttr)) {
            return imptAttr;
        }
        return result;
    }

    /**
     * 获取导入的数值
     *
     * @param importData 导入数据
     * @param key        字段key
     * @return 字段对应的数值，不存在时为null
     */
    public static BigDecimal getImportBigDecimalVal(ImportBillData importData, String key) {
        // A missing key and an explicit JSON null both give null here; otherwise fastjson converts
        // the stored number or numeric text to BigDecimal.
        if (importData.getData().getJSONObject("hcdm_decadjrecord").get(key) == null) {
            return null;
        }
        return importData.getData().getJSONObject("hcdm_decadjrecord").getBigDecimal(key);
    }

    /**
     * 获取基础资料对应的导入值
     *
     * @param importData 导入数据
     * @param key        字段key
     * @return 字段对应的导入值
     */
    public static String getBaseDataImptVal(ImportBillData importData, String key, boolean isMulBaseData) {
        // A missing or empty cell object gives "", so a lookup with this value in the callers'
        // maps simply finds nothing.
        JSONObject baseDataObj;
        if (isMulBaseData) {
            // A multi-valued cell is read through its last element, as in getImportAttr.
            JSONArray mulBaseDataArr = importData.getData().getJSONObject("hcdm_decadjrecord").getJSONArray(key);
            baseDataObj = mulBaseDataArr == null || mulBaseDataArr.isEmpty() ? null
                    : mulBaseDataArr.getJSONObject(mulBaseDataArr.size() - 1);
        } else {
            baseDataObj = importData.getData().getJSONObject("hcdm_decadjrecord").getJSONObject(key);
        }
        if (baseDataObj == null || baseDataObj.size() == 0) {
            return "";
        }
        String importAttr = getImportAttr(importData, key, isMulBaseData);
        // The attribute picks which property of the cell object holds the typed value, e.g. an
        // employee cell {"empnumber":"E1"} returns "E1".
        if (SWCStringUtils.equals("empnumber", importAttr)) {
            return baseDataObj.getString("empnumber");
        } else if (SWCStringUtils.equals("number", importAttr) || SWCStringUtils.equals("name", importAttr)) {
            return baseDataObj.getString(importAttr);
        } else if (SWCStringUtils.equals("number_name", importAttr)) {
            // Reached for multi-valued cells, whose attribute getImportAttr returns without
            // mapping "number_name" to "number".
            return baseDataObj.getString("number");
        }
        // Any attribute not listed above gives "".
        return "";
    }

    /**
     * Collects entity property names with everything from the first "_id" onward removed, so
     * "org_id" becomes "org" while a name without "_id" is kept; the set collapses duplicates. The
     * check is a plain substring test, so "a_idx" also becomes "a".
     */
    public static Set<String> getEntityFieldKeyList(DataEntityPropertyCollection decAdjRecordProp) {
        Set<String> resultSet = new HashSet<>(16);
        for (IDataEntityProperty decAdjRecordObj : decAdjRecordProp) {
            String fileName = decAdjRecordObj.getName();
            if (fileName.contains("_id")) {
                resultSet.add(fileName.substring(0, fileName.indexOf("_id")));
            } else {
                resultSet.add(fileName);
            }
        }
        return resultSet;
    }

    /**
     * 对象类型的下拉框数据 判断是否存在
     *
     * @param entryProValue      字段值
     * @param entryProName       字段名称
     * @param comboItems         下拉值
     * @param valueExistFieldSet 值不存在的字段名称集合
     */
    public static void comboIsExist(String entryProValue, String entryProName, List<ValueMapItem> comboItems,
                                    ArrayList<String> valueExistFieldSet) {
        // Maps each combo item's display name in the current locale to its stored value; when two
        // items share a name the later one wins. The field name is recorded when the imported text
        // matches no item name or maps to an empty value.
        Map<String, String> nameToValue = comboItems.stream().collect(Collectors.toMap(key ->
                key.getName().getLocaleValue(), ValueMapItem::getValue, (o1, o2) -> o2));
        if (SWCStringUtils.isEmpty(nameToValue.get(entryProValue))) {
            valueExistFieldSet.add(entryProName);
        }
    }

    /**
     * 获取导入excel的的字段集合
     *
     * @param importData 导入数据
     * @return 字段集合
     */
    public static Set<String> getExcelPropKeySet(ImportBillData importData) {
        // Returns the top-level keys of the section, skipping keys that begin with "$"; a missing
        // section gives an empty set.
        Set<String> propKeySet = new HashSet<>(16);
        // 获取导入excel单据信息字段
        if (importData.getData().getJSONObject("hcdm_decadjrecord") != null) {
            Set<String> existsSet = importData.getData().getJSONObject("hcdm_decadjrecord").keySet();
            for (String propKey : existsSet) {
                if (SWCStringUtils.startsWithIgnoreCase(propKey, "$")) {
                    continue;
                }
                propKeySet.add(propKey);
            }
        }
        return propKeySet;
    }

    public static List<Long> getAdjFileIds(List<ImportBillData> dataList, ImportLog importLog, Map<String, List<DynamicObject>> baseAdjFileMap) {
        // Collects the id of the first matched adjustment file for each row not marked as failed.
        // Rows with an empty cell or no match are skipped, so the list can be shorter than
        // dataList, may hold duplicates, and its positions do not line up with rows.
        List<Long> fileIds = new ArrayList<>(dataList.size());
        for (ImportBillData billData : dataList) {
            Set<Integer> errorRowSet = getErrorRowSet(importLog);
            if (errorRowSet.contains(billData.getStartIndex())) {
                continue;
            }
            String adjFileVal = getBaseDataImptVal(billData, "adjfile", false);
            List<DynamicObject> files = baseAdjFileMap.get(adjFileVal);
            if (CollectionUtils.isEmpty(files)) {
                continue;
            }
            // When several files match the cell value, the first in the list is used.
            fileIds.add(files.get(0).getLong("id"));
        }
        return fileIds;
    }

    public static String getAttributionType(ImportBillData billData, Map<String, Map<String, List<DynamicObject>>> baseDataMap) {
        // Resolves the row's salary adjustment reason in the preloaded "salaryadjustrsn" map and
        // returns the first match's "attributiontype"; "" when the map or a match is missing.
        String salaryAdjustRsnVal = getBaseDataImptVal(billData, "salaryadjustrsn", false);
        Map<String, List<DynamicObject>> salaryAdjustRsnMap = baseDataMap.get("salaryadjustrsn");
        if (salaryAdjustRsnMap == null) {
            return "";
        }
        List<DynamicObject> salaryAdjustRsnList = salaryAdjustRsnMap.get(salaryAdjustRsnVal);
        if (salaryAdjustRsnList == null || salaryAdjustRsnList.size() == 0) {
            return "";
        }
        String attributionTypeStr = salaryAdjustRsnList.get(0).getString("attributiontype");
        return attributionTypeStr;
    }

    public static void collectParams(Map<String, Map<String, Object>> matchParam, List<AdjFileMatchParam> params) {
        // Turns each entry into an AdjFileMatchParam appended to params, using the map key as the
        // union id so match results can be tied back to rows.
        for (Map.Entry<String, Map<String, Object>> entry : matchParam.entrySet()) {
            String unionId = entry.getKey();
            Map<String, Object> matchMap = entry.getValue();
            AdjFileMatchParam param = new AdjFileMatchParam();
            // MapUtils.getLong gives null when "adjfile" is absent or not convertible.
            param.setAdjFileBoId(MapUtils.getLong(matchMap, "adjfile"));
            // The dates are cast directly, so these entries must hold java.util.Date values or
            // null; anything else throws ClassCastException.
            param.setBsed((Date) matchMap.get("startdate"));
            param.setBsled((Date) matchMap.get("enddate"));
            param.setUnionId(unionId);
            params.add(param);
        }
    }

    public static String getUnionId(ImportBillData billData, Map<String, Map<String, List<DynamicObject>>> baseDataMap) {
        // Both the "employee" and "standarditem" maps must already be loaded in baseDataMap; the
        // lookups below call get on them without a null check.
        Map<String, List<DynamicObject>> employeeDataMap = baseDataMap.get("employee");
        Map<String, List<DynamicObject>> itemDataMap = baseDataMap.get("standarditem");
        String empNumber = DecAdjRecordImportHelper.getBaseDataImptVal(billData, "employee", false);
        String itemVal = DecAdjRecordImportHelper.getBaseDataImptVal(billData, "standarditem", false);
        // A row without a start date gets "" before any lookup, and so does a row whose item or
        // employee cell has no match.
        Date startDate = billData.getData().getJSONObject("hcdm_decadjrecord").getDate("startdate");
        if (startDate == null) {
            return "";
        }

        List<DynamicObject> itemDys = itemDataMap.get(itemVal);
        if (itemDys == null || itemDys.isEmpty()) {
            return "";
        }
        DynamicObject itemObj = itemDys.get(0);
        if (itemObj == null) {
            return "";
        }

        List<DynamicObject> employeeDys = employeeDataMap.get(empNumber);
        if (employeeDys == null || employeeDys.isEmpty()) {
            return "";
        }
        DynamicObject employeeObj = employeeDys.get(0);
        if (employeeObj == null) {
            return "";
        }

        // The key is the employee id, the standard item id and the start date formatted as
        // yyyy-MM-dd, so two rows for the same employee, item and day get the same union id.
        String unionId = ApplyBillValidateHelper.combineStrings(employeeObj.getString("id"), itemObj.getString("id"),
                SWCDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        return unionId;
    }

    public static String buildColumnVal(ImportBillData billData, DataEntityPropertyCollection decAdjRecordProp) {
        // Builds a row signature by joining the row's non-empty field values with "_", e.g. values
        // "E1", "A" and "5000" give "E1_A_5000". The keys come from a HashSet, so the order
        // follows hash iteration, not column order.
        Set<String> keySet = getExcelPropKeySet(billData);
        List<String> valueList = new ArrayList<>(keySet.size());
        for (String key : keySet) {
            DynamicProperty property = (DynamicProperty) decAdjRecordProp.get(key);
            String valueStr = "";
            // Base-data cells contribute their typed import value, multi-valued ones through their
            // last element's attribute; other fields use their plain string form.
            if (property instanceof BasedataProp) {
                valueStr = getBaseDataImptVal(billData, key, false);
            } else if (property instanceof MulBasedataProp) {
                valueStr = getBaseDataImptVal(billData, key, true);
            } else {
                valueStr = billData.getData().getJSONObject("hcdm_decadjrecord").getString(key);
            }
            if (SWCStringUtils.isNotEmpty(valueStr)) {
                valueList.add(valueStr);
            }
        }
        // A row with no non-empty values gives "".
        if (valueList.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int len = valueList.size();
        for (int index = 0; index < len; index++) {
            sb.append(valueList.get(index));
            if (index < len - 1) {
                sb.append('_');
            }
        }
        return sb.toString();
    }

    public static Map<Long, Map<String, Object>> getStdScmEntryInfo(Set<Long> stdScmVIdSet, String appScope) {
        // Loads scheme rows whose id is in the set and whose entry scope contains appScope. The
        // entry fields are read directly from each returned object, and objects are merged by id,
        // so each returned object is handled as one entry row.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter filter = new QFilter("id", "in", stdScmVIdSet);
        // The stored scope is matched as a comma-delimited list: the pattern "%,3,%" matches
        // ",1,3," but not ",13,".
        filter.and("entryentity.appscope", "like", "%," + appScope + ",%");
        DynamicObject[] stdScmDys = helper.queryOriginalArray("id,entryentity.salstructurent,entryentity.salstructurent.name,entryentity.standarditem,entryentity.salarystandard,entryentity.salarystandard.name",
                new QFilter[]{filter});
        if (stdScmDys == null || stdScmDys.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, Map<String, Object>> stdScmEntryInfoMap = new HashMap<>(stdScmDys.length);

        for (DynamicObject stdScmObj : stdScmDys) {
            Long stdScmVId = stdScmObj.getLong("id");
            // Several entry rows of one scheme share the same inner map, so all of its entries end
            // up under one id.
            Map<String, Object> temMap = stdScmEntryInfoMap.get(stdScmVId);
            if (temMap == null) {
                temMap = new HashMap<>(16);
            }
            String salStructurentId = stdScmObj.getString("entryentity.salstructurent");
            String standardItemId = stdScmObj.getString("entryentity.standarditem");
            // Entries are keyed by "structureId#itemId"; a later entry with the same pair
            // overwrites the earlier one, and a null id is joined as the text "null".
            String key = String.join("#", salStructurentId, standardItemId);
            Map<String, Object> entryInfoMap = new HashMap<>(16);
            entryInfoMap.put("salStructurentName",
                    stdScmObj.getString("entryentity.salstructurent.name"));
            entryInfoMap.put("salaryStandardName",
                    stdScmObj.getString("entryentity.salarystandard.name"));
            temMap.put(key, entryInfoMap);
            stdScmEntryInfoMap.put(stdScmVId, temMap);
        }
        return stdScmEntryInfoMap;
    }

    /**
     * @param dataList             导入excle数据集合
     * @param importLog            导入日志
     * @param baseDataMap          基础资料map
     * @param indexAndUnionIdMap   每条数据对应的唯一id
     * @param decAdjRecordProp     字段集合信息
     * @param matchStdTableResult  标准表数据 key:unionId
     * @return 组织id与组织信息的映射
     */
    public static Map<Long, DynamicObject> getOrgInfoByImportData(List<ImportBillData> dataList,
                                                                  ImportLog importLog,
                                                                  Map<String, Map<String, List<DynamicObject>>> baseDataMap,
                                                                  Map<Integer, String> indexAndUnionIdMap,
                                                                  DataEntityPropertyCollection decAdjRecordProp,
                                                                  Map<String, Map<String, Object>> matchStdTableResult) {
        // For each row not marked as failed, gets the union id (cache first, else computed) and
        // looks up that row's standard-table result. It collects values that are Long and belong
        // to fields declared as base data on "haos_adminorghrf7". One query then loads id, number,
        // name and boid for all collected ids, keyed by id.
        Set<Long> orgIdSet = new HashSet<>(16);
        for (ImportBillData billData : dataList) {
            // 获取错误行号
            Set<Integer> errorRowSet = getErrorRowSet(importLog);
            if (errorRowSet.contains(billData.getStartIndex())) {
                continue;
            }
            String unionId = indexAndUnionIdMap.get(billData.getStartIndex());
            if (SWCStringUtils.isEmpty(unionId)) {
                unionId = getUnionId(billData, baseDataMap);
            }
            if (SWCStringUtils.isEmpty(unionId)) {
                continue;
            }
            // Only non-empty ids are written back, so indexAndUnionIdMap gains an entry for every
            // resolvable row as a side effect.
            indexAndUnionIdMap.put(billData.getStartIndex(), unionId);
            Map<String, Object> stdTableMap = matchStdTableResult.get(unionId);
            if (MapUtils.isEmpty(stdTableMap)) {
                continue;
            }
            for (Map.Entry<String, Object> entry : stdTableMap.entrySet()) {
                String fieldKey = entry.getKey();
                DynamicProperty property = (DynamicProperty) decAdjRecordProp.get(fieldKey);
                // Result keys with no base-data property in the collection are ignored.
                if (property == null || !(property instanceof BasedataProp)) {
                    continue;
                }
                String entityId = ((BasedataProp) property).getBaseEntityId();
                Object valObj = stdTableMap.get(fieldKey);
                // Values of other types, such as strings, are ignored even for organisation
                // fields.
                if (SWCStringUtils.equals(entityId, "haos_adminorghrf7") && valObj instanceof Long) {
                    orgIdSet.add((Long) valObj);
                }
            }
        }

        Map<Long, DynamicObject> orgInfoMap = new HashMap<>(16);
        // With no collected ids the query is skipped and an empty mutable map is returned.
        if (orgIdSet.size() == 0) {
            return orgInfoMap;
        }
        SWCDataServiceHelper orgHelper = new SWCDataServiceHelper("haos_adminorghrf7");
        QFilter filter = new QFilter("id", "in", orgIdSet);
        DynamicObjectCollection orgInfoColl = orgHelper.queryOriginalCollection("id,number,name,boid",
                new QFilter[]{filter});
        if (orgInfoColl == null || orgInfoColl.size() == 0) {
            return orgInfoMap;
        }
        for (DynamicObject orgInfoObj : orgInfoColl) {
            orgInfoMap.put(orgInfoObj.getLong("id"), orgInfoObj);
        }
        return orgInfoMap;
    }

    public static DynamicObject getImportDynamicObject(ImportBillData billData, String fieldKey, Map<String, Map<String, List<DynamicObject>>> baseDataMap) {
        // Resolves one base-data cell to the first preloaded object that matches it; null when the
        // cell is empty, the field's map is missing or empty, or nothing matches.
        String val = getBaseDataImptVal(billData, fieldKey, false);
        if (SWCStringUtils.isEmpty(val)) {
            return null;
        }
        Map<String, List<DynamicObject>> dataMap = baseDataMap.get(fieldKey);
        if (dataMap == null || dataMap.size() == 0) {
            return null;
        }
        List<DynamicObject> dataList = dataMap.get(val);
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        return dataList.get(0);
    }

    /**
     * 获取调薪档案版本中员工id
     *
     * @param dataList            导入excel数据集合
     * @param importLog           导入错误日志
     * @param indexAndUnionIdMap  每条数据的唯一id
     * @param baseDataMap         基础资料数据
     * @param matchAdjFileMap     匹配到的调薪档案
     * @return 调薪档案版本中的员工id
     */
    public static Set<Long> getAdjFileVersionEmployeeIdSet(List<ImportBillData> dataList,
                                                           ImportLog importLog,
                                                           Map<Integer, String> indexAndUnionIdMap,
                                                           Map<String, Map<String, List<DynamicObject>>> baseDataMap,
                                                           Map<String, Map<String, Object>> matchAdjFileMap) {
        // Collects the "employee" value from the matched adjustment-file result of each row not
        // marked as failed. MapUtils.getLong gives null for a missing value, so the set can hold
        // null.
        Set<Long> employeeIdSet = new HashSet<>(16);
        // The failed-row set is read once before the loop, so errors logged while the loop runs do
        // not affect it.
        Set<Integer> errorRowSet = getErrorRowSet(importLog);
        for (ImportBillData billData : dataList) {
            if (errorRowSet.contains(billData.getStartIndex())) {
                continue;
            }
            String unionId = indexAndUnionIdMap.get(billData.getStartIndex());
            if (SWCStringUtils.isEmpty(unionId)) {
                unionId = getUnionId(billData, baseDataMap);
                // An empty computed id is also cached here, unlike in getOrgInfoByImportData; it
                // then matches no result and the row is skipped.
                indexAndUnionIdMap.put(billData.getStartIndex(), unionId);
            }
            Map<String, Object> adjFileResult = matchAdjFileMap.get(unionId);
            if (adjFileResult == null) {
                continue;
            }
            employeeIdSet.add(MapUtils.getLong(adjFileResult, "employee"));
        }
        return employeeIdSet;
    }

    public static Map<String, DecAdjInTransitCheckParam> getInTransitCheckParam(List<ImportBillData> dataList, ImportLog importLog, Map<Integer, String> indexAndUnionIdMap, Map<String, Map<String, List<DynamicObject>>> baseDataMap, Map<String, Map<String, Object>> matchAdjFileMap) {
        // Builds one in-transit check parameter per union id from the matched result's "adjfile",
        // "employee" and "empnumber". Rows that share a union id overwrite each other, so the last
        // such row wins.
        Map<String, DecAdjInTransitCheckParam> inTransitCheckParamMap = new HashMap<>(16);
        for (ImportBillData billData : dataList) {
            // 获取错误行号
            Set<Integer> errorRowSet = getErrorRowSet(importLog);
            if (errorRowSet.contains(billData.getStartIndex())) {
                continue;
            }
            String unionId = indexAndUnionIdMap.get(billData.getStartIndex());
            if (SWCStringUtils.isEmpty(unionId)) {
                unionId = getUnionId(billData, baseDataMap);
                indexAndUnionIdMap.put(billData.getStartIndex(), unionId);
            }
            Map<String, Object> adjFileResult = matchAdjFileMap.get(unionId);
            if (adjFileResult == null) {
                continue;
            }
            DecAdjInTransitCheckParam param = new DecAdjInTransitCheckParam();
            param.setAdjFileBoId(MapUtils.getLong(adjFileResult, "adjfile"));
            param.setEmployeeId(MapUtils.getLong(adjFileResult, "employee"));
            param.setEmpNumber(MapUtils.getString(adjFileResult, "empnumber"));
            inTransitCheckParamMap.put(unionId, param);
        }
        return inTransitCheckParamMap;
    }

    public static String getUnionIdByBillData(ImportBillData billData, Map<Integer, String> indexAndUnionIdMap, Map<String, Map<String, List<DynamicObject>>> baseDataMap) {
        // Cache-or-compute for a single row. An empty result is stored too, but the isEmpty check
        // makes the next call compute it again.
        String unionId = indexAndUnionIdMap.get(billData.getStartIndex());
        if (SWCStringUtils.isEmpty(unionId)) {
            unionId = getUnionId(billData, baseDataMap);
            indexAndUnionIdMap.put(billData.getStartIndex(), unionId);
        }
        return unionId;
    }

    /**
     * 校验工号是否存在连在一起
     *
     * @param rowList 工号出现的行
     * @return 是否连在一起
     */
    public static boolean checkEmpNumberTogether(List<Integer> rowList) {

        // A null, empty or single-row list counts as together.
        if (rowList == null || rowList.size() == 0 || rowList.size() == 1) {
            return true;
        }
        int rowSize = rowList.size();
        // Requires ascending consecutive row numbers: [4,5,6] is true, while [4,6] (gap 2), [5,4]
        // (gap -1) and [4,4] (gap 0) are false.
        for (int index = 0; index < rowSize - 1; index++) {
            int gapVal = rowList.get(index + 1) - rowList.get(index);
            if (gapVal != 1) {
                return false;
            }
        }
        return true;
    }

    private static Set<Integer> getErrorRowSet(ImportLog importLog) {
        // Failed rows are taken from the import log through DecAdjCommonImportHelper, so all row
        // loops here share one rule for skipping.
        return DecAdjCommonImportHelper.getErrorRowSet(importLog);
    }

    /**
     * 为导入表头中多行的字段说明添加序号
     */
    public static void addImportHeaderIndex(BeforeCreateHeaderColumnEventArgs args, Set<String> fileNumberSet) {
        // For each header format, every field in fileNumberSet whose description splits into at
        // least two lines is replaced in place by one numbered multi-line entry. Fields with fewer
        // lines, or missing from the description map, stay unchanged.
        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        if (kd.bos.orm.util.CollectionUtils.isEmpty(headerWriterFormats)) {
            return;
        }
        for (ExportHeaderWriterFormat headerWriterFormat : headerWriterFormats) {
            Map<String, List<String>> flexColumnDesc = headerWriterFormat.getFlexColumnDesc();
            if (kd.bos.orm.util.CollectionUtils.isEmpty(flexColumnDesc)) {
                continue;
            }
            for (String field : fileNumberSet) {
                List<String> descs = flexColumnDesc.get(field);
                if (kd.bos.orm.util.CollectionUtils.isEmpty(descs)) {
                    continue;
                }
                List<String> objects = getDesc(descs);
                if (objects == null) {
                    continue;
                }
                flexColumnDesc.put(field, objects);
            }
        }
    }

    /**
     * 为导出表头中多行的字段说明添加序号
     */
    public static void addExportHeaderIndex(kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs args, Set<String> fileNumberSet) {
        // Same rewrite as addImportHeaderIndex, taking the export event's args type from the
        // kd.hr.expt package instead of the import one.
        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        if (kd.bos.orm.util.CollectionUtils.isEmpty(headerWriterFormats)) {
            return;
        }
        for (ExportHeaderWriterFormat headerWriterFormat : headerWriterFormats) {
            Map<String, List<String>> flexColumnDesc = headerWriterFormat.getFlexColumnDesc();
            if (kd.bos.orm.util.CollectionUtils.isEmpty(flexColumnDesc)) {
                continue;
            }
            for (String field : fileNumberSet) {
                List<String> descs = flexColumnDesc.get(field);
                if (kd.bos.orm.util.CollectionUtils.isEmpty(descs)) {
                    continue;
                }
                List<String> objects = getDesc(descs);
                if (objects == null) {
                    continue;
                }
                flexColumnDesc.put(field, objects);
            }
        }
    }

    private static List<String> getDesc(List<String> descs) {
        // Splits every description on "\n", trims each piece and drops empty ones; one entry may
        // hold several lines.
        List<String> realDescs = new ArrayList<>();

        for (String desc : descs) {
            if (SWCStringUtils.isEmpty(desc)) {
                continue;
            }
            String[] split = desc.split("\n");
            for (String sp : split) {
                if (!SWCStringUtils.isEmpty(sp)) {
                    realDescs.add(sp.trim());
                }
            }
        }
        // Fewer than two pieces gives null, which tells the callers to leave the field as it was.
        if (realDescs.size() < 2) {
            return null;
        }
        List<String> temp = new ArrayList<>(descs.size());
        for (int i = 0; i < realDescs.size(); i++) {
            // Numbers the pieces from 1, e.g. ["Note A\nNote B"] becomes "1. Note A" and "2. Note
            // B" joined by the platform line separator and returned as a one-element list.
            temp.add(String.format("%s. %s", i + 1, realDescs.get(i)));
        }
        String result = temp.stream().collect(Collectors.joining(System.lineSeparator()));
        List<String> objects = new ArrayList<>(1);
        objects.add(result);
        return objects;
    }
}
