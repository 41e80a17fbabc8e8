/*
 * Static facade over AdjFileInfoServiceHelper for saving, failing, abandoning and version-matching
 * adjustment files, and for listing a person's files. Each write method creates a new helper per
 * call, logs any exception and throws the one built by CommonHcdmBizHelper.getErrorMessage. The
 * two list methods pass their arguments straight to the static query methods and let exceptions
 * propagate unchanged.
 */
package kd.swc.hcdm.business.application.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.domain.salaryadjfile.AdjFileInfoServiceHelper;

/**
 * Holds no state, so every method can be called independently and in any order.
 */
public class AdjFileInfoApiHelper {

    private static final Log log = LogFactory.getLog(AdjFileInfoApiHelper.class);

    /**
     * 保存新文件结果
     *
     * @param param 定调薪文件参数：
     *              firstTimeSave：首次保存，true：是；false：否。
     *              firstTimeSave=true。则presonSal表id不能为空，
     *              orgId默认为对应的人事/薪酬业务单元，
     *<br/>             adjFileBoId，adjAppId，calPlanId表id默认为空即可。
     *
     *      <br/>        firstTimeSave=false。则adjFileBoId，presalId表id不能为空，
     *      <br/>       orgId，adjFileBoId，adjAppId，calPlanId表id可以根据个人权限设置覆盖初始值
     *
     * @return 定调薪文件表数据id {@link java.util.Map} key：adjFileBoId value：adjAppId
     */
    public static Map<String, Object> saveAdjFile(Map<String, Object> param) {
        try {
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            // This method does no checking of firstTimeSave or the required ids itself; the map
            // goes to the helper as is.
            return helper.saveAdjFile(param);
        } catch (Exception ex) {
            log.info("error %s", ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    /**
     * 设定薪酬失败
     *
     * @param param 设定薪酬参数：
     *              presalId：人员薪酬信息表id
     *              adjDate：调薪日期
     *              reasonId：设定失败原因id
     *              remark：其它原因备注，原因id选其它时有效。
     *
     * @return 设定薪酬结果 {@link java.util.Map} sucess：是否成功（true/false），message：异常信息，
     * resultId：定调薪文件表 id，resultNo：定调薪文件表 编号
     */
    public static Map<String, Object> unableAdjFile(Map<String, Object> param) {
        try {
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            // Passes the whole parameter map, including reasonId and remark, to the helper without
            // inspecting it, and returns the result map as the helper built it.
            return helper.unableAdjFile(param);
        } catch (Exception ex) {
            log.info("error %s", ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    /**
     * 作废当前薪酬方案文件
     *
     * @param adjFileBoIds 需要作废的方案id列表
     * @return 作废结果 {@link java.util.Map} sucess：是否成功（true/false），message：异常信息
     */
    public static Map<String, Object> abandonAdjFile(List<Long> adjFileBoIds) {
        try {
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            // The id list is handed over as given, so how an empty or null list is treated depends
            // on the helper.
            return helper.abandonAdjFile(adjFileBoIds);
        } catch (Exception ex) {
            log.info("error %s", ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    /**
     * 定调薪文件版本匹配
     *
     * @param param 参数
     * @return 版本匹配结果 {@link java.util.Map} sucess：是否成功（true/false），message：异常信息
     */
    public static Map<String, Object> matchAdjFileVersion(Map<String, Object> param) {
        try {
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            // Exceptions from version matching are logged and rethrown instead of being folded
            // into the returned map.
            return helper.matchAdjFileVersion(param);
        } catch (Exception ex) {
            log.info("error %s", ex);
            throw CommonHcdmBizHelper.getErrorMessage(ex);
        }
    }

    /**
     * 列表返回当前人员所有文件
     * @param selectProperties 查询字段
     * @param qFilters 过滤条件集合
     * @param orderBy 排序
     * @return 列表返回当前人员所有文件 {@link DynamicObjectCollection}
     */
    public static DynamicObjectCollection getAdjFileInfos(List<String> selectProperties, List<QFilter> qFilters,
                                                          String orderBy, int start, int limit)
    {
        // No try block here, so query errors reach the caller as thrown; start and limit go to the
        // helper unchanged.
        return AdjFileInfoServiceHelper.
             getAdjFileInfos(selectProperties, qFilters, orderBy, start, limit);
    }

    /**
     * 列表返回当前人员生效文件
     * @param selectProperties 查询字段
     * @param qFilters 过滤条件集合
     * @param orderBy 排序
     * @return 列表返回当前人员生效文件 {@link DynamicObjectCollection}
     */
    public static DynamicObjectCollection getEffectAdjFileInfos(List<String> selectProperties, List<QFilter> qFilters,
                                                                String orderBy, int start, int limit)
    {
        // Same pass-through as getAdjFileInfos, but it calls the effective-file query.
        return AdjFileInfoServiceHelper.
            getEffectAdjFileInfos(selectProperties, qFilters, orderBy, start, limit);
    }
}
