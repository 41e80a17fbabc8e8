/*
 * Keeps one view-account record per employee in hcdm_adjconfirmaccount, looked up by personid.
 * Callers read an employee's password, stamp lastupdatetime when the employee views the
 * information, fetch several accounts at once keyed by person id, or save a new account. Each
 * write stamps lastupdatetime before saving.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

@HrDomainEntity
public class AdjConfirmQueryAccountService {

    private static final String ENTITY_NUMBER = "hcdm_adjconfirmaccount";
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * 根据员工id获取调岗调薪信息查看口令
     * @param hrPersonId
     * @return
     */
    public String queryAccountPassword(long hrPersonId) {
        DynamicObject adjConfirmAccountDyObj = serviceHelper.queryOriginalOne("password", new QFilter[]{new QFilter("personid", QCP.equals, hrPersonId)});
        // No account row for the employee gives null rather than an exception.
        return adjConfirmAccountDyObj == null ? null : adjConfirmAccountDyObj.getString("password");
    }

    /**
     * 更新员工查看记录的时间
     * @param hrPersonId
     */
    public void insertLoginRecord(long hrPersonId) {
        // Unlike queryAccountPassword there is no null check here, so the account row is expected
        // to exist already.
        DynamicObject adjConfirmAccountDyObj = serviceHelper.queryOne("id,personid,lastupdatetime", new QFilter[]{new QFilter("personid", QCP.equals, hrPersonId)});
        adjConfirmAccountDyObj.set("lastupdatetime", new Date());
        serviceHelper.updateOne(adjConfirmAccountDyObj);
    }

    /**
     * 根据员工id集合查询员工查看记录
     * @param hrPersonIds
     * @return
     */
    public Map<Long, DynamicObject> queryAdjConfirmAccount(List<Long> hrPersonIds) {
        DynamicObject[] dynamicObjects = serviceHelper.query("id,personid,password", new QFilter[]{new QFilter("personid", QCP.in, hrPersonIds)});
        // Collectors.toMap throws if two account rows share a personid; employees without an
        // account are simply absent.
        return Arrays
                .stream(dynamicObjects)
                .collect(Collectors.toMap(object -> object.getLong("personid"), object -> object));
    }

    /**
     * 保存员工查看记录
     * @param adjConfirmAccountDyObj
     * @return
     */
    public String saveAdjConfirmAccount(DynamicObject adjConfirmAccountDyObj) {
        // The timestamp is set on the caller's object before it is saved.
        adjConfirmAccountDyObj.set("lastupdatetime", new Date());
        serviceHelper.saveOne(adjConfirmAccountDyObj);
        // Always returns null.
        return null;
    }

    public SWCDataServiceHelper getServiceHelper() {
        return serviceHelper;
    }

}
