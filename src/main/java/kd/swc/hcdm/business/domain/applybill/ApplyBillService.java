/*
 * Looks up position-organization relation data: by employee it reads hsbs_empposorgrel ids, and by
 * adjustment file id it reads the empposorgrel reference held on hcdm_adjfileinfo.
 */
package kd.swc.hcdm.business.domain.applybill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 申请单服务类
 */
public class ApplyBillService {
    /**
     * 根据人员关键字查询任职信息
     * @param employeeIdSet 人员关键字
     * @return DynamicObjectCollection 任职信息
     */
    public DynamicObjectCollection getEmpPosOrgRelInfoByEmployeeId(Set<Long> employeeIdSet) {
        // 组装参数
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_empposorgrel");
        // Matches on the referenced employee's id, so one employee can return several relation
        // rows.
        QFilter filter = new QFilter("employee.id", "in", employeeIdSet);
        // Rows flagged as deleted are left out.
        filter.and("isdeleted", "=", false);
        // 查询数据
        return helper.queryOriginalCollection("id", new QFilter[]{filter});
    }

    /**
     * 根据调薪生效信息关键字查询任职信息
     * @param adjfilevIdSet 调薪生效信息关键字
     * @return DynamicObjectCollection 任职信息
     */
    public DynamicObjectCollection getEmpPosOrgRelInfoByAdjFilevId(Set<Long> adjfilevIdSet) {
        // 组装参数
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // No deleted-flag condition here, so every listed file row is returned along with its
        // empposorgrel value.
        QFilter filter = new QFilter("id", "in", adjfilevIdSet);
        // 查询数据
        return helper.queryOriginalCollection("id,empposorgrel", new QFilter[]{filter});
    }
}
