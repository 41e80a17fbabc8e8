/*
 * Exposes DecAdj record operations as static calls that delegate to DecAdjRecordServiceHelper. The
 * save, terminate and last-record methods take a parameter map and return a map, and build a fresh
 * service helper for each call. If one fails, it logs the exception and rethrows the throwable
 * that CommonHcdmBizHelper.getErrorMessage produces, so callers always see the converted form. The
 * three query methods call static methods of the service helper directly with no try block, so
 * their exceptions reach the caller unchanged. No state is kept between calls, so the methods can
 * be called in any order.
 */
package kd.swc.hcdm.business.application.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.domain.salaryadjfile.DecAdjRecordServiceHelper;

public class DecAdjRecordApiHelper {

    private static final Log log = LogFactory.getLog(DecAdjRecordApiHelper.class);

    /**
     * Saves the records that param describes. The input map is passed on as is, and the returned
     * map comes straight from the service helper.
     */
    public static Map<String, Object> saveDecAdjRecords(Map<String, Object> param) {
        try {
            DecAdjRecordServiceHelper helper = new DecAdjRecordServiceHelper();
            return helper.saveDecAdjRecords(param);
        }catch (Exception ex) {
            log.info("error %s", ex);
            // Any caught exception, checked or unchecked, is logged first and then replaced by the
            // converted throwable, so the original only reaches the log.
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    public static Map<String, Object> terminateByFile(Map<String, Object> param) {
        try {
            DecAdjRecordServiceHelper helper = new DecAdjRecordServiceHelper();
            return helper.terminateByFile(param);
        }catch (Exception ex) {
            log.info("error %s", ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    /**
     * 根据任职信息，作废任职信息关联的定调薪记录
     */
    public static Map<String, Object> terminateByAssignment(Map<String, Object> param) {
        try {
            DecAdjRecordServiceHelper helper = new DecAdjRecordServiceHelper();
            return helper.terminateByAssignment(param);
        }catch (Exception ex) {
            // This path and terminateByAssignmentItem log at error level, while the file-based and
            // save paths log at info level.
            log.error(ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    public static Map<String, Object> terminateByAssignmentItem(Map<String, Object> param) {
        try {
            DecAdjRecordServiceHelper helper = new DecAdjRecordServiceHelper();
            return helper.terminateByAssignmentItem(param);
        }catch (Exception ex) {
            log.error(ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    public static Map<String, Object> terminateByFileItem(Map<String, Object> param) {
        try {
            DecAdjRecordServiceHelper helper = new DecAdjRecordServiceHelper();
            return helper.terminateByFileItem(param);
        }catch (Exception ex) {
            log.info("error %s", ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    /**
     * Returns whatever map the service helper builds from param. A failure is converted the same
     * way as in the save and terminate methods.
     */
    public static Map<String, Object> getLastDecAdjRecords(Map<String, Object> param) {
        try {
            DecAdjRecordServiceHelper helper = new DecAdjRecordServiceHelper();
            return helper.getLastDecAdjRecords(param);
        }catch (Exception ex) {
            log.info("error %s", ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    /**
     * selectProperties, qFilters, orderBy, start and limit are forwarded unchanged, so paging is
     * defined entirely by the service helper; no exception conversion is applied.
     */
    public static DynamicObjectCollection getDecAdjRecordInfos(List<String> selectProperties,
                                                               List<QFilter> qFilters,
                                                               String orderBy,
                                                               int start,
                                                               int limit) {
        return DecAdjRecordServiceHelper.getDecAdjRecordInfos(selectProperties, qFilters, orderBy, start, limit);
    }

    /**
     * Works the same way as getDecAdjRecordInfos but calls getEffectDecAdjRecordInfos on the
     * service helper, again without exception conversion.
     */
    public static DynamicObjectCollection getEffectDecAdjRecordInfos(List<String> selectProperties,
                                                               List<QFilter> qFilters,
                                                               String orderBy,
                                                               int start,
                                                               int limit) {
        return DecAdjRecordServiceHelper.getEffectDecAdjRecordInfos(selectProperties, qFilters, orderBy, start, limit);
    }

    /**
     * Forwards adjFileBoIds as the list it is given, with no deduplication or empty check at this
     * level.
     */
    public static DynamicObjectCollection getEffectDecAdjRecordInfosByAdjFileBoId(List<String> selectProperties,
                                                                     List<Long> adjFileBoIds,
                                                                     List<QFilter> qFilters,
                                                                     String orderBy,
                                                                     int start,
                                                                     int limit) {
        return DecAdjRecordServiceHelper.getEffectDecAdjRecordInfosByAdjFileBoId(selectProperties, adjFileBoIds, qFilters, orderBy, start, limit);
    }
}
