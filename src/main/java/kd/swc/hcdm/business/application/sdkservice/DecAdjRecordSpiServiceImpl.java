/*
 * Implements IDecAdjRecordSpiService by passing every call, with its arguments unchanged, to the
 * static method of the same name on DecAdjRecordApiHelper and returning the result as is. Saving,
 * the four terminate variants and the queries share no state here, so any ordering rules between
 * them belong to the helper.
 */
package kd.swc.hcdm.business.application.sdkservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjRecordSpiService;
import kd.swc.hcdm.business.application.helper.DecAdjRecordApiHelper;

public class DecAdjRecordSpiServiceImpl implements IDecAdjRecordSpiService {

    @Override
    public Map<String, Object> saveDecAdjRecords(Map<String, Object> param) {
        return DecAdjRecordApiHelper.saveDecAdjRecords(param);
    }

    /**
     * The four terminate methods take the same parameter map and differ only in the helper method
     * they reach: by file, by file item, by assignment or by assignment item.
     */
    public Map<String, Object> terminateByFile(Map<String, Object> param) {
        return DecAdjRecordApiHelper.terminateByFile(param);
    }

    public Map<String, Object> terminateByFileItem(Map<String, Object> param) {
        return DecAdjRecordApiHelper.terminateByFileItem(param);
    }

    @Override
    public Map<String, Object> terminateByAssignment(Map<String, Object> param) {
        return DecAdjRecordApiHelper.terminateByAssignment(param);
    }

    public Map<String, Object> terminateByAssignmentItem(Map<String, Object> param) {
        return DecAdjRecordApiHelper.terminateByAssignmentItem(param);
    }

    @Override
    public Map<String, Object> getLastDecAdjRecords(Map<String, Object> param) {
        return DecAdjRecordApiHelper.getLastDecAdjRecords(param);
    }

    public DynamicObjectCollection getDecAdjRecordInfos(List<String> selectProperties, List<QFilter> qFilters, String orderBy, int start, int limit) {
        return DecAdjRecordApiHelper.getDecAdjRecordInfos(selectProperties, qFilters,orderBy,start,limit);
    }

    public DynamicObjectCollection getEffectDecAdjRecordInfos(List<String> selectProperties, List<QFilter> qFilters, String orderBy, int start, int limit) {
        return DecAdjRecordApiHelper.getEffectDecAdjRecordInfos(selectProperties, qFilters,orderBy,start,limit);
    }

    /**
     * Unlike getEffectDecAdjRecordInfos, this also passes a list of adjFileBoIds ahead of the
     * filters. Paging by start and limit, and ordering by orderBy, are left to the helper.
     */
    public DynamicObjectCollection getEffectDecAdjRecordInfosByAdjFileBoId(List<String> selectProperties,
                                                                           List<Long> adjFileBoIds,List<QFilter> qFilters,String orderBy,int start, int limit) {
        return DecAdjRecordApiHelper.getEffectDecAdjRecordInfosByAdjFileBoId(selectProperties,adjFileBoIds,qFilters, orderBy,start,limit);
    }

}
