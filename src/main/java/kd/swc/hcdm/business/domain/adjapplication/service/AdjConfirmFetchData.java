/*
 * Builds field metadata maps for entity types and fetches the data rows for a set of adjustment
 * confirmation records. getPropertyClassMap walks each entity's fields and, through the recursive
 * doGetPropertyClassMap, fills three shared maps keyed by dotted field path: data type, display
 * name path and base data source entity. adjConfirmFetchData loads the confirmation records once,
 * then lets AdjConfirmFetchSourceService query and merge source rows for each matching fetch
 * configuration into one result map. getRowInfo turns a dotted field path into an alias and
 * display name, using findPropertity for names nested in base data or entry properties, and
 * returns null for rows the caller should skip.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmTemplateService;
import kd.swc.hcdm.common.enums.AdjVarCfgDataTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 调整确认单取数配置取数
 * 
 */

public class AdjConfirmFetchData {

    /**
     * Returns one map holding "codeMap", "nameMap" and "sourceMap", all filled by a single shared
     * walk over every entity type; a field whose path repeats across types keeps the value written
     * last. On an empty input all three inner maps stay empty.
     */
    public static Map<String, Map<String, String>> getPropertyClassMap(Map<String, EntityType> propertieCollection) {
        Map<String, Map<String, String>> dataMap = new HashMap<String, Map<String, String>>(2);
        // 属性和属性类型的对照
        Map<String, String> propertyClassMap = dataMap.computeIfAbsent("codeMap", codeMap -> new HashMap<>(16));
        // 属性和属性名称的对照
        Map<String, String> propertyNameMap = dataMap.computeIfAbsent("nameMap", nameMap -> new HashMap<>(16));
        // 基础资料和基础资料原始id的对照
        Map<String, String> sourceMap = dataMap.computeIfAbsent("sourceMap", nameMap -> new HashMap<>(16));
        for (Map.Entry<String, EntityType> entry : propertieCollection.entrySet()) {
            String key = entry.getKey();
            EntityType entityType = entry.getValue();
            Map<String, IDataEntityProperty> fields = ((EntityType)entityType).getFields();
            String prix;
            // Entry types prefix their fields with the map key and a dot; other types use bare
            // names. For example, field "amount" under entry key "entryentity" becomes
            // "entryentity.amount", while a header field "name" stays "name".
            if (entityType instanceof EntryType) {
                prix = key + ".";
            } else {
                prix = "";
            }
            // "id" is always typed as long, is written again on each pass, and gets no display
            // name entry.
            propertyClassMap.put("id", AdjVarCfgDataTypeEnum.LONG.getDataType());
            List<IDataEntityProperty> propertyList = fields.values().stream().collect(Collectors.toList());
            // The display name prefix starts empty, so top-level names stand alone and only nested
            // base data names gain a parent prefix.
            doGetPropertyClassMap(propertyClassMap, propertyNameMap, prix, propertyList, "", sourceMap);
        }
        return dataMap;
    }

    /**
     * Tests each property against a chain of type checks where the first match wins and `continue`
     * skips the rest; properties that match none are left out of every map. Keys are prix plus the
     * property name, and display names are namePrix plus the property's display name.
     */
    public static void doGetPropertyClassMap(Map<String, String> propertyClassMap, Map<String, String> propertyNameMap, String prix,
        List<IDataEntityProperty> properties, String namePrix, Map<String, String> sourceMap) {
        for (IDataEntityProperty property : properties) {
            if ((property instanceof TextProp) || (property instanceof PictureProp) || (property instanceof IconProp)
                || (property instanceof AdminDivisionProp)) {
                propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.STRING.getDataType());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                continue;
            }
            if (property instanceof ComboProp) {
                propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.ENUM.getDataType());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                continue;
            }
            if (property instanceof BooleanProp) {
                propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.CHECKBOX.getDataType());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                continue;
            }
            if(property instanceof DateTimeProp){
                propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.DATE.getDataType());
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                continue;
            }
            if(property instanceof BigIntProp){
                // Big integer fields get the literal "Long" rather than a value from
                // AdjVarCfgDataTypeEnum.
                propertyClassMap.put(prix + property.getName(), "Long");
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                continue;
            }
            // Amount is tested before decimal, so an amount property takes this branch even if it
            // would also pass the decimal check. Both the type and name maps are written here, and
            // a field named "boid" is typed as long instead of amount.
            if (property instanceof AmountProp) {
                if (SWCStringUtils.equals("boid", property.getName())) {
                    propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.LONG.getDataType());
                } else {
                    propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.AMOUNT.getDataType());
                }
                propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                continue;
            }
            // A decimal field named "boid" is typed as long; any other decimal is typed as
            // numeric.
            if (property instanceof DecimalProp) {
                if (SWCStringUtils.equals("boid", property.getName())) {
                    propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.LONG.getDataType());
                    propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                } else {
                    propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.NUMBERIC.getDataType());
                    propertyNameMap.put(prix + property.getName(), namePrix + property.getDisplayName());
                }
                continue;
            }
            // A base data field is itself typed as long with the name "id", and its referenced
            // entity is recorded under the path plus ".id". Its child properties are then walked
            // with both prefixes extended. For example, "org" with display name "Org" yields
            // codeMap "org" as long, sourceMap "org.id" as the base entity id, and child "name" as
            // "org.name" shown as "Org.Name".
            if (property instanceof BasedataProp) {
                DataEntityPropertyCollection childProperties = ((BasedataProp)property).getDynamicComplexPropertyType().getProperties();
                List<IDataEntityProperty> childPropertieList = childProperties.stream().collect(Collectors.toList());
                String baseEntityId = ((BasedataProp)property).getBaseEntityId();
                propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.LONG.getDataType());
                propertyNameMap.put(prix + property.getName(), "id");
                sourceMap.put(prix + property.getName() + ".id", baseEntityId);
                doGetPropertyClassMap(propertyClassMap, propertyNameMap, prix + property.getName() + ".", childPropertieList,
                    namePrix + property.getDisplayName() + ".", sourceMap);
                continue;
            }
            // Handled the same way as single base data, but the child properties come from
            // getComplexType.
            if (property instanceof MulBasedataProp) {
                DataEntityPropertyCollection childProperties = ((MulBasedataProp)property).getComplexType().getProperties();
                List<IDataEntityProperty> childPropertieList = childProperties.stream().collect(Collectors.toList());
                String baseEntityId = ((MulBasedataProp)property).getBaseEntityId();
                propertyClassMap.put(prix + property.getName(), AdjVarCfgDataTypeEnum.LONG.getDataType());
                propertyNameMap.put(prix + property.getName(), "id");
                sourceMap.put(prix + property.getName() + ".id", baseEntityId);
                doGetPropertyClassMap(propertyClassMap, propertyNameMap, prix + property.getName() + ".", childPropertieList,
                    namePrix + property.getDisplayName() + ".", sourceMap);
                continue;
            }
        }
    }

    /**
     * 查询获取调整确认单对应的取数数据
     * 
     * @param adjConfirmPersonIds
     *            调整确认单hcdm_decadjconfirm的id
     * @param adjVarCfgNumbers
     *            调整项方案配置编码
     * @return
     */
    public Map<Long, List<Map<String, String>>> adjConfirmFetchData(List<Long> adjConfirmPersonIds, Set<String> adjVarCfgNumbers) {
        // A null or empty id list or config number set returns an empty map without running any
        // query.
        if (adjConfirmPersonIds == null || adjConfirmPersonIds.size() == 0 || adjVarCfgNumbers == null || adjVarCfgNumbers.size() == 0) {
            return new HashMap<>(16);
        }
        // Entries are added only by assembleResult, so the result stays empty when no
        // configuration yields source rows.
        Map<Long, List<Map<String, String>>> adjConfirmFetchData = new HashMap<>(adjConfirmPersonIds.size());

        // 获取需要获取的取数配置信息
        AdjConfirmTemplateService adjConfirmTemplateService = new AdjConfirmTemplateService();
        DynamicObject[] decAdjFetchCfgs = adjConfirmTemplateService.queryDecAdjFetchCfgByAdjVarCfgNumbers(adjVarCfgNumbers);

        // 调整确认单信息
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_decadjconfirm");
        // All requested confirmation records are loaded once with every selectable property and
        // shared by every configuration below.
        DynamicObject[] decAdjConfirmDynamicObjects = serviceHelper.load(
            SWCEntityServiceHelper.getSelectProperties("hcdm_decadjconfirm"),
            new QFilter[] {new QFilter("id", "in", adjConfirmPersonIds)});
        // 遍历取数配置获取取数结果
        for (DynamicObject decAdjFetchCfg : decAdjFetchCfgs) {
            // A new source service is built for each configuration, so no state carries from one
            // configuration to the next except through the shared result map.
            AdjConfirmFetchSourceService adjConfirmFetchSourceService = new AdjConfirmFetchSourceService(decAdjFetchCfg, adjVarCfgNumbers);
            // 调整确认单对应的取数数据
            DynamicObject[] fetchSourceDynamicObjectCollection =
                adjConfirmFetchSourceService.queryFetchSourceDynamicObject(decAdjConfirmDynamicObjects);
            // Configurations that produce no source rows are skipped, so nothing is assembled for
            // them.
            if (fetchSourceDynamicObjectCollection.length == 0) {
                continue;
            }
            // 取数数据实体组装结果
            adjConfirmFetchSourceService.assembleResult(adjConfirmFetchData, fetchSourceDynamicObjectCollection,
                decAdjConfirmDynamicObjects);
        }
        return adjConfirmFetchData;
    }

    /**
     * 获取相应的展示内容
     * 
     * @param fullFieldName
     *            映射表的字段
     * @param queryId
     *            查询实体id
     * @param fieldList
     *            已经存在的映射字段
     * @param isFilterBaseData
     *            是否需要过滤
     * @return
     */
    public static Map<String, String> getRowInfo(String fullFieldName, String queryId, List<String> fieldList, boolean isFilterBaseData) {
        // fullFieldName以点号分隔实体、基础资料和字段
        String[] fieldName = fullFieldName.split("\\.");
        // With two or more segments, the first segment serves both as the alias compared against
        // the main entity and as the entity number used for the metadata lookup.
        String entityAlias = null;
        String entityNumber = null;
        String displayName = "";
        if (fieldName.length > 1) {
            entityAlias = fieldName[0];
            entityNumber = fieldName[0];
        }
        String fieldBaseData = "";
        String fieldValue;
        // split returns an empty array only when the path consists of dots alone, for example
        // "..."; the whole string is then used as the field value.
        if (fieldName.length == 0) {
            fieldValue = fullFieldName;
        } else if (fieldName.length == 3) {
            fieldBaseData = fieldName[fieldName.length - 2];
            // 字段名称
            fieldValue = fieldName[fieldName.length - 1];
        } else if (fieldName.length == 4) {
            fieldBaseData = fieldName[fieldName.length - 3];
            // 字段名称
            fieldValue = fieldName[fieldName.length - 2] + "." + fieldName[fieldName.length - 1];
        } else {
            // 字段名称
            fieldValue = fieldName[fieldName.length - 1];
            // 需要过滤时跳过id字段
            if (SWCStringUtils.equals(fieldValue, "id") && isFilterBaseData) {
                return null;
            }
        }
        // Any field value containing "billhead", in any letter case, is skipped.
        if (fieldValue.toLowerCase().contains("billhead")) {
            return null;
        }
        // 是否主实体字段
        boolean isMainEntityField = false;
        // 查询实体对应的主实体
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(queryId);
        // When queryId names a query entity, the main entity it is built on is used instead. The
        // cast through Object only allows the type check to compile.
        if ((Object)mainEntity instanceof QueryEntityType) {
            mainEntity = EntityMetadataCache.getDataEntityType(((QueryEntityType)(Object)mainEntity).getEntityName());
        }
        String mainEntityName = mainEntity.getName();
        String fieldAlias;
        // A path that starts with the main entity name drops that segment from its alias, so
        // "main.org.name" becomes "org.name"; otherwise the full path is the alias. fieldName[1]
        // exists here because entityAlias is set only when there are two or more segments.
        if (null != entityAlias && entityAlias.equals(mainEntityName)) {
            StringBuilder fieldValues = new StringBuilder(fieldName[1]);
            for (int cunt = 2; cunt < fieldName.length; cunt++) {
                fieldValues.append('.');
                fieldValues.append(fieldName[cunt]);
            }
            fieldAlias = String.valueOf(fieldValues);
            isMainEntityField = true;
        } else {
            fieldAlias = fullFieldName;
        }
        // 找到字段名
        if (!SWCStringUtils.isEmpty(entityNumber)) {
            IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            String entityName = dataEntityType.getDisplayName().toString();
            String baseName = "";
            boolean isBaseData = false;
            // Properties that do not match the base data segment are compared directly with the
            // field value, and the last direct match sets displayName. The first property that
            // does match the base data segment supplies the base name, resolves the nested name
            // through findPropertity and ends the loop. With an empty base data segment, only
            // direct matches apply.
            for (IDataEntityProperty dtProp : properties) {
                if (!dtProp.getName().equals(fieldBaseData)) {
                    if (dtProp.getName().equals(fieldValue)) {
                        if (dtProp instanceof BasedataProp) {
                            // 字段本身是基础资料
                            isBaseData = true;
                        }
                        if (dtProp.getDisplayName() != null) {
                            displayName = dtProp.getDisplayName().toString();
                        } else {
                            displayName = dtProp.getAlias();
                        }
                    }
                    continue;
                }
                if (dtProp.getDisplayName() != null) {
                    baseName = dtProp.getDisplayName().toString();
                } else {
                    baseName = dtProp.getAlias();
                }
                displayName = findPropertity(fieldValue, dtProp);
                break;
            }
            // When filtering, a field that is itself base data is skipped, just as a bare "id" is
            // above.
            if (isBaseData && isFilterBaseData) {
                return null;
            }
            if (!SWCStringUtils.isEmpty(baseName)) {
                displayName = baseName + "." + displayName;
            }
            // Fields outside the main entity are prefixed with their entity's display name. For
            // example, "other.org.name" becomes "Other.Org.Name", using the display names of that
            // entity, org and name.
            if (!isMainEntityField) {
                displayName = entityName + "." + displayName;
            }
        }
        // 过滤已经存在的表达式
        if (fieldList.contains(fieldAlias)) {
            return null;
        }
        Map<String, String> rowMap = new HashMap<>(2);
        rowMap.put("fieldAlias", fieldAlias);
        rowMap.put("displayName", displayName);
        return rowMap;
    }

    /**
     * Resolves the display name of fieldValue inside a base data or entry property and returns ""
     * for any other property type or when nothing matches. A single-segment value matches a direct
     * child. A two-segment value such as "dept.name" goes one base data level deeper and returns
     * "Dept.Name".
     */
    private static String findPropertity(String fieldValue, IDataEntityProperty dtProp) {
        String displayName = "";

        DataEntityPropertyCollection properties = null;
        if (dtProp instanceof BasedataProp) {
            BasedataProp bdProp2 = (BasedataProp)dtProp;
            // The complex type is cast to MainEntityType, so a base data property whose complex
            // type is not one would throw ClassCastException.
            MainEntityType bdType2 = (MainEntityType)bdProp2.getComplexType();
            properties = bdType2.getProperties();
        } else if (dtProp instanceof EntryProp) {
            EntryProp entryProp = (EntryProp)dtProp;
            IDataEntityType entryEntitytype = entryProp.getItemType();
            properties = entryEntitytype.getProperties();
        }
        if (properties != null) {
            String[] fieldValueArray = fieldValue.split("\\.");
            String baseDataProp = fieldValueArray[0];
            for (IDataEntityProperty baseProp : properties) {
                if (fieldValueArray.length > 1 && baseProp instanceof BasedataProp && baseProp.getName().equals(baseDataProp)) {
                    // 说明是二次基础资料的需要去查找相关信息
                    String baseDataPropVal = fieldValueArray[1];
                    BasedataProp bdProp2 = (BasedataProp)baseProp;
                    MainEntityType bdType2 = (MainEntityType)bdProp2.getComplexType();
                    // Reassigning properties here does not change the outer loop, whose iterator
                    // was taken from the original collection. If no child matches, scanning
                    // resumes with the remaining outer properties.
                    properties = bdType2.getProperties();
                    for (IDataEntityProperty endBaseProp : properties) {
                        if (endBaseProp.getName().equals(baseDataPropVal)) {
                            displayName = bdProp2.getDisplayName() == null ? bdProp2.getAlias() : bdProp2.getDisplayName().toString();
                            String propDisplayName =
                                endBaseProp.getDisplayName() == null ? endBaseProp.getAlias() : endBaseProp.getDisplayName().toString();
                            displayName = displayName + "." + propDisplayName;
                            return displayName;
                        }
                    }
                } else {
                    // Names are compared with the whole field value, so a dotted value whose base
                    // data prefix matched nothing is not found here either.
                    if (baseProp.getName().equals(fieldValue)) {
                        if (baseProp.getDisplayName() != null) {
                            displayName = baseProp.getDisplayName().toString();
                        } else {
                            displayName = baseProp.getAlias();
                        }
                        return displayName;
                    }
                }
            }
        }
        return displayName;
    }

}
