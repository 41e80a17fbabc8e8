/* Stand-in for the HR coordination framework: a handler called at a stage of saving a verification bill; its result map carries "success" and "message". */
package kd.hr.hbp.business.coordination.api.ext;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.coordination.model.CoordBizContext;

public interface CoordBizSaveHandler {
    Map<String, Object> handle(Map<String, List<DynamicObject>> existBizObjects, Map<String, Map<String, Object>> paramsOfEntity,
            DynamicObject verifBill, CoordBizContext context);
}
