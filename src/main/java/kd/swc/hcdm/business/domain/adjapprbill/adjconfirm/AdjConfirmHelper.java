/*
 * Support for printing salary adjustment confirmation records: finds the cloud printer that the
 * confirmation PDFs are sent to.
 */
package kd.swc.hcdm.business.domain.adjapprbill.adjconfirm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdjConfirmHelper {

    private AdjConfirmHelper() {
    }

    /**
     * The id of the enabled cloud printer (bos_cloudprinter) marked as default, the lowest id when
     * several are; null when there is none.
     */
    public static Long getDefaultPrinter() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_cloudprinter");
        QFilter filter = new QFilter("isdefault", "=", Boolean.TRUE);
        filter.and(new QFilter("enable", "=", "1"));
        DynamicObjectCollection printers = helper.queryOriginalCollection("id", new QFilter[] {filter}, "id");
        if (printers == null || printers.isEmpty()) {
            return null;
        }
        return printers.get(0).getLong("id");
    }
}
