/*
 * Static helpers that validate and prepare rows of the apply bill's entry, which is read here as
 * "applybillent" in import data. The exchange-rate check compares each row's stored rate with the
 * current rate-table rate and writes changed rates into a map the caller supplies. The must-input
 * check builds error messages and records each failing entry id in a bill-id to entry-id map, the
 * same shape that getValidatorEntryData later reads as its permission map. The import helpers read
 * fastjson rows, use getImportAttr to decide which attribute identifies a base-data value, and
 * load the matching base data grouped by that attribute. standardItemCheck relies on
 * queryScmItemMap building "structureId#itemId" keys, so both must keep the same key format.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.xml.rpc.holders.StringHolder;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.sdk.swc.hcdm.common.dto.standarditem.StandardItemExistParam;
import kd.sdk.swc.hcdm.common.dto.standarditem.StandardItemExistResult;
import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.salarystandard.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.domain.stdscm.StdScmEntryMatchHelper;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.exchangerate.ExchangeRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateManager;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Only static methods and one logger, so any state shared between calls lives in the maps and
 * collections that callers pass in.
 */
public class ApplyBillValidateHelper {

    /**
     * Receives info-level lines for each currency comparison and debug-level dumps of the
     * adjustment-file filters built in getAdjFileList.
     */
    private static final Log logger = LogFactory.getLog(ApplyBillValidateHelper.class);

    /**
     * 获取汇率变化的记录
     *
     * @param billEntity        单据数据
     * @param calExrateMap      计算汇率缓存对象，结构为 员工ID_标准核算项目ID -> 汇率
     * @param applyBillDetailColl 定调薪申请单明细对象集合
     * @return 涉及到汇率变化的记录明细数据行 集合
     */
    public static DynamicObjectCollection getExRateChangedRowFromDb(DynamicObject billEntity, Map<String, BigDecimal> calExrateMap,
                                                                    List<DynamicObject> applyBillDetailColl) {
        // A new manager is made on every call, so the rate cache below lasts only for this call.
        ExchangeRateManager rateManager = new ExchangeRateManager();
        // The date and the table id are bill-level values; when either is unset (null or 0) every
        // row with differing currencies is skipped further down, and the result is empty.
        Date rateDate = billEntity.getDate("exchangeratedate");
        long excTableId = billEntity.getLong("exctable.id");

        // Collects the same detail objects that were passed in, in input order, but only those
        // whose rate changed.
        DynamicObjectCollection result = new DynamicObjectCollection();

        // 汇率缓存，结构为：币别ID -> （币别ID -> 汇率）
        Table<Long, Long, ExchangeRateInfo> table = HashBasedTable.create();
        // 遍历定调薪明细表
        for (DynamicObject applyBillDetailObj : applyBillDetailColl) {
            // Per-row flag, reset for every detail object.
            boolean exRateChangedOfPerson = false;
            DynamicObject stdCurrencyObj = applyBillDetailObj.getDynamicObject("stdcurrency");
            // Rows without a standard currency cannot be converted and never reach the result.
            if (SWCObjectUtils.isEmpty(stdCurrencyObj)) {
                continue;
            }
            long stdCurrencyId = stdCurrencyObj.getLong("id");
            DynamicObject currencyObj = applyBillDetailObj.getDynamicObject("currency");
            // Expects "currency" to be set on every row that has a standard currency, because
            // getLong is called on it without a null check.
            long currencyId = currencyObj.getLong("id");

            // 如果汇总金额币别与核算币别一致，则直接跳过
            if (stdCurrencyId == currencyId) {
                continue;
            }

            // The rate stored on the row; if it is null the row is skipped after the lookup, so
            // only rows with a stored rate can be reported.
            BigDecimal exrateVal = applyBillDetailObj.getBigDecimal(DecAdjApprConstants.KEY_EXRATEVALUE);
            logger.info("currency is {}, preCurrency is {}, exrateVal is {}", currencyId, stdCurrencyId, exrateVal);

            // 未设置换币日期或汇率表时无法取汇率
            if (rateDate == null || excTableId == 0L) {
                continue;
            }

            // The cache is keyed by (source currency, target currency); on a miss the manager is
            // asked with both ids, the date in epoch milliseconds and the table id.
            ExchangeRateInfo exrateBd = table.get(currencyId, stdCurrencyId);
            if (exrateBd == null) {
                // 被换币别/换成币别/换币日期/汇率表
                exrateBd = rateManager.getExRate(new ExchangeRateKey(currencyId, stdCurrencyId, rateDate.getTime(), excTableId));
            }

            // A null rate from the manager is not cached, so a later row with the same currency
            // pair queries the manager again.
            if (exrateBd == null || exrateVal == null) {
                continue;
            }

            // 放入缓存，若后续还有被换币别和换成币别一致的情况，可以直接取用
            table.put(currencyId, stdCurrencyId, exrateBd);
            BigDecimal exchangeRate = exrateBd.getExchangeRate();
            logger.info("exrateVal is {}, quoteType is {}, exchangeRate is {}", exrateVal, exrateBd.getQuoteType(), exchangeRate);

            // 判断明细中的汇率与当前汇率的差异
            boolean diff = SalaryStdCalculateHelper.checkDifferOverCertainValue(exrateVal, exchangeRate);
            if (diff) {
                exRateChangedOfPerson = true;

                // 生成员工ID与核算项目级别：汇率的唯一表达
                String unionId = applyBillDetailObj.getString("employee.id") + "_" +
                        applyBillDetailObj.getString("standarditem.id");

                calExrateMap.put(unionId, exchangeRate);
            }

            // The flag is only set inside the diff branch, so a row is added exactly when its rate
            // was found to differ.
            if (exRateChangedOfPerson) {
                result.add(applyBillDetailObj);
            }
        }

        return result;
    }

    /**
     * Groups standard item ids by adjustment file id. Rows whose file id is 0 are dropped, and a
     * file whose rows carry only item id 0 still appears with an empty set. Example: rows (file
     * 10, item 5), (10, 0), (0, 7) give {10: [5]}. The map is sized to the row count and is a new
     * map owned by the caller.
     */
    public static Map<Long, Set<Long>> getFileItemMap(List<DynamicObject> applyBillDetailColl) {
        // 创建一个Map以存储fileId到itemId的映射
        Map<Long, Set<Long>> fileToItemMap = new HashMap<>(applyBillDetailColl.size());

        // 遍历applyBillDetailColl集合中的每个DynamicObject
        for (DynamicObject applyBillDetailObj : applyBillDetailColl) {
            // 从当前的applyBillDetailObj中获取fileId
            long fileId = applyBillDetailObj.getLong("adjfile.id");
            // 从当前的applyBillDetailObj中获取itemId
            long itemId = applyBillDetailObj.getLong("standarditem.id");

            // 如果fileId大于0
            if (fileId > 0L) {
                // 在fileToItemMap中查找当前的fileId，如果不存在则插入一个新的HashSet
                Set<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, value -> Sets.newHashSet());
                // 如果itemId大于0
                if (itemId > 0L) {
                    // 将itemId添加到当前fileId的集合中
                    itemIdList.add(itemId);
                }
            }
        }

        // 返回构建好的Map
        return fileToItemMap;
    }

    /**
     * 变动原因类型为 调整 时，调薪金额、变动比率字段为必填字段
     *
     * @param applyBillDetailColl 调薪通知单数据
     * @return 校验消息提示
     */
    public static List<String> validateEntryRowMustInputForPerson(ExtendedDataEntity dataEntity,
                                                                  List<DynamicObject> applyBillDetailColl,
                                                                  AdjAttributionTypeEnum attributionType,
                                                                  Map<Long, Set<Long>> applyBillEntryValidateMap) {
        // A null or empty list returns an immutable empty list, so callers must not add to the
        // result.
        if (applyBillDetailColl == null || applyBillDetailColl.size() == 0) {
            return Collections.emptyList();
        }
        // Capacity equals the row count, although each row can add up to two messages.
        List<String> errorMessageList = new ArrayList<>(applyBillDetailColl.size());
        // Placeholders are filled in order with the employee name, the employee number and the
        // column's display name.
        String errorTpl = ResManager.loadKDString("请填写定调薪明细信息中%1$s（%2$s）的“%3$s”字段。", "ApplyBillValidateHelper_0",
                "swc-hcdm-business", new Object[]{});
        // 这里只需要校验调薪比例和调薪金额字段必填
        List<String> specialMustInputColumnList = Lists.newArrayList("actualrange", "actualamount");
        for (DynamicObject applyBillDetailObj : applyBillDetailColl) {
            // Compares the reason's attribution type code with ADJATTRTYPE; rows of any other
            // type, or with no reason, produce no message.
            if (!AdjAttributionTypeEnum.ADJATTRTYPE.getCode().equals(applyBillDetailObj.getString("entsalaryadjrsn.attributiontype"))) {
                // 变动原因类型为 非调整
                continue;
            }
            for (String columnKey : specialMustInputColumnList) {
                // Each missing column gives its own message, so a row missing both gets two
                // messages but is recorded only once in the entry-id set.
                buildMustInputMessage(dataEntity, errorMessageList, columnKey, applyBillDetailObj, errorTpl, applyBillEntryValidateMap);
            }
        }

        return errorMessageList;
    }

    private static void buildMustInputMessage(ExtendedDataEntity dataEntity,
                                              List<String> errorMessageList,
                                              String columnKey,
                                              DynamicObject applyBillDetailObj,
                                              String msgTpl,
                                              Map<Long, Set<Long>> applyBillEntryValidateMap) {
        // Name and number are read only for the message text; they can be null, and format then
        // prints "null".
        String personName = applyBillDetailObj.getString("employee.name");
        String personNumber = applyBillDetailObj.getString("employee.empnumber");
        DataEntityPropertyCollection itemProps = applyBillDetailObj.getDataEntityType().getProperties();
        // The column must exist on the row's entity type; getDisplayName is called on it without a
        // null check.
        IDataEntityProperty checkProp = itemProps.get(columnKey);
        // The display name is taken in the current locale, so the message shows the column as the
        // user sees it.
        String columnName = checkProp.getDisplayName().getLocaleValue();
        Object value = applyBillDetailObj.get(columnKey);

        // commons-lang isEmpty treats null as empty, while a BigDecimal zero is not empty, so an
        // explicit 0 counts as filled in.
        if (ObjectUtils.isEmpty(value)) {
            if (SWCStringUtils.equals(columnKey, "actualrange")) {
                // 调薪比例需要判断调薪前工资金额是否为0
                Object presalary = applyBillDetailObj.get("preamount");
                // compareTo is used instead of equals so that 0.00 and 0 both count as zero; the
                // cast expects preamount to be a BigDecimal.
                if (ObjectUtils.isEmpty(presalary) || ((BigDecimal) presalary).compareTo(BigDecimal.ZERO) == 0) {
                    // 调薪前工资金额为0，可以不填调薪比例
                    return;
                }
            }
            // Locale.ROOT keeps the formatting independent of the server locale.
            errorMessageList.add(String.format(Locale.ROOT, msgTpl, personName, personNumber, columnName));
            // Every message is matched by an entry id added to the validation map, so the caller
            // can later limit messages to permitted entries.
            setApplyBillEntryValidateMap(dataEntity, applyBillDetailObj, applyBillEntryValidateMap);
        }
    }

    /**
     * 设置校验涉及到的定调薪通知单分录，后续做表单权限过滤
     *
     * @param dataEntity                 校验涉及到的定调薪通知单
     * @param applyBillDetailObj         校验涉及到的定调薪通知单分录
     * @param applyBillEntryValidateMap 定调薪通知单分录校验涉及到的字典
     */
    public static void setApplyBillEntryValidateMap(ExtendedDataEntity dataEntity, DynamicObject applyBillDetailObj,
                                                    Map<Long, Set<Long>> applyBillEntryValidateMap) {
        // A null map means the caller does not track entries; the message has already been added
        // either way.
        if (applyBillEntryValidateMap == null) {
            return;
        }

        DynamicObject applyBillObj = dataEntity.getDataEntity();
        Long applyBillId = applyBillObj.getLong("id");

        Long entryId = applyBillDetailObj.getLong("id");

        // A new set is created only when the bill has none yet; the put below stores it, and for
        // an existing set it simply puts back the same object.
        Set<Long> entryIdSet = applyBillEntryValidateMap.get(applyBillId);
        if (entryIdSet == null) {
            entryIdSet = new HashSet<>(16);
        }
        entryIdSet.add(entryId);
        applyBillEntryValidateMap.put(applyBillId, entryIdSet);
    }


    /**
     * 获取具备权限的分录列表数据
     *
     * @param applyBillEntryColl    定调薪通知单数据
     * @param applyBillEntryPermMap 定调薪通知单ID -> 已授权的分录ID集合
     * @return 筛选后的校验的分录列表数据
     */
    public static List<DynamicObject> getValidatorEntryData(DynamicObjectCollection applyBillEntryColl,
                                                            Map<Long, Set<Long>> applyBillEntryPermMap,
                                                            DynamicObject dataEntity,
                                                            OperateOption option) {
        // Three routes lead into the result: from a workflow page every entry is kept; an unsaved
        // entry (id 0) is kept when its "isinpermscope" flag is set; a saved entry is kept only
        // when its id is in the permission set for this bill. The permission map itself must not
        // be null.
        List<DynamicObject> entryObjList = new ArrayList<>(10);

        long applyBillId = dataEntity.getLong("id");
        // A missing set for this bill means no saved entry passes, while unsaved entries still go
        // by their flag.
        Set<Long> entryPermSet = applyBillEntryPermMap.get(applyBillId);
        boolean fromWfPage = CommonHcdmBizHelper.isFromWfPage(option);
        for (DynamicObject entryObj : applyBillEntryColl) {
            if (fromWfPage) {
                entryObjList.add(entryObj);
                continue;
            }

            long entryId = entryObj.getLong("id");
            // Id 0 marks an entry that has no stored id yet, so it cannot appear in the permission
            // map.
            if (entryId == 0L) {
                boolean isInPermScope = entryObj.getBoolean("isinpermscope");
                if (isInPermScope) {
                    entryObjList.add(entryObj);
                }
            } else {
                if (entryPermSet != null && entryPermSet.contains(entryId)) {
                    entryObjList.add(entryObj);
                }
            }
        }

        return entryObjList;
    }

    /**
     * 根据实体和实体明细，获取字段名字list
     */
    private static Set<String> getEntityFieldKeyList(String docEntityKey, String entryName) {
        // Looks for the top-level entry property with the given name and collects the property
        // names of its rows; other entries are ignored.
        Set<String> resultList = new HashSet<>(16);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(docEntityKey);
        DataEntityPropertyCollection properties = mainType.getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof EntryProp) {
                String propertyName = property.getName();
                if (entryName.equals(propertyName)) {
                    DataEntityPropertyCollection entryProperties =
                            ((EntryProp) property)._collectionItemPropertyType.getProperties();
                    for (IDataEntityProperty entryProperty : entryProperties) {
                        String entryPropertyName = entryProperty.getName();
                        // cut the name off at "_id"
                        if (entryPropertyName.contains("_id")) {
                            resultList.add(entryPropertyName.substring(0,
                                    entryPropertyName.indexOf("_id")));
                        } else {
                            resultList.add(entryPropertyName);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 对有权限的基础资料字段加载基础资料对象
     *
     * @param dataList             目标实体数据列表
     * @param baseDataMap          结构为： key1 字段key字符串, key2 字符串,primary 值为目标基础资料对象集合
     * @param applyBillEntryProp 定调薪通知单数据实体明细字段类型集合
     * @return 字段key字符串 -> 基础资料中对应字段对应值为key的目标对象集合 的字典
     */
    public static Map<String, Map<String, List<DynamicObject>>> loadBaseDataWithPermission(
            List<EntryImptBillData> dataList, Map<String, Map<String, List<DynamicObject>>> baseDataMap,
            DataEntityPropertyCollection applyBillEntryProp) {

        // The key set comes from the apply bill's entry metadata; each key is then looked up in
        // applyBillEntryProp, and keys missing there or not of a base-data type are skipped.
        Set<String> propKeySet = getEntityFieldKeyList("hcdm_applybill", "applybillent");
        // 用于保存对应实体字段导入的是否为编码加名称
        Map<String, Boolean> propImptAttrMap = new HashMap<>(propKeySet.size());

        for (String propKey : propKeySet) {
            Object property = applyBillEntryProp.get(propKey);
            if (!(property instanceof BasedataProp)) {
                continue;
            }
            String baseEntityId = "";
            // A holder object is used because the grouping lambda near the end reads
            // displayProp.value, and a lambda can only capture a variable that is never
            // reassigned.
            StringHolder displayProp = new StringHolder();
            Set<String> values = new HashSet<>();
            Set<String> numberValues = new HashSet<>();
            Set<String> nameValues = new HashSet<>();
            Set<String> refProperties = new HashSet<>();
            boolean isMulBaseData = property instanceof MulBasedataProp;
            if (!isMulBaseData) {
                BasedataProp basedataProp = (BasedataProp) property;
                baseEntityId = basedataProp.getBaseEntityId();
                // 获取下拉基础资料名称引用字段名
                basedataProp.getEditSearchProp();
                // Every property name of the referenced type is kept and later joined into the
                // select list after "id".
                DataEntityPropertyCollection properties =
                        basedataProp.getDynamicComplexPropertyType().getProperties();
                for (IDataEntityProperty dataEntityProperty : properties) {
                    refProperties.add(dataEntityProperty.getName());
                }
                // 定调薪申请单的调薪文件字段在这里增加2个ref字段：status、filestatus。用于判断调薪文件状态！
                if (SWCStringUtils.equals(propKey, "adjfile")) {
                    refProperties.add("status");
                    refProperties.add("filestatus");
                }

                for (EntryImptBillData importData : dataList) {
                    // For single-select fields getImportAttr maps "number_name" and an empty
                    // attribute to "number", and "employee" to "empnumber", so isNumberAndName is
                    // false on this path and values are collected by one attribute.
                    String imptAttr = getImportAttr(importData, propKey, isMulBaseData);
                    if (SWCStringUtils.isEmpty(imptAttr)) {
                        // 如果导入的时候，该属性字段没有填写值，则后面跳过不加载
                        continue;
                    }
                    boolean isNumberAndName = SWCStringUtils.equals(imptAttr, "number_name");
                    propImptAttrMap.put(propKey, isNumberAndName);
                    displayProp.value = imptAttr;
                    // Rows that carry an attribute but no field object are skipped; the attribute
                    // they set has already been recorded above.
                    if (importData.getData().getJSONObject("applybillent").getJSONObject(propKey) == null) {
                        continue;
                    }
                    if (isNumberAndName) {
                        String numberVal = importData.getData().getJSONObject("applybillent").getJSONObject(propKey).getString("number");
                        numberValues.add(numberVal);
                        String nameVal = importData.getData().getJSONObject("applybillent").getJSONObject(propKey).getString("name");
                        nameValues.add(nameVal);
                    } else {
                        // Reads the field by the attribute name, for example the "number" key when
                        // the attribute is "number".
                        String propVal = importData.getData().getJSONObject("applybillent").getJSONObject(propKey).getString(displayProp.value);
                        if (SWCStringUtils.isNotEmpty(propVal)) {
                            values.add(propVal);
                        }
                    }
                }

            } else {
                MulBasedataProp basedataProp = (MulBasedataProp) property;
                for (EntryImptBillData importData : dataList) {
                    // Multi-select fields take their attribute from the last element of the array,
                    // as getImportAttr explains.
                    String imptAttr = getImportAttr(importData, propKey, isMulBaseData);
                    if (SWCStringUtils.isEmpty(imptAttr)) {
                        // 如果导入的时候，该属性字段没有填写值，则后面跳过不加载
                        continue;
                    }
                    boolean isNumberAndName = SWCStringUtils.equals(imptAttr, "number_name");
                    propImptAttrMap.put(propKey, isNumberAndName);
                    displayProp.value = imptAttr;
                    if (importData.getData().getJSONObject("applybillent").get(propKey) == null) {
                        continue;
                    }
                    if (isNumberAndName) {
                        JSONArray dataArr = importData.getData().getJSONObject("applybillent").getJSONArray(propKey);
                        for (int index = 0; index < dataArr.size(); index++) {
                            JSONObject dataObj = dataArr.getJSONObject(index);
                            numberValues.add(dataObj.getString("number"));
                            nameValues.add(dataObj.getString("name"));
                        }
                    } else {
                        // In single-attribute mode each element may hold several comma-separated
                        // values, e.g. "A,B" adds both "A" and "B".
                        JSONArray dataArray = importData.getData().getJSONObject("applybillent").getJSONArray(propKey);
                        for (int index = 0; index < dataArray.size(); index++) {
                            String propVal = dataArray.getJSONObject(index).getString(displayProp.value);
                            if (SWCStringUtils.isNotEmpty(propVal)) {
                                values.addAll(Arrays.asList(propVal.split(",")));
                            }
                        }
                    }
                }
                baseEntityId = basedataProp.getBaseEntityId();
            }

            // Nothing is queried, and no baseDataMap entry is added, when there is no base entity
            // id, no attribute, or no collected value.
            if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(displayProp.value) ||
                    (values.isEmpty() && numberValues.isEmpty() && nameValues.isEmpty())) {
                continue;
            }

            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            // This filter is used only when the attribute is not number plus name; the
            // number-plus-name query replaces it with its own filter below.
            QFilter valueFilter = new QFilter(displayProp.value, "in", values);
            QFilter[] allFilter = {valueFilter};
            // The current-version condition is added only for entities that have that property.
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("iscurrentversion", "=", "1"));
            }
            // 查询薪酬项目时添加业务过滤条件
            if (baseEntityId.equals("hsbs_standarditem")) {
                allFilter = ArrayUtils.addAll(allFilter, CommonHcdmBizHelper.getSalaryItemBizFilter());
            } else if (baseEntityId.equals("frequency")) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("enable", "=", "1"));
            }
            // Frequency has a fixed select list instead of the one built from refProperties.
            String frequencyQueryStr = "id,name,number,type,coefficient,areatype,country,country.id";
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            String refProperty = SWCListUtils.join(refProperties, ",");
            DynamicObject[] objects = null;
            // Null means no import row supplied a value for this key, so it is not looked up.
            if (propImptAttrMap.get(propKey) == null) {
                continue;
            } else if (!propImptAttrMap.get(propKey)) {
                // 如果导入的不是编码加名称
                if (SWCStringUtils.equals(propKey, "frequency")) {
                    objects = serviceHelper.load(frequencyQueryStr, allFilter, "id asc");
                } else {
                    objects = serviceHelper.load("id," + refProperty, allFilter, "id asc");
                }
            } else {
                // Numbers and names are matched as two independent sets, so number A together with
                // name B matches any record whose number is in the numbers and whose name is in
                // the names, not only the pairs that were imported.
                QFilter numAndNameFilter = new QFilter("number", "in", numberValues);
                numAndNameFilter.and("name", "in", nameValues);
                allFilter[0] = numAndNameFilter;
                if (SWCStringUtils.equals(propKey, "frequency")) {
                    objects = serviceHelper.load(frequencyQueryStr, allFilter, "id asc");
                } else {
                    objects = serviceHelper.load("id," + refProperty, allFilter, "id asc");
                }
            }

            if (ArrayUtils.isNotEmpty(objects)) {
                // Objects are grouped by number in number-plus-name mode and by the import
                // attribute otherwise; e.g. with attribute "name", two records named "X" end up in
                // one list under "X".
                if (propImptAttrMap.get(propKey)) {
                    Map<String, List<DynamicObject>> groupObjs = Arrays.stream(objects)
                            .collect(Collectors.groupingBy(obj -> obj.getString("number")));
                    // putIfAbsent keeps any entry the caller already placed under this key.
                    baseDataMap.putIfAbsent(propKey, groupObjs);
                } else {
                    Map<String, List<DynamicObject>> groupObjs = Arrays.stream(objects)
                            .collect(Collectors.groupingBy(obj -> obj.getString(displayProp.value)));
                    baseDataMap.putIfAbsent(propKey, groupObjs);
                }
            } else {
                // An empty map records that the key was looked up and nothing matched.
                baseDataMap.putIfAbsent(propKey, Maps.newHashMap());
            }
        }

        return baseDataMap;
    }

    /**
     * imptAttr is the employee field used in the filter, e.g. "empnumber"; only current-version
     * employees are returned, with a fixed select list.
     */
    public static DynamicObjectCollection getEmployeeByEmpnumber(String imptAttr, Set<String> employeeNumbers) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_employee");
        QFilter filter = new QFilter(imptAttr, "in", employeeNumbers);
        filter.and("iscurrentversion", "=", true);
        DynamicObjectCollection dynamicObjects = helper.queryOriginalCollection("id,empnumber,name,iscurrentversion,datastatus", new QFilter[]{filter});
        return dynamicObjects;
    }


    /**
     * Starts from an empty array, adds the current-version and employee-id condition, then appends
     * the permission filters when there are any; load receives them all together.
     */
    public static DynamicObject[] getAdjFileList(Set<Long> employeeIds, QFilter[] adjFilePermFilter) {
        QFilter[] allFilter = new QFilter[0];

        SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter qFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        qFilter.and("employee.id", "in", employeeIds);
        logger.debug("import adjFileNumber qFilter:{}", JSON.toJSONString(qFilter));
        allFilter = ArrayUtils.addAll(allFilter, qFilter);
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)) {
            logger.debug("import adjFileNumber permissionFilter:{}", JSON.toJSONString(adjFilePermFilter));
            allFilter = ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }

        logger.debug("import adjFileNumber allFilter:{}", JSON.toJSONString(allFilter));
        // Selects the file's own state fields together with employee, position, structure, stdscm
        // and country fields for later row filling.
        String queryStr = "id,name,employee,employee.empnumber,employee.id,employee.name,status," +
                "filestatus,iscurrentversion,datastatus,number,empposorgrel,empposorgrel.company," +
                "empposorgrel.adminorg,boid,bsled,org,salarystructure,salarystructure.id,stdscm,stdscm.id," +
                "stdscm.name,stdscm.sourcevid,country,country.id,empgroup,manageadminorg,sourcevid";
        return adjFileService.load(queryStr, allFilter);
    }

    /**
     * Joins the values with "&", e.g. ("a", "b") gives "a&b"; no arguments give "", and a null
     * value is added as the text "null".
     */
    public static String combineStrings(String... fields) {
        StringJoiner sj = new StringJoiner("&");
        for (String field : fields) {
            sj.add(field);
        }
        return sj.toString();
    }

    /**
     * 查询标准薪酬方案项目匹配
     *
     * @param stdScmIds           标准薪酬方案ID集合
     * @param appScope            适用范围
     * @param stdScmIdToNameMap   标准薪酬方案ID和薪酬方案名称的Map，用于后续生成错误提示使用
     * @return Map<标准薪酬方案ID ，标准薪酬方案项目匹配列表>
     */
    public static Map<Long, Set<String>> queryScmItemMap(Set<Long> stdScmIds, String appScope, Map<Long, String> stdScmIdToNameMap) {
        // A null or empty id set, or an empty appScope, returns an immutable empty map.
        if (CollectionUtils.isEmpty(stdScmIds) || SWCStringUtils.isEmpty(appScope)) {
            return Collections.emptyMap();
        }

        String selProp = "id,name,entryentity.salstructurent.id,entryentity.standarditem.id,entryentity.salarystandard.id,entryentity.salarystandard.sourcevid,entryentity.matchstrategyid.id,entryentity.excesscontrol,entryentity.appscope,entryentity.matchtype";
        // The select list reads flat "entryentity." keys, so several objects may share one scheme
        // id; the loop merges them into one set per id.
        DynamicObject[] dynamicObjects = StdScmEntryMatchHelper.queryStdScmByIdAndAppScope(new ArrayList<>(stdScmIds), appScope, selProp);
        Map<Long, Set<String>> stdScmToStructAndItemMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long stdScmId = dynamicObject.getLong("id");
            // The name map is optional; when given, it is filled for every returned object, and
            // the last name read wins.
            if (stdScmIdToNameMap != null) {
                stdScmIdToNameMap.put(stdScmId, dynamicObject.getString("name"));
            }
            Set<String> structAndItemSet = stdScmToStructAndItemMap.get(stdScmId);
            if (structAndItemSet == null) {
                structAndItemSet = new HashSet<>(16);
            }
            // The key is "structureId#itemId", e.g. "300#400"; standardItemCheck builds its lookup
            // string in exactly this form.
            structAndItemSet.add(String.join("#",
                    dynamicObject.getString("entryentity.salstructurent.id"),
                    dynamicObject.getString("entryentity.standarditem.id")));
            stdScmToStructAndItemMap.put(stdScmId, structAndItemSet);
        }

        return stdScmToStructAndItemMap;


    }

    /**
     * Returns "" when the field is absent. Multi-select fields return the last element's
     * "$imptattr" as it stands. Single-select fields return "empnumber" for "employee", and
     * "number" when the attribute is "number_name" or empty; otherwise the attribute is returned
     * unchanged.
     */
    public static String getImportAttr(EntryImptBillData billData, String importKey, boolean isMulBaseData) {
        if (billData.getData().getJSONObject("applybillent").get(importKey) == null) {
            return "";
        }
        if (isMulBaseData) {
            // 这里考虑多选基础资料属性的特殊性：多选的对象的$imptattr字段只显示最后一个，这里使用多选结构的最后一个值来做选择
            JSONArray mulBaseDataArr = billData.getData().getJSONObject("applybillent").getJSONArray(importKey);
            JSONObject baseDataObj = mulBaseDataArr.getJSONObject(mulBaseDataArr.size() - 1);
            return baseDataObj.getString("$imptattr");
        } else {
            // 获取导入的是不是number和name
            JSONObject baseDataObj = billData.getData().getJSONObject("applybillent").getJSONObject(importKey);
            if (SWCStringUtils.equals(importKey, "employee")) {
                return "empnumber";
            }
            String imptAttr = baseDataObj.getString("$imptattr");
            if (SWCStringUtils.equals(imptAttr, "number_name")
                    || SWCStringUtils.isEmpty(imptAttr)) {
                return "number";
            }
            return imptAttr;
        }

    }


    /**
     * 获取导入的基础资料按导入属性（number/name/number_name/empnumber）取得的值
     *
     * @param billData       导入数据
     * @param importKey      导入字段名称
     * @param isMulBaseData  是否多选基础资料
     * @return 导入的基础资料对应属性的值，无法识别时返回空字符串
     */
    public static String getBaseDataImptAttrStr(EntryImptBillData billData, String importKey, boolean isMulBaseData) {
        // Reads the field as one JSON object; an absent or empty object returns "" before the
        // import attribute is resolved.
        JSONObject baseDataObj = billData.getData().getJSONObject("applybillent").getJSONObject(importKey);

        if (baseDataObj == null || baseDataObj.size() == 0) {
            return "";
        }
        String importAttr = getImportAttr(billData, importKey, isMulBaseData);
        // 编码或者名称，直接取对应值
        if (SWCStringUtils.equals("number", importAttr)
                || SWCStringUtils.equals("name", importAttr)) {
            return baseDataObj.getString(importAttr);
        }
        // 编码+名称
        else if (SWCStringUtils.equals("number_name", importAttr)) {
            return baseDataObj.getString("number");
        }
        // 员工编码
        else if (SWCStringUtils.equals("empnumber", importAttr)) {
            return baseDataObj.getString("empnumber");
        } else {
            return "";
        }
    }

    /**
     * Returns only id and name for the given ids; the entity is whatever the helper was built for.
     */
    public static DynamicObjectCollection getBaseDataInfo(SWCDataServiceHelper helper, Set<Long> ids) {
        QFilter filter = new QFilter("id", "in", ids);
        return helper.queryOriginalCollection("id,name", new QFilter[]{filter});
    }

    /**
     * 校验标准核算项目是否存在于调薪档案的标准薪酬方案中
     */
    public static List<StandardItemExistResult> standardItemCheck(List<StandardItemExistParam> params, String appScope) {
        // Version ids are de-duplicated before the query; results are matched back to params
        // through the maps below.
        List<Long> adjFileVIds = params.stream().map(StandardItemExistParam::getAdjFileVId).distinct().collect(Collectors.toList());
        SWCDataServiceHelper adjFileHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObjectCollection adjFileColl = adjFileHelper.queryOriginalCollection("id,salarystructure,stdscm", new QFilter[]{new QFilter("id", "in", adjFileVIds)});
        // Returns null, not an empty list, when none of the files is found, so callers must check
        // for null.
        if (adjFileColl == null || adjFileColl.size() == 0) {
            return null;
        }
        // 查询所有的标准薪酬方案，保存 检查标准核算项目是否存在于标准薪酬方案中 对象
        Set<Long> stdScmIds = new HashSet<>(adjFileColl.size());
        Map<Long, Long> adjFileVIdToStructIdMap = new HashMap<>(adjFileColl.size());
        Map<Long, Long> adjFileVIdToStdScmIdMap = new HashMap<>(adjFileColl.size());
        for (DynamicObject adjFileObj : adjFileColl) {
            Long salaryStructureId = adjFileObj.getLong("salarystructure");
            Long stdScmId = adjFileObj.getLong("stdscm");
            stdScmIds.add(stdScmId);
            Long adjFileVId = adjFileObj.getLong("id");
            adjFileVIdToStructIdMap.put(adjFileVId, salaryStructureId);
            adjFileVIdToStdScmIdMap.put(adjFileVId, stdScmId);
        }
        // Stays null when no scheme id was collected, and then every result keeps the default
        // true.
        Map<Long, Set<String>> stdScmInfoMap = null;
        if (stdScmIds.size() > 0) {
            // 保存标准薪酬方案存在标准核算项目的对象
            stdScmInfoMap = ApplyBillValidateHelper.queryScmItemMap(stdScmIds, appScope, null);
        }
        List<StandardItemExistResult> resultList = new ArrayList<>(params.size());
        for (StandardItemExistParam param : params) {
            Long adjFileVId = param.getAdjFileVId();
            Long standardItemId = param.getStandardItemId();
            StandardItemExistResult standardItemExistResult = new StandardItemExistResult();
            standardItemExistResult.setAdjFileVId(adjFileVId);
            standardItemExistResult.setStandardItemId(standardItemId);
            // Defaults to true and is set to false only when the file, its structure and its
            // scheme are known and the scheme's set lacks the key; params whose file was not found
            // stay true.
            standardItemExistResult.setStdScmExist(true);
            Long structureId = adjFileVIdToStructIdMap.get(adjFileVId);
            Long stdScmId = adjFileVIdToStdScmIdMap.get(adjFileVId);
            if (stdScmId != null && structureId != null && stdScmInfoMap != null) {
                Set<String> checkStdScmMap = stdScmInfoMap.get(stdScmId);
                String checkStr = String.join("#", String.valueOf(structureId), String.valueOf(standardItemId));
                // With an empty appScope, queryScmItemMap returns an empty map, which is not null,
                // so every param with a known file gets false.
                if (CollectionUtils.isEmpty(checkStdScmMap) || !checkStdScmMap.contains(checkStr)) {
                    standardItemExistResult.setStdScmExist(false);
                }
            }
            resultList.add(standardItemExistResult);
        }
        return resultList;
    }

    /**
     * 根据employee的empnumber获取最新有效版调薪文件
     */
    public static DynamicObjectCollection getAdjFileInfoByEmpnumbers(Set<String> empNumberSet){
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Filters on the employee number, the current version and a filestatus of "C" or "D"; the
        // C/D test is combined with AND, so both other conditions still apply.
        QFilter filter = new QFilter("employee.empnumber", "in", empNumberSet);
        filter.and("iscurrentversion","=","1");
        QFilter audit = new QFilter("filestatus", "=", "C");
        QFilter invalid = new QFilter("filestatus", "=", "D");
        filter.and(audit.or(invalid));
        // The returned rows include employee.boid along with the file id and number.
        DynamicObjectCollection dos = helper.queryOriginalCollection("id,number,employee.id,employee.empnumber,employee.boid",
                new QFilter[]{filter});
        return dos;
    }
}
