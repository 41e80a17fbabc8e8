/*
 * Creates, queries and saves hcdm_activitybase records tied to activity instances.
 * createActBaseByInsId numbers a new record through the code rule service and links it to an
 * instance; if numbering fails it may send an error message, gated by a per-instance distributed
 * lock and the getMsgByInstanceId count check, and then always throws. Other helpers, such as
 * ActivityDealHelper, save records through the save methods here.
 */
package kd.swc.hcdm.business.domain.activity;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.activity.msg.ActivityMsgHelper;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class ActivityBaseDynHelper {

    private static Log LOGGER = LogFactory.getLog(ActivityBaseDynHelper.class);

    /**
     * Static helper bound to hcdm_activitybase; every query and save in this class goes through
     * it.
     */
    static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");

    /**
     * 实例化活动基础实体
     *
     * @param instanceId 活动实例主键id
     * @return activityBaseDyn
     */
    public static DynamicObject createActBaseByInsId(Long instanceId) {

        DynamicObject activityBaseDyn = serviceHelper.generateEmptyDynamicObject();
        try {
            // An empty number after injection counts as failure, so it is thrown into the same
            // catch block as a code rule exception.
            CodeRuleServiceHelper.injectNumbers("hcdm_activitybase",
                    Lists.newArrayList(activityBaseDyn));
            if (StringUtils.isEmpty(activityBaseDyn.getString("number"))) {
                throw new KDBizException("generateActivity generate number is null...");
            }
        } catch (Exception ext) {
            LOGGER.error("ActivityBaseDynHelper createActBaseByInsId generate activity number is error:", ext);

            // The lock key contains the instance id, so concurrent failures for one instance
            // serialise the check-and-send while other instances proceed; a caller that cannot get
            // the lock within the tryLock timeout skips the message.
            String lockKey = "_generateCandidateNumberErrMsgSendCount_" + instanceId;
            DLock lock = DLock.create(lockKey);
            try {
                if (lock.tryLock(10 * 1000)) {
                    if (ActivityBaseDynHelper.getMsgByInstanceId(instanceId, ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR)) {
                        ActivityMsgHelper.sendMsgByInstanceId(instanceId, ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR);
                        LOGGER.info("ActivityBaseDynHelper sendMsgByInstanceId generate activity number error msg success");
                    }
                } else {
                    LOGGER.info("ActivityBaseDynHelper sendMsgByInstanceId generate activity number error msg fail");
                }
            } finally {
                lock.unlock();
                lock.close();
            }

            // Whether or not a message went out, the method ends with a KDBizException carrying
            // the GENERATE_NUMBER_ERROR scene code and the original cause, so callers never get an
            // unnumbered record.
            throw new KDBizException(ext, new ErrorCode(ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR.getSceneCode(),
                    "generate activity number is error..."));
        }

        // Only the id is set on the hrcs_activityins object, so it serves as a reference for
        // activityins; activitystatus starts at "0".
        DynamicObject activityInsDyn = serviceHelper.generateEmptyDynamicObject("hrcs_activityins");
        activityInsDyn.set("id", instanceId);
        activityBaseDyn.set("activityins", activityInsDyn);
        activityBaseDyn.set("activitystatus", "0");

        return activityBaseDyn;
    }

    /**
     * Returns false when the instance is missing, else true while the count read from the
     * SWCAppCache keyed by scene code and bizbillid is under 3, a missing entry counting as 0: a
     * count of 2 gives true, 3 gives false.
     */
    public static boolean getMsgByInstanceId(Long instanceId, ActivityMsgSceneEnum generateNumberError) {

        String selectFields = "bizbillid,bizkey,handlers";
        DynamicObject instanceDyn = ActInstanceHelper.getActivityInsById(selectFields, instanceId);
        if (instanceDyn == null) {
            LOGGER.info("ActivityMsgHelper sendMsgByInstanceId error instanceId is not exist : {}",
                    instanceId);
            return false;
        }

        long bizBillId = instanceDyn.getLong("bizbillid");
        String cacheKey = generateNumberError.getSceneCode() + "_" + bizBillId;
        ISWCAppCache appCache = SWCAppCache.get(cacheKey);
        Integer sendCount = (Integer) appCache.get("sendCount", Integer.class);
        if (sendCount == null) {
            sendCount = 0;
        }

        if (sendCount < 3) {
            return true;
        }
        return false;
    }


    /**
     * 统计当前用户管理的活动基础信息id
     *
     * @return 当前用户管理的活动基础信息id
     */
    public static Set<Long> queryIdByCurrUser() {
        long currUserId = RequestContext.get().getCurrUserId();

        DynamicObject[] query = serviceHelper
                .query("id", new QFilter[]{
                        new QFilter("activityins.handlers.fbasedataid_id", "=", currUserId)
                });
        if (query == null || query.length == 0) {
            return new HashSet<>(0);
        }
        return Arrays.stream(query).map(obj->obj.getLong("id")).collect(Collectors.toSet());
    }


    public static void saveOne(DynamicObject activityBaseDyn) {
        serviceHelper.saveOne(activityBaseDyn);
    }

    public static void save(DynamicObject[] activityBaseDyns) {
        serviceHelper.save(activityBaseDyns);
    }

    /**
     * Default filter excludes records whose activitystatus is "40".
     */
    public static QFilter getDefaultFilter() {
        return new QFilter("activitystatus", "!=", "40");
    }
}
