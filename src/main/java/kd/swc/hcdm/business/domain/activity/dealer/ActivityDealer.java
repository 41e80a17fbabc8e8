/*
 * Defines the contract for creating, consenting and cancelling business activities, with a static
 * lookup that picks the implementation registered under a business activity code. Callers get a
 * dealer with getActivityDealer, then call generateActivity for a task instance or the batch
 * consent and cancel methods on business activity entities.
 */
package kd.swc.hcdm.business.domain.activity.dealer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.extension.ExtensionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public interface ActivityDealer {
    Log LOGGER = LogFactory.getLog(ActivityDealer.class);
    /**
     * Implementations are resolved through the platform extension factory for this interface,
     * keyed by the activity code passed to getActivityDealer.
     */
    ExtensionFactory<ActivityDealer> ACTIVITY_MAP = ExtensionFactory.getExtensionFacotry(ActivityDealer.class);

    /**
     * 获取活动生成器
     *
     * @param activityCode 业务活动编码
     * @return 活动生成器
     */
    static ActivityDealer getActivityDealer(String activityCode) {
        try {
            // Any exception from the lookup is logged and rethrown as KDBizException.
            return ACTIVITY_MAP.getExtension(activityCode);
        } catch (Exception e) {
            LOGGER.info("ActivityGenerater getActivityGenerater {}", e);
            throw new KDBizException(e, new ErrorCode("", "ActivityGenerater getActivityGenerater error"));
        }
    }

    /**
     * 创建活动对象
     *
     * @param bindBizKey   绑定业务标识
     * @param bizBillKey   业务单关联编码
     * @param bizBillId    业务单标识
     * @param instanceId   活动实例标识
     * @return 创建的业务活动实体
     */
    DynamicObject generateActivity(String bindBizKey, String bizBillKey, Long bizBillId, Long instanceId);

    /**
     * 创建业务活动和分录实体，不与实例绑定和保存
     *
     * @param activityBase 创建的活动实例实体
     * @param bizBillKey   业务单关联编码
     * @param bizBillId    业务单标识
     * @return 创建的业务活动实体
     */
    DynamicObject createBizActivity(DynamicObject activityBase, String bizBillKey, Long bizBillId);

    /**
     * 批量同意活动
     * @param bizActDyns 业务活动实体
     */
    void batchConsentActivity(DynamicObject[] bizActDyns);

    /**
     * 批量同意活动
     * @param bizActDyns 业务活动实体
     * @param userId 办理人标识
     */
    void batchConsentActivityWithUser(DynamicObject[] bizActDyns, Long userId);

    /**
     * 批量撤销业务活动
     *
     * @param bizActDyns 业务活动实体
     * @param cancelOp   撤销操作类型
     */
    void batchCancelActivity(DynamicObject[] bizActDyns, String cancelOp);
}
