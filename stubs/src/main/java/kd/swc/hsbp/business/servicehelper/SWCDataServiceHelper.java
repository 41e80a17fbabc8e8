/* Stand-in for the payroll platform's data helper of one entity; it works as the HR platform's helper does. */
package kd.swc.hsbp.business.servicehelper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SWCDataServiceHelper extends HRBaseServiceHelper {
    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }
}
