/*
 * Service of the salary adjustment confirmations: adds new confirmation persons.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.Map;
import java.util.ServiceLoader;

public interface IAdjConfirmSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IAdjConfirmSpiService get() {
        return ServiceLoader.load(IAdjConfirmSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IAdjConfirmSpiService.class.getName()));
    }

    Map<String, Object> addNewAdjConfirmPerson(Map<String, Object> param);
}
