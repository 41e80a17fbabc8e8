/* Stand-in for the HR coordination framework: picks the existing business objects a verification bill applies to; decorateFilters may narrow the candidate query and adds nothing by default. */
package kd.hr.hbp.business.coordination.api.ext;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface CoordBizOldMatcher {
    List<DynamicObject> match(DynamicObject[] objects, DynamicObject verifBill);

    default void decorateFilters(List<QFilter> filters, DynamicObject verifBill) {
    }
}
