/*
 * Service of the salary adjustment files for other modules: save files and match file versions.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.Map;

public interface IAdjFileInfoSpiService {
    Map<String, Object> saveAdjFile(Map<String, Object> param);

    Map<String, Object> matchAdjFileVersion(Map<String, Object> param);
}
