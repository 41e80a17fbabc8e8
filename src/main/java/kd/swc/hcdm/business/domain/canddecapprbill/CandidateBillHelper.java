/*
 * Static helpers for salary application bills. They load the offer-side template record by offer
 * id, build id-only objects and multi-base-data collections, read bill-type default values, and
 * set a base-data field without replacing a different existing choice. They also list the fields
 * that the save and approve operations must load. The save key set is built on top of the approve
 * set, so a key added to getApproveOpFieldKeys is loaded on save as well. setEntryValueByMap only
 * forwards its arguments to ApplyBillPersonHelper.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillCommonHelper;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillPersonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CandidateBillHelper {

    // 通过offerId获取到定调薪模板中间表
    public static DynamicObject getCandidateBillByOfferCode(Long offerId) {
        // A null or zero offer id returns null without querying.
        if (offerId == null || offerId == 0L) {
            return null;
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_decadjtemp_offer");
        // Matches on bussinessid, which holds the offer id, not on the record's own primary key.
        QFilter qFilter = new QFilter("bussinessid", "=", offerId);
        return serviceHelper.loadDynamicObject(qFilter);
    }

    // 创建某种实体类型的动态对象
    public static DynamicObject generateDynamic(String entityName, Long id) {
        // Unlike buildDynWithId, this makes no null or zero check on the id.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * Overload for id values not typed as Long; it works the same way.
     */
    public static DynamicObject generateDynamic(String entityName, Object id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    // 绑定多项基础资料的值
    public static DynamicObjectCollection genMulBaseDataCollection(List<Object> ids, MulBasedataProp property) {
        // Empty ids or a missing property return null, not an empty collection, so callers must
        // handle null.
        if (CollectionUtils.isEmpty(ids) || property == null) {
            return null;
        }
        MulBasedataDynamicObjectCollection dyColl = new MulBasedataDynamicObjectCollection();
        if (CollectionUtils.isEmpty(ids)) {
            return dyColl;
        }
        String mulBasedataEntity = property.getBaseEntityId();
        for (Object fieldValueId : ids) {
            // must use item type to ensure the sequence of fields.
            DynamicObject tempObject = (DynamicObject) property.getItemType().createInstance();
            // must use load model, or else, error raise when try to save.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(fieldValueId, mulBasedataEntity);
            // Sets both the loaded object and its raw id on the row, the same pair that other code
            // reads back through fbasedataid_id.
            tempObject.set("fbasedataid", dynamicObject);
            tempObject.set("fbasedataid_id", fieldValueId);
            dyColl.add(tempObject);
        }
        return dyColl;
    }

    /**
     * 获取默认单据类型的默认值
     *
     * @param billTypeObj 单据类型动态对象
     * @return 默认值字段
     */
    public static Map<String, Object> getBillTypeDefaultValue(DynamicObject billTypeObj) {
        Map<String, Object> defaultValMap = null;
        // Returns null for an empty bill type, a blank number, or a null or empty lookup result,
        // so callers must null-check rather than expect an empty map.
        if (!SWCObjectUtils.isEmpty(billTypeObj)) {
            String billTypeNumber = billTypeObj.getString("number");
            if (SWCStringUtils.isNotEmpty(billTypeNumber)) {
                // 获取单据类型默认值设置
                Map<String, Object> billTypeDefaultValMap =
                        ApplyBillCommonHelper.getBillTypeDefaultValBybillTypeNumber(billTypeNumber, "hcdm_canddecapprbill",
                                Lists.newArrayList("entryentity"));
                if (billTypeDefaultValMap != null && billTypeDefaultValMap.size() > 0) {
                    defaultValMap = billTypeDefaultValMap;
                }
            }
        }

        return defaultValMap;
    }

    public static void handleBasedataProp(DynamicObject dy, String key, Object value, String baseEntityId) {
        // The base entity's metadata decides whether it is versioned, by whether it has an
        // iscurrentversion property.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
        // 基础资料带版本且boid一致时，直接赋值
        if (dataEntityType.getProperty("iscurrentversion") != null
                && dy.getLong(key + ".boid") == ((DynamicObject) value).getLong("boid")) {
            dy.set(key, value);
            return;
        }
        if (dy.get(key) == null) {
            dy.set(key, value);
        }
    }

    /**
     * 定薪申请单需要查询的字段key
     *
     * @return 需要查询的字段key
     */
    public static Set<String> getSaveOpFieldKeys() {
        // Starts from the approve keys, so the result is their union; keys added again below
        // change nothing because the result is a set.
        Set<String> fieldKeys = new HashSet<>(16);
        fieldKeys.addAll(getApproveOpFieldKeys());
        fieldKeys.add("billno");
        fieldKeys.add("org");
        fieldKeys.add("country");
        fieldKeys.add("salaryadjrsn");
        fieldKeys.add("billstatus"); // 单据状态
        fieldKeys.add("isbotp");
        fieldKeys.add("salarystructure");
        fieldKeys.add("stdscm");
        // Dotted keys such as stdscm.boid load a property of the referenced object along with the
        // reference.
        fieldKeys.add("stdscm.boid");
        fieldKeys.add("stdscm.firstbsed");

        // 基本信息
        fieldKeys.add("adminorg");
        fieldKeys.add("manageadminorg");
        fieldKeys.add("empgroup");
        fieldKeys.add("deceffectdate");
        fieldKeys.add("candidate");
        fieldKeys.add("onbrdinfo");
        fieldKeys.add("empname");
        fieldKeys.add("empnumber");
        fieldKeys.add("adjfile");
        // entrydate, billtype and the entry keys intervalmin, stdmiddlevalue, intervalmax and
        // isusesalaryrank appear only in the save set.
        fieldKeys.add("entrydate");
        // 申请事项
        fieldKeys.add("entryentity");
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("entryentity.matchtype");
        fieldKeys.add("entryentity.frequency");
        fieldKeys.add("entryentity.startdate");
        fieldKeys.add("entryentity.enddate");
        fieldKeys.add("entryentity.standarditem");
        fieldKeys.add("entryentity.salarystdv");
        fieldKeys.add("entryentity.currency");
        fieldKeys.add("entryentity.amount");
        fieldKeys.add("entryentity.intervalmin");
        fieldKeys.add("entryentity.stdmiddlevalue");
        fieldKeys.add("entryentity.intervalmax");
        fieldKeys.add("entryentity.issend");
        fieldKeys.add("entryentity.salarygrade");
        fieldKeys.add("entryentity.salaryrank");
        fieldKeys.add("entryentity.isusesalaryrank");
        fieldKeys.add("entryentity.overstandardtype");
        fieldKeys.add("entryentity.salarypercent");
        fieldKeys.add("entryentity.salaryseeprate");
        fieldKeys.add("entryentity.stdscmv");
        fieldKeys.add("entryentity.stdscmv.boid");
        fieldKeys.add("entryentity.isfromoffer");
        fieldKeys.add("entryentity.graderankrange");
        fieldKeys.add("entryentity.excesscontrol");
        fieldKeys.add("isdraft");
        fieldKeys.add("assignment");
        fieldKeys.add("billtype");

        return fieldKeys;
    }

    /**
     * 定调薪单据需要查询的字段Key
     *
     * @return 需要查询的字段Key
     */
    public static Set<String> getApproveOpFieldKeys() {
        Set<String> fieldKeys = new HashSet<>(16);
        fieldKeys.add("billno");
        fieldKeys.add("org");
        fieldKeys.add("country");
        fieldKeys.add("salaryadjrsn");
        fieldKeys.add("billstatus"); // 单据状态
        fieldKeys.add("isbotp");
        fieldKeys.add("salarystructure");
        fieldKeys.add("stdscm");
        fieldKeys.add("stdscm.boid");
        fieldKeys.add("stdscm.firstbsed");

        // 基本信息
        fieldKeys.add("adminorg");
        fieldKeys.add("manageadminorg");
        fieldKeys.add("empgroup");
        fieldKeys.add("deceffectdate");
        fieldKeys.add("candidate");
        fieldKeys.add("onbrdinfo");
        fieldKeys.add("empname");
        fieldKeys.add("empnumber");
        fieldKeys.add("adjfile");
        // 申请事项
        fieldKeys.add("entryentity");
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("entryentity.frequency");
        fieldKeys.add("entryentity.startdate");
        fieldKeys.add("entryentity.enddate");
        fieldKeys.add("entryentity.standarditem");
        fieldKeys.add("entryentity.salarystdv");
        fieldKeys.add("entryentity.matchtype");
        fieldKeys.add("entryentity.currency");
        fieldKeys.add("entryentity.amount");
        fieldKeys.add("entryentity.issend");
        fieldKeys.add("entryentity.salarygrade");
        fieldKeys.add("entryentity.salaryrank");
        fieldKeys.add("entryentity.overstandardtype");
        fieldKeys.add("entryentity.salarypercent");
        fieldKeys.add("entryentity.salaryseeprate");
        fieldKeys.add("entryentity.excesscontrol");
        // salarel, candsetsalact and synchstatus are added only here, but the union in
        // getSaveOpFieldKeys loads them on save as well.
        fieldKeys.add("entryentity.salarel");
        fieldKeys.add("entryentity.stdscmv");
        fieldKeys.add("entryentity.stdscmv.boid");
        fieldKeys.add("entryentity.isfromoffer");
        fieldKeys.add("entryentity.graderankrange");
        fieldKeys.add("isdraft");
        fieldKeys.add("assignment");
        fieldKeys.add("candsetsalact");
        fieldKeys.add("synchstatus");

        return fieldKeys;
    }

    /**
     * 员工定调薪申请单操作时建立匹配档案信息与定调薪申请单的关系，并通过回调函数填充更多数据
     *
     * @param resultMap          定薪处理结果
     * @param entryData          定薪申请单的申请事项列表
     * @param fields             定薪申请单的申请事项字段
     * @param resultCalFunction  额外的计算函数
     *
     */
    public static void setEntryValueByMap(Map<String, Map<String, Object>> resultMap, Map<String, DynamicObject> entryData, Set<String> fields,
            Function<Map<String, Object>,Object> resultCalFunction) {
        // Pure delegation: matching entries to results and calling resultCalFunction happen in
        // ApplyBillPersonHelper.
        ApplyBillPersonHelper.setEntryValueByMap(resultMap, entryData, fields, resultCalFunction);
    }
}
