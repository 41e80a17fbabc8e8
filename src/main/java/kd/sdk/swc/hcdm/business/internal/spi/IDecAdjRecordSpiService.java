/*
 * Service of the salary decision/adjustment records for other modules: save, terminate by
 * assignment, and read the last records.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.Map;
import java.util.ServiceLoader;

public interface IDecAdjRecordSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IDecAdjRecordSpiService get() {
        return ServiceLoader.load(IDecAdjRecordSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IDecAdjRecordSpiService.class.getName()));
    }

    Map<String, Object> saveDecAdjRecords(Map<String, Object> param);

    Map<String, Object> terminateByAssignment(Map<String, Object> param);

    Map<String, Object> getLastDecAdjRecords(Map<String, Object> param);
}
