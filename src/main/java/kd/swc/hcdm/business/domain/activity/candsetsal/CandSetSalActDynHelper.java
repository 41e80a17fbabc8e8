/*
 * Builds and loads records of the hcdm_candsetsalact entity through one shared
 * HRBaseServiceHelper. createCanSetSalActDyn makes an unsaved record from an onboarding bill, with
 * one entry row. The query methods narrow by onboarding id, by status or by id, and all go through
 * query, which loads whole objects when no field list is given. The save methods hand the records
 * straight to the same helper.
 */
package kd.swc.hcdm.business.domain.activity.candsetsal;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateBillHelper;

/**
 * 实体"候选人定薪业务流程数据包"(hcdm_candsetsalact)的查询封装工具类
 */
public class CandSetSalActDynHelper {
    /**
     * One static instance bound to hcdm_candsetsalact, shared by every method here, so every load
     * and save targets that entity.
     */
    static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
    /**
     * Default field list for queryNoStartActByOnbrdInfoIds and the one-argument
     * queryByOnbrdInfoIds. Only these fields are requested, so onbrdinfonum and entryentity are
     * not among them.
     */
    static String select = "modifier,modifytime,onbrdinfoid,candsetsalapplid,candsetsalapplnum,iscandsetsal,activitybase.id,activitybase.activitystatus,activitybase.activityins," +
            "activitybase.modifier,activitybase.modifytime,activitybase.isactright,activitybase.errortype,activitybase.errormsg";

    /**
     * 根据首次入职动态实体创建SWC-候选人定薪包数据对象
     */
    public static DynamicObject createCanSetSalActDyn(DynamicObject activityBase, DynamicObject onbrdBillDyn) {
        // The returned object is only built, not saved; callers persist it with saveOne or save.
        DynamicObject candidateSetSalAct = serviceHelper.generateEmptyDynamicObject();
        candidateSetSalAct.set("activitybase", activityBase);
        candidateSetSalAct.set("onbrdinfoid", onbrdBillDyn.getLong("id"));
        // Marks the record as eligible. CandSetSalActEntryService.createCandSetSalApply skips any
        // record whose iscandsetsal reads false.
        candidateSetSalAct.set("iscandsetsal", "1");
        candidateSetSalAct.set("onbrdinfonum",onbrdBillDyn.get("billno"));
        DynamicObjectCollection actEntryList = candidateSetSalAct.getDynamicObjectCollection("entryentity");
        // Exactly one entry row is added per record, carrying the candidate and offer data.
        DynamicObject actEntry = actEntryList.addNew();
        Long offerId = onbrdBillDyn.getLong("offerid");
        actEntry.set("avatar", onbrdBillDyn.get("picturefield"));
        actEntry.set("candidate", onbrdBillDyn.get("candidate"));
        actEntry.set("offerid", offerId);
        actEntry.set("offernumber", onbrdBillDyn.getString("offernumber"));
        actEntry.set("recruittype", onbrdBillDyn.get("recruittype"));
        // One lookup per call: a candidate bill found for this offer id sets isoffersetsal to "1",
        // and none sets it to "0".
        DynamicObject candidateBill = CandidateBillHelper.getCandidateBillByOfferCode(offerId);
        actEntry.set("isoffersetsal", candidateBill == null ? "0" : "1");
        return candidateSetSalAct;
    }

    /**
     * 根据首次入职ID查询"未启动"的数据集
     */
    public static DynamicObject[] queryNoStartActByOnbrdInfoIds(Set<Long> onbrdInfoIds) {
        // Status "0" is the not-started state named in the Javadoc; it is combined with an IN
        // filter on the given onboarding ids.
        QFilter filter = new QFilter("activitybase.activitystatus", "=", "0");
        filter.and("onbrdinfoid","in",onbrdInfoIds);
        return query(select,new QFilter[]{filter});
    }

    /**
     * 根据首次入职ID查询 数据
     */
    public static DynamicObject[] queryByOnbrdInfoIds(List<Long> onbrdInfoIds){
        return queryByOnbrdInfoIds(select,onbrdInfoIds);
    }

    public static DynamicObject[] queryByOnbrdInfoIds(String selectFields,List<Long> onbrdInfoIds){
        QFilter filter = new QFilter("onbrdinfoid","in",onbrdInfoIds);
        return query(selectFields,new QFilter[]{filter});
    }

    public static DynamicObject[] queryByIds(String selectFields,List<Long> ids){
        QFilter filter = new QFilter("id","in",ids);
        return query(selectFields,new QFilter[]{filter});
    }

    public static DynamicObject[] query(String selectFields, QFilter[] filters) {
        // A null or empty field list loads full objects; otherwise only the listed fields are
        // loaded.
        if (StringUtils.isEmpty(selectFields)){
            return serviceHelper.loadDynamicObjectArray(filters);
        }
        return serviceHelper.load(selectFields,filters);
    }

    public static void saveOne(DynamicObject candSetSalActDyn){
        serviceHelper.saveOne(candSetSalActDyn);
    }

    public static void save(DynamicObject[] candSetSalActDyns){
        serviceHelper.save(candSetSalActDyns);
    }
}
