/*
 * Service that fetches the person properties used by salary decisions for an entity and a fetch
 * data type.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.sdk.swc.hcdm.common.dto.adj.PersonPropParam;

public interface IDecAdjPersonPropSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IDecAdjPersonPropSpiService get() {
        return ServiceLoader.load(IDecAdjPersonPropSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IDecAdjPersonPropSpiService.class.getName()));
    }

    Map<String, Object> getPersonProperty(String suitEntity, String fetchDataType, List<PersonPropParam> params);
}
