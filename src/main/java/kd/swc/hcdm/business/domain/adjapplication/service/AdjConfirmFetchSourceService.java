/*
 * Loads rows from a configured fetch-source entity and turns selected field values into display
 * strings keyed by adjustment variable number, for each adjustment confirm object. The constructor
 * reads the fetch configuration, keeps only fetch fields for the requested variable numbers, and
 * records which amount fields carry a currency field. queryFetchSourceDynamicObject builds filters
 * from the filter entries, fills in values from the confirm objects, and loads the source rows
 * with the configured sort. assembleResult then matches source rows to confirm objects on the
 * equality-style filter fields and formats each value by its configured data type.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.swc.hcdm.common.applybill.enums.DecAdjConditionValueTypeEnum;
import kd.swc.hcdm.common.enums.AdjVarCfgDataTypeEnum;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateSetSalApplyHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class AdjConfirmFetchSourceService {
    private static final Log LOGGER = LogFactory.getLog(AdjConfirmFetchSourceService.class);
    /**
     * Number of the entity that is queried; set from the configuration's fetchsource.number and
     * used for metadata, properties and loading.
     */
    private String fetchSourceEntity;
    /**
     * Properties of an empty object of the fetch-source entity; getData looks up combo properties
     * here for ENUM fields.
     */
    private DataEntityPropertyCollection propertySet;
    private DynamicObject decAdjFetchCfg;
    /**
     * Filter entry rows of the configuration; may be null, in which case parseQFilter falls back
     * to a match-all filter and no grouping fields exist.
     */
    private DynamicObjectCollection filterEntry;
    /**
     * Keys of the fields used in filters; they are always added to the select list so loaded rows
     * carry them for grouping.
     */
    private Set<String> filterEntryFields = new NullableConcurrentHashSet(16);
    /**
     * After construction this is the live key view of fetchField when fetchfieldentry exists;
     * otherwise it stays an empty set, which makes the public query return no rows.
     */
    private Set<String> selectFields = new NullableConcurrentHashSet(16);
    /**
     * Maps an amount field key to the key of its currency field on the fetch-source entity, filled
     * once by containsAmountFiled.
     */
    private Map<String, String> amountFiledMapCurrencyFieldKey = new NullableConcurrentHashMap(16, true);
    /**
     * Maps a fetch-source field key to the fetch field entry row that names its adjustment
     * variable and data type.
     */
    private Map<String, DynamicObject> fetchField = new NullableConcurrentHashMap(16, true);

    /**
     * adjVarCfgNumbers limits which fetch field entries are kept; an entry whose adjvarcfg.number
     * is not in it is never queried or written.
     */
    public AdjConfirmFetchSourceService(DynamicObject decAdjFetchCfg, Set<String> adjVarCfgNumbers) {
        this.decAdjFetchCfg = decAdjFetchCfg;
        this.fetchSourceEntity = decAdjFetchCfg.getString("fetchsource.number");
        this.filterEntry = decAdjFetchCfg.getDynamicObjectCollection("filterentry");
        if (this.filterEntry != null) {
            this.filterEntryFields = (Set)this.filterEntry.stream().map((dynamicObject) -> {
                return dynamicObject.getString("filterfield");
            }).collect(Collectors.toSet());
        }

        DynamicObjectCollection fetchFieldEntrys = decAdjFetchCfg.getDynamicObjectCollection("fetchfieldentry");
        if (fetchFieldEntrys != null) {
            Iterator<DynamicObject> fetchFieldIterator = fetchFieldEntrys.iterator();

            while(fetchFieldIterator.hasNext()) {
                DynamicObject fetchFieldEntry = fetchFieldIterator.next();
                // When two kept entries name the same fetchfield, the later entry replaces the
                // earlier one.
                if (adjVarCfgNumbers.contains(fetchFieldEntry.getString("adjvarcfg.number"))) {
                    this.fetchField.put(fetchFieldEntry.getString("fetchfield"), fetchFieldEntry);
                }
            }

            // Because this is a key view, selectFields reflects fetchField itself rather than a
            // separate copy of its keys.
            this.selectFields = this.fetchField.keySet();
        }

        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(this.fetchSourceEntity);
        // The empty object is only a way to reach the entity type's property collection; no data
        // is loaded here.
        this.propertySet = swcDataServiceHelper.generateEmptyDynamicObject().getDataEntityType().getProperties();
        // Must run after fetchSourceEntity is set, since it reads that entity's metadata.
        this.containsAmountFiled();
    }

    /**
     * True when no fetch fields were kept, meaning there is nothing to load.
     */
    private boolean isQueryFetchSource() {
        return this.selectFields.size() == 0;
    }

    public DynamicObject[] queryFetchSourceDynamicObject(DynamicObject[] decAdjConfirmDynamicObjects) {
        // With no selected fields the caller gets an empty array and no query is made.
        if (this.isQueryFetchSource()) {
            return new DynamicObject[0];
        } else {
            Map<String, List<QFilter>> qFilterMaps = this.parseQFilter(decAdjConfirmDynamicObjects);
            // Filters whose value type is the confirm type hold a field name until this step swaps
            // in the confirm objects' values, so it must run before the filters are flattened.
            this.replaceDecAdjConfirmQFilter(qFilterMaps, decAdjConfirmDynamicObjects);
            List<QFilter> qFilters = new ArrayList(10);
            qFilterMaps.forEach((key, value) -> {
                qFilters.addAll(value);
            });
            String sortSet = this.getSortFieldSet();
            String selectProperties = this.getSelectProperties();
            return this.queryFetchSourceDynamicObject(qFilters, sortSet, selectProperties);
        }
    }

    /**
     * Writes into adjConfirmFetchData, which maps a confirm object id to a list of maps from
     * variable number to formatted value; existing entries are extended, not replaced.
     */
    public void assembleResult(Map<Long, List<Map<String, String>>> adjConfirmFetchData, DynamicObject[] fetchSourceDynamicObjectCollection, DynamicObject[] decAdjConfirmDynamicObjects) {
        List<String> fetchSourceGroupFields = new ArrayList(10);
        List<String> decAdjConfirmGroupFields = new ArrayList(10);
        // Fills two parallel lists, so index i of the fetch-source list pairs with index i of the
        // confirm list.
        this.paramAndFetchSourceGroupFieldMap(fetchSourceGroupFields, decAdjConfirmGroupFields);
        Function<DynamicObject, List<Object>> fetchSourceCompositeKey = (person) -> {
            return this.compositeKey(person, fetchSourceGroupFields);
        };
        // Source rows are grouped by the values of their filter fields; the list keys compare
        // element by element, so rows match only when every grouping value is equal.
        Map<List<Object>, List<DynamicObject>> fetchSourceDynamicObjectGroupingMap = (Map)Arrays.stream(fetchSourceDynamicObjectCollection).collect(Collectors.groupingBy(fetchSourceCompositeKey, Collectors.toList()));
        // Collectors.toMap throws IllegalStateException when two confirm objects share an id.
        Map<Long, DynamicObject> decAdjConfirmDynamicObjectsGroupById = (Map)Arrays.stream(decAdjConfirmDynamicObjects).collect(Collectors.toMap((dynamicObject) -> {
            return dynamicObject.getLong("id");
        }, (dynamicObject) -> {
            return dynamicObject;
        }));
        Iterator<Entry<Long, DynamicObject>> entryIterator = decAdjConfirmDynamicObjectsGroupById.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Entry<Long, DynamicObject> entry = entryIterator.next();
            Long decAdjConfirmDynamicObjectId = entry.getKey();
            DynamicObject value = entry.getValue();
            List<Object> keys = this.compositeKey(value, decAdjConfirmGroupFields);
            // The confirm object's key is built from the compare-value fields in the same order,
            // so it can be looked up among the source groups.
            List<DynamicObject> fetchSourceDynamicObjects = fetchSourceDynamicObjectGroupingMap.get(keys);
            // A confirm object with no matching source rows gets no entry added or changed.
            if (fetchSourceDynamicObjects == null) {
                continue;
            }

            // A new list from getOrDefault is not in the map until the put at the end of the loop.
            List<Map<String, String>> fieldMapValues = adjConfirmFetchData.getOrDefault(decAdjConfirmDynamicObjectId, new ArrayList(10));
            // Pads the list with empty maps so there is one map per matching source row; for
            // example 3 matching rows and 1 existing map adds 2 empty maps.
            if (fieldMapValues.size() < fetchSourceDynamicObjects.size()) {
                int differentSize = fetchSourceDynamicObjects.size() - fieldMapValues.size();

                for(int index = 0; index < differentSize; ++index) {
                    fieldMapValues.add(new HashMap(10));
                }
            }

            // The i-th source row in its group always writes into the i-th map, so row order
            // within a group, set by the sort entries, decides which map gets which values.
            for(int index = 0; index < fetchSourceDynamicObjects.size(); ++index) {
                DynamicObject fetchSourceDynamicObject = fetchSourceDynamicObjects.get(index);
                Map<String, String> fieldMapValue = fieldMapValues.get(index);
                Iterator<Entry<String, DynamicObject>> fetchFieldIterator = this.fetchField.entrySet().iterator();

                while(fetchFieldIterator.hasNext()) {
                    Entry<String, DynamicObject> fetchFieldEntry = fetchFieldIterator.next();
                    String selectField = fetchFieldEntry.getKey();
                    DynamicObject fetchFieldDynamicObject = fetchFieldEntry.getValue();

                    Object propertyObj;
                    String data;
                    try {
                        // An exception here is reported with the entity and field named in a
                        // localized message and rethrown as KDBizException.
                        propertyObj = fetchSourceDynamicObject.get(selectField);
                        data = "";
                    } catch (Exception exception) {
                        String msg = ResManager.loadKDString("取数失败，取数实体%1$s中不存在%2$s字段。", "AdjConfirmFetchSourceService_2", "swc-hcdm-business", new Object[]{this.fetchSourceEntity, selectField});
                        LOGGER.error(msg);
                        throw new KDBizException(exception, new ErrorCode("", msg), new Object[0]);
                    }

                    try {
                        // Any failure while converting the value is logged with the field, data
                        // type and raw value, then rethrown as KDBizException.
                        data = this.getData(fetchSourceDynamicObject, propertyObj, selectField, fetchFieldDynamicObject);
                    } catch (Exception exception) {
                        String dataType = fetchFieldDynamicObject.getString("fetchfielddatatype");
                        String msg = ResManager.loadKDString("取数过程中数据类型转换失败，字段%1$s的数据类型为%2$s。", "AdjConfirmFetchSourceService_3", "swc-hcdm-business", new Object[]{selectField, dataType});
                        LOGGER.error("数据类型转换失败：字段：{}，数据类型：{}，字段值：{}", new Object[]{selectField, dataType, propertyObj});
                        throw new KDBizException(exception, new ErrorCode("", msg), new Object[0]);
                    }

                    // The value is stored under the adjustment variable number, not the source
                    // field key.
                    fieldMapValue.put(fetchFieldDynamicObject.getString("adjvarcfg.number"), data);
                }
            }

            adjConfirmFetchData.put(decAdjConfirmDynamicObjectId, fieldMapValues);
        }
    }

    /**
     * Only filter entries whose value type is the confirm type and whose condition is equal, in or
     * contains become grouping pairs: the filter field on the source side, the compare value field
     * on the confirm side.
     */
    public void paramAndFetchSourceGroupFieldMap(List<String> fetchSourceGroupFields, List<String> decAdjConfirmGroupFields) {
        List<String> groupConditions = Arrays.asList(RuleOperatorEnum.EQUAL.getValue(), RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.CONTAINS.getValue());
        if (this.filterEntry != null) {
            Iterator<DynamicObject> filterIterator = this.filterEntry.iterator();

            while(filterIterator.hasNext()) {
                DynamicObject filterObj = filterIterator.next();
                String valueType = filterObj.getString("valuetype");
                if (DecAdjConditionValueTypeEnum.TYPE_DECADJCONFIRM.getCode().equals(valueType)) {
                    String condition = filterObj.getString("condition");
                    if (groupConditions.contains(condition)) {
                        String filterField = filterObj.getString("filterfield");
                        fetchSourceGroupFields.add(filterField);
                        String compareValue = filterObj.getString("comparevalue");
                        decAdjConfirmGroupFields.add(compareValue);
                    }
                }
            }
        }

    }

    /**
     * Collects the object's value for each field in list order; null values stay in the list, so
     * two nulls still match.
     */
    private List<Object> compositeKey(DynamicObject dynamicObject, List<String> fields) {
        List<Object> compositeKeys = new ArrayList(fields.size());
        Iterator<String> fieldIterator = fields.iterator();

        while(fieldIterator.hasNext()) {
            String decAdjConfirmGroupField = fieldIterator.next();
            compositeKeys.add(dynamicObject.get(decAdjConfirmGroupField));
        }

        return compositeKeys;
    }

    private DynamicObject[] queryFetchSourceDynamicObject(List<QFilter> qFilters, String sortSet, String selectProperties) {
        try {
            LOGGER.info("queryFetchSourceDynamicObject fetchSource：{}，selectProperties：{}", this.fetchSourceEntity, selectProperties);
            SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(this.fetchSourceEntity);
            // The select string, filter array and sort string are passed to
            // SWCDataServiceHelper.load for this entity.
            DynamicObject[] fetchSourceDynamicObjectCollection = swcDataServiceHelper.load(selectProperties, (QFilter[])qFilters.toArray(new QFilter[0]), sortSet);
            return fetchSourceDynamicObjectCollection;
        } catch (Exception exception) {
            // Any failure is logged with its cause and replaced by a KDBizException with a fixed
            // message.
            LOGGER.error("adjConfirmFetchData query fetchSource entity exception ", exception);
            throw new KDBizException("query fetchSource entity exception");
        }
    }

    private String getSortFieldSet() {
        // Sort type "0" adds ascending and "1" adds descending; any other type adds nothing.
        // Entries (a, 0) and (b, 1) give "a asc,b desc".
        DynamicObjectCollection sortEntryDyns = this.decAdjFetchCfg.getDynamicObjectCollection("fetchsortentry");
        if (sortEntryDyns != null) {
            // keeps the configured order of the sort entries
            Set<String> sortSet = new LinkedHashSet(sortEntryDyns.size());
            sortEntryDyns.forEach((sortObj) -> {
                String sortfield = sortObj.getString("sortfield");
                String sorttype = sortObj.getString("sorttype");
                if (sorttype.equals("0")) {
                    sortSet.add(sortfield + " asc");
                }

                if (sorttype.equals("1")) {
                    sortSet.add(sortfield + " desc");
                }

            });
            String sortField = "";
            if (CollectionUtils.isNotEmpty(sortSet)) {
                sortField = Joiner.on(",").join(sortSet);
            }

            return sortField;
        } else {
            // No sort entries yield an empty sort string.
            return "";
        }
    }

    /**
     * Joins filter fields, selected fields and the currency field of each selected amount field
     * with commas; for a selected amount field salary whose currency field is currency, both keys
     * appear. A HashSet is used, so the order of the names is not fixed.
     */
    private String getSelectProperties() {
        Set<String> filterSelectFields = new HashSet(this.filterEntryFields);
        Iterator<Entry<String, String>> amountIterator = this.amountFiledMapCurrencyFieldKey.entrySet().iterator();

        while(amountIterator.hasNext()) {
            Entry<String, String> amountFiledMapCurrencyFieldKeyEntry = amountIterator.next();
            if (this.selectFields.contains(amountFiledMapCurrencyFieldKeyEntry.getKey())) {
                filterSelectFields.add(amountFiledMapCurrencyFieldKeyEntry.getValue());
            }
        }

        filterSelectFields.addAll(this.selectFields);
        return Joiner.on(",").join(filterSelectFields);
    }

    /**
     * Reads the entity's base metadata and indexes its items by key and by id, so an amount
     * field's currency field id can be resolved to that field's key.
     */
    private void containsAmountFiled() {
        EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readBaseMeta(MetadataDao.getIdByNumber(this.fetchSourceEntity, MetaCategory.Entity), MetaCategory.Entity);
        Map<String, EntityItem<?>> keyAndItemMap = new HashMap(entityMetadata.getItems().size());
        Map<String, EntityItem<?>> idAndItemMap = new HashMap(entityMetadata.getItems().size());
        List<EntityItem<?>> items = entityMetadata.getItems();
        items.forEach((item) -> {
            keyAndItemMap.put(item.getKey(), item);
            idAndItemMap.put(item.getId(), item);
        });
        Iterator<Entry<String, EntityItem<?>>> itemIterator = keyAndItemMap.entrySet().iterator();

        while(itemIterator.hasNext()) {
            Entry<String, EntityItem<?>> stringEntityItemEntry = itemIterator.next();
            if (stringEntityItemEntry.getValue() instanceof AmountField) {
                String amountKey = stringEntityItemEntry.getKey();
                EntityItem<?> item = idAndItemMap.get(((AmountField)stringEntityItemEntry.getValue()).getCurrencyFieldId());
                // An amount field whose currency field id matches no item gets no mapping, so its
                // values are later written with toString.
                if (item != null) {
                    String currencyFieldKey = item.getKey();
                    this.amountFiledMapCurrencyFieldKey.put(amountKey, currencyFieldKey);
                }
            }
        }

    }

    /**
     * Groups one QFilter per filter entry under its value type, using a parser from
     * FetchDataParseQFilterServiceFactory chosen by that type.
     */
    private Map<String, List<QFilter>> parseQFilter(DynamicObject[] decAdjConfirmDynamicObjects) {
        Map<String, List<QFilter>> qFilterMaps = new HashMap(16);
        if (this.filterEntry != null) {
            Iterator<DynamicObject> filterIterator = this.filterEntry.iterator();

            while(filterIterator.hasNext()) {
                DynamicObject filterObj = filterIterator.next();
                String valueType = filterObj.getString("valuetype");
                List<QFilter> qFilters = qFilterMaps.get(valueType);
                if (qFilters == null) {
                    qFilters = new ArrayList(this.filterEntry.size());
                }

                FetchDataParseQFilterService fetchDataParseQFilterService = FetchDataParseQFilterServiceFactory.getFetchDataParseQFilterService(valueType);
                QFilter qFilter = fetchDataParseQFilterService.parseQFilter(filterObj);
                qFilters.add(qFilter);
                qFilterMaps.put(valueType, qFilters);
                LOGGER.debug("AdjConfirmFetchData parseQFilter qFilter is:{}", JSONObject.toJSON(qFilter));
            }
        } else {
            // Without filter entries a single 1 = 1 filter is stored under the fixed type, which
            // matches every row.
            List<QFilter> qFilters = new ArrayList(10);
            qFilters.add(new QFilter("1", "=", "1"));
            qFilterMaps.put(DecAdjConditionValueTypeEnum.TYPE_FIXED.getCode(), qFilters);
        }

        return qFilterMaps;
    }

    // Replaces the field name held as filter value by the values of that field on the confirm objects.
    private void replaceDecAdjConfirmQFilter(Map<String, List<QFilter>> qFilterMaps, DynamicObject[] decAdjConfirmDynamicObjects) {
        // Only filters of the confirm value type are touched; other types keep the values their
        // parsers set.
        List<QFilter> decAdjConfirmQfilters = qFilterMaps.get(DecAdjConditionValueTypeEnum.TYPE_DECADJCONFIRM.getCode());
        if (decAdjConfirmQfilters != null) {
            Iterator<QFilter> qFilterIterator = decAdjConfirmQfilters.iterator();

            while(qFilterIterator.hasNext()) {
                QFilter qFilter = qFilterIterator.next();
                // The filter value is read as a field key on the confirm objects; with key
                // employee and three confirm objects, the new value is a list of their three
                // employee values.
                String value = (String)qFilter.getValue();
                List<Object> objects = new ArrayList(decAdjConfirmDynamicObjects.length);

                for(DynamicObject decAdjConfirmDynamicObject : decAdjConfirmDynamicObjects) {
                    objects.add(decAdjConfirmDynamicObject.get(value));
                }

                // The QFilter is changed in place, so the same objects held in qFilterMaps carry
                // the new list.
                qFilter.__setValue(objects);
            }
        }

    }

    /**
     * Returns an empty string when the value is null or the data type code is unknown; each known
     * type casts propertyObj, so a value of another class throws and the caller reports a
     * conversion failure.
     */
    private String getData(DynamicObject fetchSourceDynamicObject, Object propertyObj, String field, DynamicObject fetchFieldDynamicObject) {
        String value = "";
        if (propertyObj == null) {
            LOGGER.error("字段：{}，取数结果为null", field);
            return value;
        } else {
            String dataType = fetchFieldDynamicObject.getString("fetchfielddatatype");
            AdjVarCfgDataTypeEnum adjVarCfgDataTypeEnum = AdjVarCfgDataTypeEnum.getAdjVarCfgDataTypeEnum(dataType);
            if (adjVarCfgDataTypeEnum == null) {
                LOGGER.error("未知的字段数据类型，字段：{}，数据类型：{}", field, dataType);
                return value;
            } else {
                switch(adjVarCfgDataTypeEnum) {
                    case CHECKBOX:
                        // The value must be a Boolean; it becomes the localized yes or no text.
                        value = (Boolean)propertyObj ? ResManager.loadKDString("是", "AdjConfirmFetchSourceService_0", "swc-hcdm-business", new Object[0]) : ResManager.loadKDString("否", "AdjConfirmFetchSourceService_1", "swc-hcdm-business", new Object[0]);
                        break;
                    case DATE:
                        value = SWCDateTimeUtils.format((Date)propertyObj, "yyyy-MM-dd");
                        break;
                    case AMOUNT:
                        // Amount fields with a currency field are formatted with that currency;
                        // otherwise the raw decimal text is used.
                        String currencyField = this.amountFiledMapCurrencyFieldKey.get(field);
                        if (SWCStringUtils.isNotEmpty(currencyField)) {
                            DynamicObject currency = fetchSourceDynamicObject.getDynamicObject(currencyField);
                            value = this.formatAmountValue((BigDecimal)propertyObj, currency);
                        } else {
                            value = propertyObj.toString();
                        }
                        break;
                    case ENUM:
                        // The field's property is cast to ComboProp and the stored value is mapped
                        // to its item's display name; when the field has no property, the value
                        // stays empty.
                        ComboProp comboProp = (ComboProp)this.propertySet.get(field);
                        if (comboProp != null) {
                            value = comboProp.getItemByName(propertyObj.toString());
                        }
                        break;
                    case NUMBERIC:
                        value = propertyObj.toString();
                        break;
                    case STRING:
                        value = String.valueOf(propertyObj);
                        break;
                    case PERCENT:
                        BigDecimal propertyObjData = (BigDecimal)propertyObj;
                        BigDecimal multiplyResult;
                        if (propertyObjData.compareTo(BigDecimal.ZERO) != 0) {
                            multiplyResult = propertyObjData;
                        } else {
                            multiplyResult = propertyObjData.multiply(new BigDecimal(100));
                        }

                        // Rounds to two places with mode 5 (ROUND_HALF_DOWN) and appends a percent
                        // sign; a value of 12.345 reaches here unchanged and gives 12.34%.
                        BigDecimal bigDecimal = multiplyResult.setScale(2, 5);
                        value = bigDecimal.toString() + "%";
                    default:
                }

                return value;
            }
        }
    }

    /**
     * A null amount gives an empty string; without a currency the amount is rounded half down to a
     * whole number, so 1234.5 gives 1234.
     */
    private String formatAmountValue(BigDecimal amount, DynamicObject currencyObj) {
        if (null == amount) {
            return "";
        } else if (null == currencyObj) {
            return amount.setScale(0, 5).toString();
        } else {
            int amtprecision = currencyObj.getInt("amtprecision");
            String sign = currencyObj.getString("sign");
            // Rounds half down to the currency's amtprecision; with precision 2 and sign $,
            // 1234.565 becomes 1234.56 before formatting and gets $ prefixed.
            amount = amount.setScale(amtprecision, 5);
            return sign + CandidateSetSalApplyHelper.fmtMicrometer(amount.toString());
        }
    }
}
