/*
 * Implements IAdjFileInfoSpiService by passing each call straight to the static method of the same
 * name on AdjFileInfoApiHelper, with the same arguments, and returning its result. The class keeps
 * no state.
 */
package kd.swc.hcdm.business.application.sdkservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.internal.spi.IAdjFileInfoSpiService;
import kd.swc.hcdm.business.application.helper.AdjFileInfoApiHelper;

/**
 * 定调薪档案信息SPI实现
 *
 */
public class AdjFileInfoSpiServiceImpl implements IAdjFileInfoSpiService {

    @Override
    public Map<String, Object> saveAdjFile(Map<String, Object> param) {
        return AdjFileInfoApiHelper.saveAdjFile(param);
    }

    public Map<String, Object> unableAdjFile(Map<String, Object> param) {
        return AdjFileInfoApiHelper.unableAdjFile(param);
    }

    public Map<String, Object> abandonAdjFile(List<Long> adjFileBoIds) {
        return AdjFileInfoApiHelper.abandonAdjFile(adjFileBoIds);
    }

    @Override
    public Map<String, Object> matchAdjFileVersion(Map<String, Object> param) {
        return AdjFileInfoApiHelper.matchAdjFileVersion(param);
    }

    /**
     * start, limit and orderBy reach the helper untouched, so paging and ordering follow the
     * helper's rules. An empty qFilters list is passed on as it is.
     */
    public DynamicObjectCollection getAdjFileInfos(List<String> selectProperties,
                                                   List<QFilter> qFilters, String orderBy, int start, int limit) {
        return AdjFileInfoApiHelper.getAdjFileInfos(selectProperties, qFilters,orderBy,start,limit);
    }

    /**
     * Takes the same arguments as getAdjFileInfos but reaches getEffectAdjFileInfos instead, so
     * callers pick the record set by picking the method.
     */
    public DynamicObjectCollection getEffectAdjFileInfos(List<String> selectProperties,
                                                         List<QFilter> qFilters, String orderBy, int start, int limit) {
        return AdjFileInfoApiHelper.getEffectAdjFileInfos(selectProperties, qFilters, orderBy,start, limit);
    }

}
