/*
 * Loads on-boarding bills of entity hom_onbrdinfo through the HR base service, either one record
 * by an id filter or many records by a primary key array.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 候选人入职单辅助类
 */
public class OnbrdBillHelper {

    /**
     * 根据id查询入职单
     */
    public static DynamicObject getOnbrdBillById(Long id){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        QFilter qFilter = new QFilter("id","=",id);
        DynamicObject onBrdBillDy = serviceHelper.loadDynamicObject(qFilter);
        return onBrdBillDy;
    }

    /**
     * 根据id集合批量查询入职单
     */
    public static DynamicObject[] getOnbrdBillByIds(Set<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        // The id set becomes a Long array cast to Object[], so the load receives it as its list of
        // keys rather than as one argument.
        return serviceHelper.loadDynamicObjectArray((Object[]) ids.toArray(new Long[ids.size()]));
    }
}
