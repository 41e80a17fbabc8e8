/*
 * Service of the salary adjustment confirmations: adds new confirmation persons.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.Map;

public interface IAdjConfirmSpiService {
    Map<String, Object> addNewAdjConfirmPerson(Map<String, Object> param);
}
