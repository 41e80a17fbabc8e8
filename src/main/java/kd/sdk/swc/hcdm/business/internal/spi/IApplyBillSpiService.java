/*
 * Service of the salary decision/adjustment apply bills: save a draft bill, delete bills by number.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;

public interface IApplyBillSpiService {
    Map<String, Object> saveDraftApplyBill(Map<String, Object> param);

    Map<String, Object> deleteApplyBill(List<String> applyBillNos);
}
