/*
 * Service of the salary decision/adjustment records for other modules: save, terminate by file,
 * file item, assignment or assignment item, read the last records, and query records.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface IDecAdjRecordSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IDecAdjRecordSpiService get() {
        return ServiceLoader.load(IDecAdjRecordSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IDecAdjRecordSpiService.class.getName()));
    }

    Map<String, Object> saveDecAdjRecords(Map<String, Object> param);

    Map<String, Object> terminateByFile(Map<String, Object> param);

    Map<String, Object> terminateByFileItem(Map<String, Object> param);

    Map<String, Object> terminateByAssignment(Map<String, Object> param);

    Map<String, Object> terminateByAssignmentItem(Map<String, Object> param);

    Map<String, Object> getLastDecAdjRecords(Map<String, Object> param);

    DynamicObjectCollection getDecAdjRecordInfos(List<String> selectProperties, List<QFilter> qFilters, String orderBy,
        int start, int limit);

    DynamicObjectCollection getEffectDecAdjRecordInfos(List<String> selectProperties, List<QFilter> qFilters,
        String orderBy, int start, int limit);

    DynamicObjectCollection getEffectDecAdjRecordInfosByAdjFileBoId(List<String> selectProperties,
        List<Long> adjFileBoIds, List<QFilter> qFilters, String orderBy, int start, int limit);
}
