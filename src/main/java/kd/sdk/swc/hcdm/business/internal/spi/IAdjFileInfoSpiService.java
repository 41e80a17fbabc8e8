/*
 * Service of the salary adjustment files for other modules: save files and match file versions.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.Map;
import java.util.ServiceLoader;

public interface IAdjFileInfoSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IAdjFileInfoSpiService get() {
        return ServiceLoader.load(IAdjFileInfoSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IAdjFileInfoSpiService.class.getName()));
    }

    Map<String, Object> saveAdjFile(Map<String, Object> param);

    Map<String, Object> matchAdjFileVersion(Map<String, Object> param);
}
