/*
 * Service of the salary decision/adjustment apply bills: save a draft bill, delete bills by number.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public interface IApplyBillSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IApplyBillSpiService get() {
        return ServiceLoader.load(IApplyBillSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IApplyBillSpiService.class.getName()));
    }

    Map<String, Object> saveDraftApplyBill(Map<String, Object> param);

    Map<String, Object> deleteApplyBill(List<String> applyBillNos);
}
