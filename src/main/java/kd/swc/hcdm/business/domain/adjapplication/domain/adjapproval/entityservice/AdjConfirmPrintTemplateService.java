/*
 * Finds the print template id registered and enabled for a bill form in bos_manageprinttpl,
 * returning an empty string when none matches.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

@HrDomainEntity
public class AdjConfirmPrintTemplateService {

    /**
     * 根据实体名称获取单据模板
     * @param entityNumber
     * @return
     */
    public String getTemplateId(String entityNumber) {
        QFilter filter = new QFilter("billformid", QCP.equals, entityNumber);
        filter.and(new QFilter("enable",QCP.equals,"1"));
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bos_manageprinttpl");
        // Matching is on billformid and enable equal to "1"; only the template id is read.
        DynamicObject data = helper.queryOne("printtplid.id",filter.toArray());
        if (data == null) {
            // No match gives an empty string, never null.
            return "";
        }
        return data.getString("printtplid.id");
    }

}
