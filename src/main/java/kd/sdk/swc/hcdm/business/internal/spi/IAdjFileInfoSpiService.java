/*
 * Service of the salary adjustment files for other modules: save, close and abandon files, match file
 * versions and list files.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface IAdjFileInfoSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IAdjFileInfoSpiService get() {
        return ServiceLoader.load(IAdjFileInfoSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IAdjFileInfoSpiService.class.getName()));
    }

    Map<String, Object> saveAdjFile(Map<String, Object> param);

    Map<String, Object> matchAdjFileVersion(Map<String, Object> param);

    Map<String, Object> unableAdjFile(Map<String, Object> param);

    Map<String, Object> abandonAdjFile(List<Long> adjFileBoIds);

    DynamicObjectCollection getAdjFileInfos(List<String> selectProperties, List<QFilter> qFilters, String orderBy,
            int start, int limit);

    DynamicObjectCollection getEffectAdjFileInfos(List<String> selectProperties, List<QFilter> qFilters, String orderBy,
            int start, int limit);
}
