/*
 * Helpers for salary adjustment apply bills. They count distinct adjustment files and total entry
 * amounts per currency and frequency into one display string. They read bill-type field defaults
 * and resolve base-data numbers to ids or loaded objects. They derive the missing amount fields of
 * each row from a configurable field priority, and copy the header adjustment reason into entries
 * that lack one. They also dispatch a realtime detail-sync job unless a matching run is already
 * queued near the current time. The default-value readers work in two passes: they first collect
 * raw field-key to default-value pairs, then resolve the base-data fields among them.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateSetSalApplyHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

public class ApplyBillCommonHelper {

    /**
     * Shared by all callers; only tryTrigDetailSyncTask writes to it.
     */
    private static Log logger = LogFactory.getLog(ApplyBillCommonHelper.class);


    /**
     * 尝试触发异步明细数据分录统计任务，一定时间范围内只启动一次。
     *
     * @param params
     */
    public static void tryTrigDetailSyncTask(Map<String, Object> params) {
        // 判断待执行阀的定时任务中是否启动
        SWCDataServiceHelper schTaskService = new SWCDataServiceHelper("sch_task");
        // The filters below match a queued sch_task row of the same app, schedule and job whose
        // status is scheduled, ready or begun. A match suppresses a new dispatch.
        QFilter qFilter = new QFilter("appid", "=", "hcdm");
        qFilter.and("schedule", "=", "4Z6D6JJVKA6L");
        qFilter.and("job", "=", "4Z6CHUDDTXJB");
        QFilter statusFilter = new QFilter("status", "in", Lists.newArrayList("SCHEDULED", "READY", "BEGIN"));
        Date curDate = new Date();
        // Both bounds are strict. For a call at 10:00 the window is after 09:30 and before 10:30,
        // so a row scheduled exactly at 09:30 does not block dispatch.
        QFilter timeRange = new QFilter("scheduletime", "<", SWCDateTimeUtils.addMinute(curDate, 30));
        timeRange.and("scheduletime", ">", SWCDateTimeUtils.addMinute(curDate, -30));
        boolean isExistInQueue = schTaskService.isExists(new QFilter[] {qFilter, statusFilter, timeRange});
        if(!isExistInQueue){
            // 任务没启动，触发实时任务执行
            JobInfo job = new JobInfo();
            // A realtime job runs the task class immediately with the caller's params, under the
            // current user and language. The schedule id is the same one the queue check above
            // filters on.
            job.setJobType(JobType.REALTIME);

            job.setId("4Z6CHUDDTXJB");
            job.setAppId("hcdm");
            job.setRunByUserId(RequestContext.get().getCurrUserId());
            job.setScheduleId("4Z6D6JJVKA6L"); // 定时任务id
            job.setRunByLang(Lang.get());
            job.setTaskClassname("kd.swc.hcdm.business.application.task.ApplyBillDetailSyncTask");
            job.setParams(params);
            JobClient.dispatch(job);
            logger.info("job is finish");
        }
    }

    /**
     *  核算总人数：按调薪档案分组统计
     * @return
     */
    public int calTotalPerson(IDataModel billModel) {

        // Reads the applybillent entry collection from the model's data entity and delegates to
        // the shared counter.
        DynamicObjectCollection entryDyns = (DynamicObjectCollection)billModel.getDataEntity(true).getDynamicObjectCollection("applybillent");

        return calTotalPerson(entryDyns);
    }

    /**
     * Same count for a bill object that is not bound to a form model.
     */
    public static int calTotalPerson(DynamicObject billDyobj) {

        DynamicObjectCollection entryDyns = billDyobj.getDynamicObjectCollection("applybillent");

        return calTotalPerson(entryDyns);

    }

    /**
     * Counts distinct adjfile.boid values, not rows. For example, three entries with boid 5, 5 and
     * 7 give two groups and a result of 2.
     */
    private static int calTotalPerson(DynamicObjectCollection entryDyns) {
        //人数
        Map<Long, List<DynamicObject>> result = null;

        // A null or empty entry collection counts as 0 persons.
        if(entryDyns != null && entryDyns.size() > 0) {
            // 根据调薪档案id分组
            result = entryDyns.stream().filter(obj -> {
                // Rows with no adjfile.boid are dropped here, because Collectors.groupingBy throws
                // on a null key.
                return ObjectUtils.isNotEmpty(obj.get("adjfile.boid"));
            }).collect(Collectors.groupingBy(obj -> {
                return obj.getLong("adjfile.boid");
            }));

            return result.size();
        }

        return 0;
    }

    /**
     *  核算总金额：金额按币种和频率分组
     * @return
     */
    public String calTotalAmount(IDataModel billModel, String countField) {

        // Sums the column named by countField across the applybillent entries and returns a string
        // such as "<amount>/<frequency>+<amount>/<frequency>". It returns an empty string when
        // there are no entries.
        DynamicObjectCollection entryDyns = (DynamicObjectCollection)billModel.getDataEntity(true).getDynamicObjectCollection("applybillent");

        if(entryDyns != null && entryDyns.size() > 0) {
        	// 金额
            Map<String, BigDecimal> amountResultMap = new HashMap<>(16);
            // getAmountResultMap already sums per currency_frequency key. This loop copies each
            // sum into amountResultMap and adds to a value only if a key repeats.
            Map<String, BigDecimal> tempAmountResultMap = getAmountResultMap(entryDyns, countField);
            for (Map.Entry<String, BigDecimal> entry : tempAmountResultMap.entrySet()) {
                BigDecimal amount = amountResultMap.get(entry.getKey());
                BigDecimal finalAmount = (amount == null) ? entry.getValue() :
                        amount.add(entry.getValue());
                amountResultMap.put(entry.getKey(), finalAmount);
            }

            // The formatted pieces are sorted as plain strings, so the joined result does not
            // depend on HashMap iteration order.
            List<String> amountResultList = getFormatAmountResult(amountResultMap, billModel);
            Collections.sort(amountResultList);

            // Groups are joined with "+". For example, two groups give "A/F1+B/F2", and a single
            // group gives no separator.
            return StringUtils.join(amountResultList.toArray(), "+");
        }
        return "";
    }

    /**
     * 拼接总金额字符串
     *
     * @param amountMap
     * @return
     */
    private static List<String> getFormatAmountResult(Map<String, BigDecimal> amountMap, IDataModel billModel) {
        // Turns each currency_frequency sum into "<sign><grouped amount>/<frequency name>". It
        // loads the currency and frequency base data through the model by the ids held in the key.
        Iterator<Map.Entry<String, BigDecimal>> iterator = amountMap.entrySet().iterator();

        //BigDecimal 避免精度丢失，key为货币id+频率id 中间是_
        BasedataProp currencyProp = (BasedataProp) billModel.getProperty("currency");
        BasedataProp frequencyProp = (BasedataProp) billModel.getProperty("frequency");

        List<String> formatAmountList = new ArrayList<>(amountMap.size());
        while (iterator.hasNext()) {
            Map.Entry<String, BigDecimal> entry = iterator.next();
            String currFreqGroupKey = entry.getKey();
            BigDecimal amount = entry.getValue();
            // A key "12_34" splits into ["12","34"] and converts to Long[]{12, 34}. Index 0 is the
            // currency id and index 1 is the frequency id, matching the order getAmountResultMap
            // writes.
            Long[] currFreqGroupKeyArr = (Long[])ConvertUtils.convert(currFreqGroupKey.split("_"), Long.class);

            DynamicObject currencyDynamicObj = billModel.loadReferenceData((DynamicObjectType) currencyProp.getComplexType(), currFreqGroupKeyArr[0]);
            DynamicObject frequencyDynamicObj = billModel.loadReferenceData((DynamicObjectType) frequencyProp.getComplexType(), currFreqGroupKeyArr[1]);
            // A group whose currency or frequency cannot be loaded is left out of the display
            // string. Its amount is still counted nowhere else.
            if (amount == null || currencyDynamicObj == null || frequencyDynamicObj == null) {
                continue;
            }

            // The currency's amtprecision must hold an integer string. It is passed explicitly as
            // the scale, so formatAmountValue never falls back to reading it again.
            String pricePrecision = currencyDynamicObj.getString("amtprecision");
            String frequencyName = frequencyDynamicObj.getString("name");

            String formatAmount = formatAmountValue(amount, currencyDynamicObj, Integer.parseInt(pricePrecision));
            StringBuilder formatAmountResult = new StringBuilder();
            // Produces, for example, the formatted amount followed by "/" and the frequency's
            // name.
            formatAmountResult.append(formatAmount).append('/').append(frequencyName);
            formatAmountList.add(formatAmountResult.toString());
        }
        return formatAmountList;
    }

    /**
     * 统计调薪单金额
     *
     * @param entryDyns
     * @param columnKey
     * @return
     */
    private static Map<String, BigDecimal> getAmountResultMap(DynamicObjectCollection entryDyns, String columnKey) {
        // Rows with a null value in columnKey are skipped, and the rest are summed per
        // "currencyId_frequencyId" key. For example, rows (1,2,100), (1,2,50) and (1,3,30) give
        // {"1_2":150, "1_3":30}.
        return entryDyns.stream().filter(entryRow -> entryRow.getBigDecimal(columnKey) != null)
                .filter(entryRow -> {
                    // The attribution-type filter applies only when summing actualamount. Every
                    // other column includes all rows that have a value.
                    if(!"actualamount".equals(columnKey)) {
                        return true;
                    }

                    // A row without an entry adjustment reason is kept in the actualamount total.
                    DynamicObject entDecAdjType = entryRow.getDynamicObject("entsalaryadjrsn");
                    if(entDecAdjType == null) {
                        return true;
                    }

                    String attributionType = entDecAdjType.getString("attributiontype");
                    // Rows whose reason has the DECATTRTYPE attribution code are excluded from the
                    // actualamount total.
                    return !AdjAttributionTypeEnum.DECATTRTYPE.getCode().equals(attributionType);

                })
                .collect(
                        Collectors.groupingBy(key -> String.format("%s_%s",
                                        key.getLong("currency.id"), key.getLong("frequency.id")),
                                Collectors.mapping(
                                        //2 使用 mapping 先对 T 做 map 到  U 或者对自身做操作
                                        value -> value.getBigDecimal(columnKey),
                                        // 3 在对 U 做 reduce 到 R
                                        Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
    }


    /**
     * 格式化金额数据
     *
     * @param amount       金额值
     * @param currencyObj  币种对象
     * @param scale 精度
     * @return 格式化的值
     */
    private static String formatAmountValue(BigDecimal amount, DynamicObject currencyObj, Integer scale) {
        // A null amount formats as an empty string.
        if (null == amount) {
            return "";
        }
        if (null == currencyObj) {
            // Without a currency the amount is rounded to a whole number and has no sign prefix.
            return amount.setScale(0, BigDecimal.ROUND_HALF_DOWN).toString();
        }
        // A scale from the caller wins over the currency's own amtprecision.
        int amtprecision = scale != null ? scale : currencyObj.getInt("amtprecision");
        String sign = currencyObj.getString("sign");
        // ROUND_HALF_DOWN rounds an exact tie toward zero. At scale 2, 12.345 becomes 12.34 while
        // 12.346 becomes 12.35. The sign is then prepended to the grouped digits.
        amount = amount.setScale(amtprecision, BigDecimal.ROUND_HALF_DOWN);
        //金额千分位
        return sign + CandidateSetSalApplyHelper.fmtMicrometer(amount.toString());
    }

    /**
     * Loads the given standard schemes with their entry salary-standard ids and names, returned
     * exactly as queried.
     */
    public static DynamicObject[] getStdScmInfo(Set<Long> stdScmIdSet) {
        kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");

        QFilter filter = new QFilter("id", "in", stdScmIdSet);
        DynamicObject[] stdScmColl = helper.queryOriginalArray("id,entryentity.salarystandard.id,entryentity.salarystandard.name", new QFilter[]{filter});
        return stdScmColl;
    }

    /**
     * Maps each salary standard id to the ids of its salary items. Only items whose biztype text
     * contains "1" and whose type is STANDARD are kept.
     */
    public static Map<Long, Set<Long>> getStdTabToStdItemMap(Set<Long> stdTableVIdSet) {
        kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        QFilter filter = new QFilter("id", "in", stdTableVIdSet);
        filter.and("salarystditem.salaryitem.biztype","like","%1%");
        filter.and("salarystditem.salaryitem.type","=","STANDARD");
        DynamicObject[] stdTabColl = helper.queryOriginalArray("id,salarystditem.salaryitem.id", new QFilter[]{filter});

        Map<Long, Set<Long>> stdTabIdToStdItemIdMap = new HashMap<>(16);
        // With no matching rows the map is empty, never null.
        if (stdTabColl != null && stdTabColl.length > 0) {
            for (DynamicObject stdTabObj : stdTabColl) {
                long stdTabId = stdTabObj.getLong("id");
                // The same standard id can come back on several rows, one per item. The set is
                // reused when present, and put back so that a newly created set is stored.
                Set<Long> stdItemIdSet = stdTabIdToStdItemIdMap.get(stdTabId);
                if (stdItemIdSet == null) {
                    stdItemIdSet = new HashSet<>(16);
                }

                long stdItemId = stdTabObj.getLong("salarystditem.salaryitem.id");
                stdItemIdSet.add(stdItemId);
                stdTabIdToStdItemIdMap.put(stdTabId, stdItemIdSet);
            }
        }
        return stdTabIdToStdItemIdMap;
    }

    /**
     * Returns field-key to default-value pairs from the bill type whose number matches and whose
     * status is C. It keeps only keys in propKeySet. Base-data defaults hold ids instead of
     * numbers.
     */
    public static Map<String, String> getBillTypeDefaultVal(String billTypeNumber, DataEntityPropertyCollection entryProp, Set<String> propKeySet) {
        kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper helper = new SWCDataServiceHelper("bos_billtype");
        QFilter filter = new QFilter("number","=",billTypeNumber);
        filter.and("status", "=", "C");
        DynamicObjectCollection entryColl = helper.queryOriginalCollection("fieldcontrolentry.fieldkey,fieldcontrolentry.defaultvalue", new QFilter[]{filter});
        // A missing bill type, or one with no field-control entries, yields
        // Collections.emptyMap(), which is immutable. Callers must not write into it.
        if(entryColl == null || entryColl.size() == 0){
            return Collections.emptyMap();
        }

        Map<String,String> valMap = null;
        for (DynamicObject entryObj : entryColl) {
            if (valMap == null) {
                valMap = new HashMap<>(16);
            }
            String fieldKey = entryObj.getString("fieldcontrolentry.fieldkey");
            // Keys outside propKeySet and blank defaults are ignored, so a field appears only when
            // it has a usable default.
            if (!propKeySet.contains(fieldKey)) {
                continue;
            }
            String defaultValue = entryObj.getString("fieldcontrolentry.defaultvalue");
            if (SWCStringUtils.isEmpty(defaultValue)) {
                continue;
            }
            valMap.put(fieldKey,defaultValue);
        }
        // If nothing survives filtering, an immutable empty map is returned. Otherwise base-data
        // defaults are converted in place before return, so the map can mix raw values and id
        // strings.
        if (valMap == null || valMap.size() == 0) {
            return Collections.emptyMap();
        }
        //基础资料编号转Id
        transBaseDateNuberToId(valMap, entryProp);
        return valMap;
    }

    /**
     * 基础资料编号转id
     * @param valMap 原始值
     */
    private static void transBaseDateNuberToId(Map<String, String> valMap, DataEntityPropertyCollection entryProp) {
        // Only values of existing keys are replaced during this loop. That is not a structural
        // change, so iterating entrySet continues normally.
        for (Map.Entry<String, String> entry : valMap.entrySet()) {
            String fieldKey = entry.getKey();
            Object property = entryProp.get(fieldKey);
            // Keys that are not base-data properties, including keys unknown to entryProp, keep
            // their raw default value.
            if (!(property instanceof BasedataProp)){
                continue;
            }
            String fieldValue = entry.getValue();
            // 如果是基础数据字段，则转成实体的bill的id
            BasedataProp basedataProp = (BasedataProp) property;
            String baseEntityId = basedataProp.getBaseEntityId();
            // The base entity's metadata is used only to check whether it is versioned.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            QFilter valueFilter = new QFilter("number", "=", fieldValue);
            QFilter[] allFilter = {valueFilter};
            // For versioned base data, only the current version row with that number is matched.
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("iscurrentversion", "=", "1"));
            }

            // Salary standard items get the shared salary-item business filter, and frequencies
            // must be enabled. Other base entities are matched by number alone.
            if (baseEntityId.equals("hsbs_standarditem")) {
                allFilter = ArrayUtils.addAll(allFilter, CommonHcdmBizHelper.getSalaryItemBizFilter());
            } else if (baseEntityId.equals("frequency")) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("enable", "=", "1"));
            }

            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            // If no row matches, the key keeps its number rather than an id, so callers can
            // receive either form.
            DynamicObject queryObj = serviceHelper.queryOriginalOne("id,number", allFilter);
            if (SWCObjectUtils.isEmpty(queryObj)) {
                continue;
            }
            valMap.put(fieldKey,queryObj.getString("id"));
        }
    }


    /**
     * Like getBillTypeDefaultVal, but field keys are checked against the header fields of
     * entityNumber and of the listed entry entities. Base-data defaults become loaded
     * DynamicObjects instead of ids.
     */
    public static Map<String, Object> getBillTypeDefaultValBybillTypeNumber(String billTypeNumber, String entityNumber, List<String> entryEntities) {
        kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper helper = new SWCDataServiceHelper("bos_billtype");
        QFilter filter = new QFilter("number","=",billTypeNumber);
        filter.and("status", "=", "C");
        DynamicObjectCollection entryColl = helper.queryOriginalCollection("fieldcontrolentry.fieldkey,fieldcontrolentry.defaultvalue", new QFilter[]{filter});
        if(entryColl == null || entryColl.size() == 0){
            return Collections.emptyMap();
        }
        // Header properties are used for conversion; the header field keys are used only to decide
        // which defaults to keep.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = mainType.getProperties();
        Set<String> mainTypePropKeySet = mainType.getFields().keySet();

        List<DataEntityPropertyCollection> dataEntityPropertyCollection = new ArrayList<>(10);
        List<Set<String>> entityTypePropKeySetList = new ArrayList<>(10);
        // Fills both lists in the same order, one element per entry entity found in the main type.
        getEntityProperties(entryEntities, mainType, dataEntityPropertyCollection, entityTypePropKeySetList);

        Map<String,String> valMap = null;
        for (DynamicObject entryObj : entryColl) {
            if (valMap == null) {
                valMap = new HashMap<>(16);
            }
            String fieldKey = entryObj.getString("fieldcontrolentry.fieldkey");
            // A default is kept when its key is a header field or a field of any listed entry
            // entity.
            if (!(mainTypePropKeySet.contains(fieldKey) || entityTypePropKeyContainsFieldKey(fieldKey, entityTypePropKeySetList))) {
                continue;
            }
            String defaultValue = entryObj.getString("fieldcontrolentry.defaultvalue");
            if (SWCStringUtils.isEmpty(defaultValue)) {
                continue;
            }
            valMap.put(fieldKey,defaultValue);
        }
        if (valMap == null || valMap.size() == 0) {
            return Collections.emptyMap();
        }
        //基础资料编号转DynamicObject
        Map<String, Object> result = transBaseDateNuberToDynamic(valMap, properties);
        // Header results are computed first. Each entry entity's results are then merged over
        // them, so for a duplicated key the last listed entry entity wins.
        for (DataEntityPropertyCollection iDataEntityProperties : dataEntityPropertyCollection) {
            Map<String, Object> map = transBaseDateNuberToDynamic(valMap, iDataEntityProperties);
            result.putAll(map);
        }
        return result;
    }

    /**
     * 基础资料编号转DynamicObject
     * @param valMap 原始值
     */
    private static Map<String, Object> transBaseDateNuberToDynamic(Map<String, String> valMap, DataEntityPropertyCollection properties) {
        // Builds a new map and leaves valMap unchanged.
        Map<String, Object> result = new HashMap<>(16);
        for (Map.Entry<String, String> entry : valMap.entrySet()) {
            String fieldKey = entry.getKey();
            Object property = properties.get(fieldKey);
            // Keys that this property collection does not define are skipped here. Another
            // collection passed by the caller may supply them.
            if (null == property) {
                continue;
            }
            String fieldValue = entry.getValue();
            // Non-base-data fields keep their default as the raw string.
            if (!(property instanceof BasedataProp)){
                result.put(fieldKey, entry.getValue());
                continue;
            }
            // 如果是基础数据字段，则按编号加载基础资料对象
            BasedataProp basedataProp = (BasedataProp) property;
            String baseEntityId = basedataProp.getBaseEntityId();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            QFilter valueFilter = new QFilter("number", "=", fieldValue);
            QFilter[] allFilter = {valueFilter};
            // Uses the same version, salary-item and enable filters as transBaseDateNuberToId.
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("iscurrentversion", "=", "1"));
            }
            if (baseEntityId.equals("hsbs_standarditem")) {
                allFilter = ArrayUtils.addAll(allFilter, CommonHcdmBizHelper.getSalaryItemBizFilter());
            } else if (baseEntityId.equals("frequency")) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("enable", "=", "1"));
            }

            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            // Loads full objects and uses the first one returned.
            DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(allFilter);
            // Unlike the id conversion, an unmatched number leaves the key out of this
            // collection's result entirely.
            if (ArrayUtils.isEmpty(dys)) {
                continue;
            }
            result.put(fieldKey,dys[0]);
        }
        return result;
    }

    private static void getEntityProperties(List<String> entryEntities, MainEntityType mainType, List<DataEntityPropertyCollection> dataEntityPropertyCollection, List<Set<String>> entityTypePropKeySetList) {
        // A null or empty list adds nothing, so only header fields are considered.
        if (!CollectionUtils.isEmpty(entryEntities)) {
            for (String entryEntity : entryEntities) {
                // Entry names not present in the main type are skipped silently.
                EntityType entityType = mainType.getAllEntities().get(entryEntity);
                if (null == entityType) {
                    continue;
                }
                DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
                Set<String> entityTypePropKeySet = entityType.getFields().keySet();
                entityTypePropKeySetList.add(entityTypePropKeySet);
                dataEntityPropertyCollection.add(entityTypeProperties);
            }
        }
    }

    /**
     * Returns true as soon as any entry entity's field keys contain fieldKey. An empty list gives
     * false.
     */
    private static boolean entityTypePropKeyContainsFieldKey(String fieldKey, List<Set<String>> entityTypePropKeySetList) {
        for (Set<String> propKey : entityTypePropKeySetList) {
            if (propKey.contains(fieldKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算金额相关字段
     * 规则：
     * 1、按金额字段优先级（系统参数，未配置时取默认顺序）确定基准字段。
     * 2、根据基准字段与到岗前金额之间的运算，给调整后金额、到岗后调整金额、调整幅度中其余字段赋值。
     *
     * @param amountField
     */

    public static void calAmountFields(Map<String, Map<String, Object>> amountField) {
        // Each inner map is one row, keyed by the caller's row key. Results are written back into
        // these same maps: _calField always, and derived amount, actualamount or actualrange where
        // possible.
        if (amountField == null || amountField.isEmpty()) {
            return;
        }
        // 金额字段优先级
        List<String> amountFieldPriority = getAmountFieldPriority();
        // 遍历每行数据，处理到岗前、调前金额、调后金额、调整幅度的合法性
        for (Map.Entry<String, Map<String, Object>> entry : amountField.entrySet()) {
            Map<String, Object> value = entry.getValue();
            // 调整类型（获取调薪原因）
            String attributionType = MapUtils.getString(value, "_attributionType", "");
            // Rows whose _attributionType is the DECATTRTYPE code are left untouched and receive
            // no _calField.
            if (AdjAttributionTypeEnum.DECATTRTYPE.getCode().equals(attributionType)) {
                continue;
            }
            // These values must be BigDecimal or absent, because they are cast directly.
            BigDecimal preAmount = (BigDecimal) MapUtils.getObject(value, "preamount");
            BigDecimal actualRange = (BigDecimal) MapUtils.getObject(value, "actualrange");
            BigDecimal actualAmount = (BigDecimal) MapUtils.getObject(value, "actualamount");

            // The base field is the value the user is treated as having entered. The other amount
            // fields are derived from it.
            String baseField = getBaseField(value, amountFieldPriority);
            // 设置数据基准字段
            value.put("_calField", baseField);

            // When the base is amount, nothing is derived.
            if (StringUtils.equals(baseField, "amount")) {
                // 基准字段为调整金额，不计算
                continue;
            }
            // 处理到岗前和（到岗后调整、调整幅度）
            if (preAmount != null && preAmount.compareTo(BigDecimal.ZERO) != 0) {
                // Derivation needs a non-zero preamount, because actualrange is a percentage of
                // it.
                switch (baseField) {
                    // Range base: with preamount 1000 and actualrange 10, actualamount is 1000 ×
                    // (10 × 0.01) = 100 and amount is 1100.
                    case "actualrange":
                        if (actualRange != null) {
                            // 到岗后调整金额 = 到岗前 * 调整幅度
                            actualAmount = preAmount.multiply(
                                    actualRange.multiply(java.math.BigDecimal.valueOf(0.01)));
                            //调整后金额  = 到岗后调整金额 + 到岗前
                            BigDecimal amount = actualAmount.add(preAmount);
                            //设置值
                            value.put("amount", amount);
                            // Both derived fields overwrite whatever the row held before.
                            value.put("actualamount", actualAmount);
                        }
                        break;
                    case "actualamount":
                        if (actualAmount != null) {
                            //调整后金额  = 到岗后调整金额 + 到岗前
                            BigDecimal amount = actualAmount.add(preAmount);
                            // Amount base of actualamount: 100 / 1000 gives 0.1000000000 at scale
                            // 10, half-up, and × 100 gives 10.00000000000. Amount is 1100.
                            actualRange = actualAmount.divide(preAmount, 10, BigDecimal.ROUND_HALF_UP).multiply(java.math.BigDecimal.valueOf(100));
                            //设置值
                            value.put("amount", amount);
                            value.put("actualrange", actualRange);
                        }
                        break;
                    // Any other base name from the configured priority leaves the row unchanged
                    // apart from _calField.
                    default:
                }
            } else{
                // With null or zero preamount, only an actualamount base can derive amount, as a
                // plain copy. actualrange is not touched.
                if (StringUtils.equals(baseField, "actualamount") && actualAmount != null) {
                    //调整后金额  = 到岗后调整金额
                    value.put("amount", actualAmount);
                }
            }
        }
    }


    /**
     * 获取需要计算的基本字段（取主要数据的，用作字段发生逻辑上的运算）
     * 按优先级取第一个有值的字段作为基准字段，都没有值时取调整金额
     *
     * @param value
     * @return
     */
    private static String getBaseField(Map<String, Object> value, List<String> amountFieldPriority) {
        // 如果没有配置优先级，默认以调整金额为基准计算其余字段
        if (org.apache.commons.collections.CollectionUtils.isEmpty(amountFieldPriority)) {
            // An empty priority list, for example a configured empty string, makes amount the
            // base.
            return "amount";
        }
        for (String field : amountFieldPriority) {
            // Returns the first field in priority order that holds a non-null value. With the
            // default order and amount null, a row with salarygrade set still returns amount at
            // the amount step. A row without salarygrade or salaryrank that has actualrange 10
            // returns actualrange.
            if (value.containsKey(field) && value.get(field) != null) {
                return field;
            }
            // 薪等或薪档有值时，以调整金额为基准
            if (field.equals("amount") && (null != value.get("salarygrade")
                    || null != value.get("salaryrank"))){
                return field;
            }
        }
        // When no listed field has a value, amount is the fallback.
        return "amount";
    }


    private static List<String> getAmountFieldPriority() {

        // The custom system parameter holds a comma-separated priority of amount field names.
        String systemParamKey = "SWC_HCDM_AMOUNT_FIELD_PRIORITY";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(systemParamKey);
        // Read from the parameter cache, so a changed setting takes effect only once the cache
        // reflects it.
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);

        // Absent parameter: the order is amount, then actualrange, then actualamount.
        String amountFieldPriority = MapUtils.getString(systemParam, systemParamKey, "amount,actualrange,actualamount");
        // A configured but empty value yields an empty list, which getBaseField treats as "always
        // amount".
        if (SWCStringUtils.isEmpty(amountFieldPriority)) {
            return new ArrayList<>(0);
        }

        String[] split = SWCStringUtils.split(amountFieldPriority, ",");

        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add to
        // it.
        return Arrays.asList(split);
    }

    /**
     * Entries without an entry adjustment reason take the header's reason. Entries that already
     * have one keep it, and nothing changes when the header reason or the entries are missing.
     */
    public static void fillEntryDefaultSalaryAdjRsn(DynamicObject dataEntity) {
        DynamicObject headerSalaryAdjRsn = dataEntity.getDynamicObject("salaryadjrsn");
        if(headerSalaryAdjRsn == null) {
            return;
        }

        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("applybillent");
        if(SWCObjectUtils.isEmpty(entryCollection)) {
            return;
        }

        for(DynamicObject entry: entryCollection) {
            DynamicObject entSalaryAdjRsn = entry.getDynamicObject("entsalaryadjrsn");
            if(entSalaryAdjRsn == null) {
                // Every empty entry receives the same header DynamicObject reference.
                entry.set("entsalaryadjrsn", headerSalaryAdjRsn);
            }
        }
    }
}
