/*
 * Turns a message that requests a candidate salary-setting activity into that activity.
 * dealMessage parses the payload into a map, picks an ActivityDealer by bindBizKey, and looks up
 * activities already tied to the bill id. A live activity of the same process instance marks a
 * repeat, which is acknowledged with no work. Otherwise earlier activities are cancelled, a new
 * one is generated, a creation event is published and the message is acknowledged; any failure
 * sends an error notice, denies the message and rethrows.
 */
package kd.swc.hcdm.business.mq;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.swc.hcdm.business.domain.activity.candsetsal.CandSetSalActDynHelper;
import kd.swc.hcdm.business.domain.activity.dealer.ActivityDealer;
import kd.swc.hcdm.business.domain.activity.msg.ActivityMsgHelper;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;

import org.apache.commons.lang3.StringUtils;

public class CandSetSalActConsumer extends HRMessageConsumer {
    private static final Log logger = LogFactory.getLog(CandSetSalActConsumer.class);

    private static final String INSTANCE_ID = "instanceId";

    private static final String BIZ_BILL_ID = "bizBillId";

    private static final String BIND_BIZ_KEY = "bindBizKey";

    private static final String BIZ_BILL_KEY = "bizBillKey";

    private static final String MSGPUBNUM_CANDSETSAL = "MP20230720001094";

    private static final Long ACTION_ID_CANDSETSAL = 1733405590534784000L;

    @Override
    protected void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        dealMessage(message, messageId, resend, acker);
    }

    public void dealMessage(Object msg, String msgId, boolean resend, MessageAcker acker) {
        // Starts at 0 so the catch block still has an id to report if parsing fails before the
        // real instance id is read.
        Long instanceId = 0L;
        try {
            logger.info("CandSetSalActConsumer onMessage start msg: {}", msg);
            //获取事件和业务数据
            Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(msg);

            Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
            // String.valueOf turns a missing key into the text "null" rather than a null
            // reference, so these keys are never null.
            String bizBillKey = String.valueOf(messageObj.get(BIZ_BILL_KEY));
            String bindBizKey = String.valueOf(messageObj.get(BIND_BIZ_KEY));
            instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));

            //设置活动处理服务
            ActivityDealer activityDealer = ActivityDealer.getActivityDealer(bindBizKey);

            //关闭任务；同一流程实例下已有未取消（状态非40）的任务时视为重复消息
            DynamicObject[] bizActDyns = CandSetSalActDynHelper.queryByOnbrdInfoIds(Lists.newArrayList(bizBillId));
            if (bizActDyns != null && bizActDyns.length != 0) {
                List<DynamicObject> cancelActDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
                for (DynamicObject bizActDyn : bizActDyns) {
                    String actStatus = bizActDyn.getString("activitybase.activitystatus");
                    // The duplicate check runs inside the loop, so a match returns before any
                    // activity is cancelled, even those already collected.
                    if (!StringUtils.equals(actStatus, "40")
                            && instanceId.equals(bizActDyn.getLong("activitybase.activityins.id"))) {
                        logger.info("CandSetSalActConsumer onMessage repeat msg: {}", msg);
                        acker.ack(msgId);
                        return;
                    }
                    // Only reached when no duplicate has matched yet, so after the loop every
                    // queried activity is collected, including cancelled ones and those from other
                    // process instances.
                    cancelActDyns.add(bizActDyn);
                }
                if (!CollectionUtils.isEmpty(cancelActDyns)) {
                    activityDealer.batchCancelActivity(cancelActDyns.toArray(new DynamicObject[cancelActDyns.size()]), "1");
                }
            }
            //生成任务
            DynamicObject dynamicObject = activityDealer.generateActivity(bindBizKey, bizBillKey, bizBillId, instanceId);
            // A null result means no activity was produced; the message is still acknowledged
            // rather than denied.
            if (null == dynamicObject) {
                acker.ack(msgId);
                return;
            }

            //触发定薪活动创建事件
            sendCandSetSalMsg(dynamicObject.getLong("id"), messageObj);

            // 将消息应答
            acker.ack(msgId);
        } catch (Exception ex) {
            logger.info("CandSetSalActConsumer onMessage msg: {}; error: {}", msg, ex);
            // The start-error notice is skipped only for a KDBizException whose code equals the
            // GENERATE_NUMBER_ERROR scene code. Every other failure sends it for the instance id,
            // which is 0 if it was never parsed.
            if (!(ex instanceof KDBizException) || !(ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR.getSceneCode()).equals(((KDBizException) ex).getErrorCode().getCode())) {
                ActivityMsgHelper.sendMsgByInstanceId(instanceId, ActivityMsgSceneEnum.GENERATE_START_ERROR);
            }
            //消息打回队列
            acker.deny(msgId);
            // After the deny, the exception is rethrown wrapped in a KDBizException, so the caller
            // of dealMessage fails as well.
            throw new KDBizException(ex, new ErrorCode("", "CandSetSalActConsumer onMessage error"));
        }
    }

    /**
     * 触发定薪活动创建事件
     *
     * @param actId 活动id
     * @param messageObj 消息内容
     */
    private void sendCandSetSalMsg(Long actId, Map<String, Object> messageObj) {
        try {

            JSONObject jsonObject = new JSONObject();
            // The whole parsed message map is forwarded as the event payload, with the new
            // activity id as businesskey.
            jsonObject.put("data", messageObj);
            jsonObject.put("entityNumber", "hcdm_candsetsalact");
            jsonObject.put("appId", "hcdm");
            jsonObject.put("businesskey", actId);
            EventServiceHelper.triggerEventSubscribe("hcdm_candsetsalact.create", jsonObject.toJSONString());

        } catch (Exception e) {
            logger.error("CandSetSalActConsumer sendCandSetSalMsg error:", e);
            // This exception reaches dealMessage's catch block, so a failed event leaves the
            // message denied even though the activity was already generated.
            throw new KDBizException(e, new ErrorCode("", "CandSetSalActConsumer sendCandSetSalMsg error"));
        }
    }
}
