/*
 * Sends the message of an activity scene (task started, generation failed) to the handlers of an
 * activity instance, about the business bill the instance is bound to. One message goes out per
 * message template (msg_template) of the scene, through that template's channel; without a template
 * a message-center message carrying the scene's text is sent. Each successful send adds one to the
 * per-bill counter of the scene (app cache sceneCode + "_" + bizbillid, key sendCount) that
 * ActivityBaseDynHelper.getMsgByInstanceId limits repeated sends with. Failures are logged, never
 * thrown, because callers send from their own error handling.
 */
package kd.swc.hcdm.business.domain.activity.msg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.swc.hcdm.business.domain.activity.ActInstanceHelper;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class ActivityMsgHelper {

    private static final Log LOGGER = LogFactory.getLog(ActivityMsgHelper.class);

    private ActivityMsgHelper() {
    }

    public static void sendMsgByInstanceId(Long instanceId, ActivityMsgSceneEnum scene) {
        try {
            // Only these three fields are loaded; reading any other instance field below requires
            // adding it here.
            DynamicObject instanceDyn = ActInstanceHelper.getActivityInsById("bizbillid,bizkey,handlers", instanceId);
            // A missing instance or an instance without handlers ends quietly with a log line, and
            // nothing is counted.
            if (instanceDyn == null) {
                LOGGER.info("ActivityMsgHelper sendMsgByInstanceId error instanceId is not exist : {}", instanceId);
                return;
            }
            List<Long> handlerIds = getHandlerIds(instanceDyn.getDynamicObjectCollection("handlers"));
            if (handlerIds.isEmpty()) {
                LOGGER.info("ActivityMsgHelper sendMsgByInstanceId instance has no handler : {}", instanceId);
                return;
            }
            long bizBillId = instanceDyn.getLong("bizbillid");
            List<MessageInfo> messageInfos = buildMessages(scene, instanceDyn.getString("bizkey"), bizBillId, handlerIds);
            Map<String, Object> result = MessageCenterServiceHelper.batchSendMessages(messageInfos);
            // Success must be exactly Boolean.TRUE; a missing flag, a null result or a string
            // value all count as a failed send.
            if (result == null || !Boolean.TRUE.equals(result.get("success"))) {
                LOGGER.error("ActivityMsgHelper sendMsgByInstanceId send fail, instanceId: {}, description: {}", instanceId,
                        result == null ? null : result.get("description"));
                return;
            }
            // Counting only after a confirmed send keeps failed attempts from using up the
            // per-bill send limit.
            countSend(scene, bizBillId);
            LOGGER.info("ActivityMsgHelper sendMsgByInstanceId success, instanceId: {}, scene: {}", instanceId,
                    scene.getSceneCode());
        } catch (Exception e) {
            // Catches everything, including cache errors from countSend, so callers running in
            // their own error handling never get an exception.
            LOGGER.error("ActivityMsgHelper sendMsgByInstanceId error:", e);
        }
    }

    /**
     * Drops handler rows whose base-data id is 0 and duplicates, keeping first-seen order:
     * handlers 5, 0, 7, 5 give [5, 7]; a null collection gives an empty list.
     */
    private static List<Long> getHandlerIds(DynamicObjectCollection handlers) {
        Set<Long> ids = new LinkedHashSet<>(16);
        if (handlers != null) {
            for (DynamicObject handler : handlers) {
                long id = handler.getLong("fbasedataid_id");
                if (id != 0L) {
                    ids.add(id);
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Title and content are both the scene's localized name; the tag is a fixed localized label
     * for every scene.
     */
    private static List<MessageInfo> buildMessages(ActivityMsgSceneEnum scene, String bizKey, long bizBillId,
            List<Long> handlerIds) {
        String sceneCode = scene.getSceneCode();
        String text = scene.getNameParam().loadKDString();
        String tag = ResManager.loadKDString("定薪任务", "ActivityMsgHelper_0", "swc-hcdm-business");
        SWCDataServiceHelper helper = new SWCDataServiceHelper("msg_template");
        DynamicObjectCollection templates = helper.queryOriginalCollection("msgchannel,msgscene",
                new QFilter[] {new QFilter("msgscene", "=", sceneCode)});
        List<String> channels = new ArrayList<>(4);
        // Channels are gathered in a list, so two templates with the same channel produce two
        // messages.
        for (DynamicObject template : templates) {
            channels.add(template.getString("msgchannel"));
        }
        // Without any template for the scene, the message-center channel alone is used, so at
        // least one message is always built.
        if (channels.isEmpty()) {
            channels.add(MessageChannels.MC.getNumber());
        }
        List<MessageInfo> messageInfos = new ArrayList<>(channels.size());
        for (String channel : channels) {
            MessageInfo info = new MessageInfo();
            info.setType("message");
            info.setTag(tag);
            info.setTitle(text);
            info.setContent(text);
            info.setEntityNumber(bizKey);
            info.setBizDataId(bizBillId);
            info.setTplScene(sceneCode);
            info.setNotifyType(channel);
            info.setSenderId(RequestContext.get().getCurrUserId());
            // Each message gets its own copy of the handler ids, so changing one message's
            // recipients leaves the others unchanged.
            info.setUserIds(new ArrayList<>(handlerIds));
            messageInfos.add(info);
        }
        return messageInfos;
    }

    /**
     * Reads the count and writes it back plus one, starting from 1 when absent: no entry gives 1,
     * a stored 3 gives 4.
     */
    private static void countSend(ActivityMsgSceneEnum scene, long bizBillId) {
        ISWCAppCache appCache = SWCAppCache.get(scene.getSceneCode() + "_" + bizBillId);
        Integer sendCount = appCache.get("sendCount", Integer.class);
        appCache.put("sendCount", sendCount == null ? 1 : sendCount + 1);
    }
}
