/*
 * Reads and writes the per-row person attributes of salary adjustment temp records of the
 * hcdm_decadjtemp entity. collectParamMap flattens every adjentry row into a map of field values
 * keyed by business bill id, standard item id and row index. fileDataToDynamicObject later
 * rebuilds the same keys through genMatchKey and writes the matching values back, turning plain
 * ids into base data objects. Because the row index is part of the key, entry rows must keep their
 * order between the two calls. isUseAdjFile asks an HR service for the current organisation's
 * salary maintenance settings, and getCommonParamMap builds a fixed option map for partial
 * submission.
 */
package kd.swc.hcdm.business.domain.decadjtemp;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.common.constants.DecAdjTempConstants;
import kd.swc.hcdm.common.enums.HrDecSalaryBizType;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 调薪临时数据助手
 *
 */
public class DecAdjTempHelper implements DecAdjTempConstants {


    /**
     * 是否使用调薪档案(根据人员调薪设置判断)
     *
     * @param type
     * @return
     */
    public static boolean isUseAdjFile(HrDecSalaryBizType type) {
        // A null type returns false before the remote settings service is called.
        if (type == null) {
            return false;
        }
        // The organisation of the current request decides which settings are queried.
        long orgId = RequestContext.get().getOrgId();
        // 获取人员调薪设置 （key是参数标识，Boolean代表是否选中）
        Map<String, Boolean> salaryMaintainParams = (Map<String, Boolean>) SWCMServiceUtils.invokeHRService(
                "hpfs",
                "IHPFSAppConfigService",
                "querySalaryMaintainParams",
                new Object[]{orgId});

        // 获取人员调薪中勾选的标识(小写)的Set集合 (已过滤未被选中的)
        Set<String> selectKeyList = salaryMaintainParams.entrySet().stream().filter(Map.Entry::getValue)
                .map(entry -> entry.getKey().toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());

        // If no flag is selected, including when every returned flag is false, the answer is
        // false.
        if (CollectionUtils.isEmpty(selectKeyList)) {
            return false;
        }

        // 遇到该业务类型的salary_comp_标识返回true，遇到该业务类型的salary_nocomp_标识返回false
        String typeKey = type.name().toLowerCase(Locale.ROOT);
        for (String key : selectKeyList) {
            // Keys were lowercased, so the test ignores case; only the flags of the requested type
            // count, for example ONBRD with "salary_comp_onbrd" selected gives true, while a
            // selected "salary_comp_offer" is skipped.
            if (key.equals("salary_comp_" + typeKey)) {
                return true;
            }
            if (key.equals("salary_nocomp_" + typeKey)) {
                return false;
            }
        }

        // Selected keys of other types or without either prefix also give false.
        return false;

    }

    /**
     * 根据tempDy的数据构建关联的人员属性
     * [单据id+标准项id+行号] ==> [人员属性]
     *
     * @param tempDataArray
     * @return
     */
    public static Map<String, Map<String, Object>> collectParamMap(DynamicObject[] tempDataArray) {
        // Null or empty input gives an empty map, never null.
        if (tempDataArray == null || tempDataArray.length == 0) {
            return new LinkedHashMap<>(16);
        }
        // LinkedHashMap keeps keys in insertion order: records in array order, then rows by index.
        Map<String, Map<String, Object>> matchParam = new LinkedHashMap<>(16);
        // 分录的字段集合，用来遍历赋值
        MainEntityType type = EntityMetadataCache.getDataEntityType("hcdm_decadjtemp");
        // Field keys come once from the adjentry entity metadata, so every row copies every entry
        // field, whether or not it holds a value.
        Set<String> fields = ((EntityType) type.getAllEntities().get("adjentry")).getFields().keySet();

        //遍历临时表数据
        for (DynamicObject tempDy : tempDataArray) {
            //单据id（单据id+标准项id+行号  ==> [人员属性]）
            long billId = tempDy.getLong("bussinessid");
            // The flag belongs to the whole record and is copied onto each of its rows.
            boolean isUseFile = tempDy.getBoolean("isuseadjfile");
            DynamicObjectCollection entryDyColl = tempDy.getDynamicObjectCollection("adjentry");

            // Records without entry rows add no keys.
            if (entryDyColl == null || entryDyColl.isEmpty()) {
                continue;
            }
            int entryDyCollSize = entryDyColl.size();

            // The zero-based position is part of the key, so the write-back only finds a row if it
            // sits at the same position; for example bill 1001, item 5, first row gives
            // "1001#5#0".
            for (int index = 0; index < entryDyCollSize; index++) {
                DynamicObject entryDy = entryDyColl.get(index);

                //标准项id
                Long itemId = CommonHcdmBizHelper.tryGetIdFromDynamicObject(entryDy, "standarditem");
                //【单据id+标准项id+行号】 ==> [人员属性]
                String key = DecAdjTempHelper.genMatchKey(billId, itemId, index);

                //构建人员属性 一行人员信息 <K,V> 属性名 - 属性值
                Map<String, Object> rowMap = new HashMap<>(80);
                // Unless the entry type has a property with this name, fileDataToDynamicObject
                // skips it at its null-property check.
                rowMap.put("_isUseAdjFile", isUseFile);// 是否使用调薪档案绑定到行上
                DecAdjTempHelper.fillPersonAttrFromEntry(rowMap, entryDy, fields);
                // If two records share a bussinessid, rows with the same item and index build the
                // same key and the later row replaces the earlier.
                matchParam.put(key, rowMap);
            }
        }
        return matchParam;
    }


    /**
     * map的数据放入tempData
     *
     * @param tempDataArray
     * @param paramMap
     */
    public static void fileDataToDynamicObject(DynamicObject[] tempDataArray,
            Map<String, Map<String, Object>> paramMap) {

        // Unlike collectParamMap there is no null check, so a null array throws
        // NullPointerException.
        for (DynamicObject tempData : tempDataArray) {
            DynamicObjectCollection adjEntries = tempData.getDynamicObjectCollection("adjentry");
            if (adjEntries == null || adjEntries.isEmpty()) {
                continue;
            }
            // Properties are read from the first row's type and used for every row of this record.
            DataEntityPropertyCollection entryFields = ((DynamicObject) adjEntries.get(0)).getDynamicObjectType()
                    .getProperties();

            for (int index = 0; index < adjEntries.size(); index++) {
                DynamicObject adjEntry = (DynamicObject) adjEntries.get(index);
                //构建匹配的key
                String key = DecAdjTempHelper.genMatchKey(tempData, adjEntry, index);
                //取出该行对应的人员属性
                Map<String, Object> personAttrs = paramMap.get(key);
                // Rows with no map or an empty map are left unchanged.
                if (personAttrs == null || personAttrs.isEmpty()) {
                    continue;
                }
                //人员属性字段逐个赋值
                for (Map.Entry<String, Object> attr : personAttrs.entrySet()) {
                    String fieldKey = attr.getKey();
                    // 找到这个字段的属性
                    DynamicProperty property = (DynamicProperty) entryFields.get(fieldKey);
                    if (property == null) {
                        continue;
                    }
                    // 设置新的属性值
                    Object valObj = attr.getValue();
                    if (property instanceof BasedataProp) {
                        // id未变化则跳过
                        if (SWCObjectUtils.equals(CommonHcdmBizHelper.tryGetIdFromDynamicObject(adjEntry, fieldKey),
                                valObj)) {
                            continue;
                        }
                        String baseEntityId = ((BasedataProp) property).getBaseEntityId();

                        //基础资料普通
                        if (valObj instanceof String) {
                            // A non-numeric string throws NumberFormatException.
                            Long id = Long.valueOf((String) valObj);
                            // Both the object and the matching "_id" field are set; an id of 0
                            // yields a null object while the "_id" field still holds 0.
                            adjEntry.set(fieldKey, getDynamicObjectById(baseEntityId, id));
                            adjEntry.set(fieldKey + "_id", id);
                        } else if (valObj instanceof Long) {
                            adjEntry.set(fieldKey, getDynamicObjectById(baseEntityId, (Long) valObj));
                            adjEntry.set(fieldKey + "_id", valObj);
                        } else if (valObj instanceof Integer) {
                            // An Integer is widened to Long through its string form, for example 7
                            // becomes 7L.
                            Long id = Long.valueOf(String.valueOf(valObj));
                            adjEntry.set(fieldKey, getDynamicObjectById(baseEntityId, id));
                            adjEntry.set(fieldKey + "_id", id);
                        } else {
                            // Any other value, such as a DynamicObject or null, is assigned as it
                            // is.
                            adjEntry.set(fieldKey, valObj);
                        }
                    } else if (property instanceof MulBasedataProp) {
                        //基础资料多选
                        if (valObj == null) {
                            // A null value clears the multi-select field and skips the rest of
                            // this attribute.
                            adjEntry.set(fieldKey, null);
                            continue;
                        }
                        // The value must be a List; other types fail with ClassCastException here
                        // or when its elements are read as Long.
                        List<Long> mulBaseDataEditIds = (List<Long>) valObj;
                        String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
                        DynamicObjectCollection dyColl = adjEntry.getDynamicObjectCollection(fieldKey);
                        // A new collection is built and the existing one only supplies the row
                        // type, so old selections are dropped.
                        MulBasedataDynamicObjectCollection newDyColl = new MulBasedataDynamicObjectCollection();

                        DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
                        for (Long mulBaseDataEditId : mulBaseDataEditIds) {
                            DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
                            DynamicObject baseDataDy = getDynamicObjectById(baseEntityId, mulBaseDataEditId);

                            // Each selection row refers to its base data through fbasedataid and
                            // fbasedataid_id; a null or 0 id leaves fbasedataid null.
                            mulBasedataDy.set("fbasedataid", baseDataDy);
                            mulBasedataDy.set("fbasedataid_id", mulBaseDataEditId);
                            newDyColl.add(mulBasedataDy);

                        }
                        // The whole collection is replaced; an empty list leaves the field with no
                        // selections.
                        adjEntry.set(fieldKey, newDyColl);
                    } else if (property instanceof ComboProp) {
                        //下拉列表
                        adjEntry.set(fieldKey, valObj);
                    } else {
                        // Combo and all other property types take the raw value.
                        adjEntry.set(fieldKey, valObj);
                    }
                }
            }
        }
    }

    /**
     * 根据id获取基础资料动态对象
     *
     * @param entityName 实体
     * @param id         id
     * @return 动态对象 DynamicObject
     */
    public static DynamicObject getDynamicObjectById(String entityName, Long id) {
        // Metadata is looked up even when the id is null or 0.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);

        // Builds an object of the type that carries only the id, with no field values read here;
        // null or 0 gives null.
        return id == null || id == 0 ? null : new DynamicObject(type, id);
    }

    /**
     * Values come from CommonHcdmBizHelper.getFieldValue, one map entry per field key.
     */
    private static void fillPersonAttrFromEntry(Map<String, Object> rowMap, DynamicObject entryDy,
            Set<String> fields) {
        for (String field : fields) {
            rowMap.put(field, CommonHcdmBizHelper.getFieldValue(entryDy, field));
        }
    }


    /**
     * 根据单据和分录构建key
     *
     * @param tempDy
     * @param entryDy
     * @param index
     * @return
     */
    public static String genMatchKey(DynamicObject tempDy, DynamicObject entryDy, int index) {
        // The bill id is read from bussinessid, the same field collectParamMap uses, so keys built
        // on both sides agree.
        long billId = tempDy.getLong("bussinessid"); // 业务单据id
        Long itemId = CommonHcdmBizHelper.tryGetIdFromDynamicObject(entryDy, "standarditem"); // 标准项id
        return genMatchKey(billId, itemId, index);
    }

    /**
     * 根据单据id、标准项id和行号生成key
     *
     * @param billId 业务单据id
     * @param itemId 标准项id
     * @param index  行号
     * @return String
     */
    public static String genMatchKey(Long billId, Long itemId, int index) {
        // Null ids are written as "null", for example (1001, null, 2) gives "1001#null#2".
        return String.join("#",
                String.valueOf(billId),
                String.valueOf(itemId),
                String.valueOf(index));
    }

    /**
     * 获取部分提交的公共参数map
     *
     * @return map
     */
    public static Map<String, Object> getCommonParamMap() {
        // A new map is built on each call, so callers can change it without affecting others.
        Map<String, Object> commonParam = new HashMap<>(16);
        // 字段赋值策略 覆盖已有值
        commonParam.put("isCoverExistValue", true);
        // 标准表匹配属性字段 传空
        commonParam.put("stdTableMatchPropField", new HashMap<>(0));
        // 跳过标准表匹配属性字段
        commonParam.put("isSkipStdTableMatchPropField", true);
        // 用户已填写的字段
        commonParam.put("userFilledFields",
                Sets.newHashSet("employee", "assignment", "empposorgrel", "startdate"));

        return commonParam;
    }


}
