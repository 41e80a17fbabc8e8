/*
 * Stand-in for the host platform's message center: sending keeps the messages in memory, in the
 * order sent, where getSentMessages shows them. A batch fails as a whole, with a description, when a
 * message has no channel or no receiver (users, or phone numbers / mail addresses in its params).
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    private static final List<MessageInfo> SENT = new ArrayList<>();

    private MessageCenterServiceHelper() {
    }

    public static synchronized Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        Map<String, Object> result = new HashMap<>(4);
        for (MessageInfo message : messages) {
            String problem = null;
            if (message.getNotifyType() == null || message.getNotifyType().isEmpty()) {
                problem = "no notify type";
            } else if (!hasReceiver(message)) {
                problem = "no receiver";
            }
            if (problem != null) {
                result.put("success", false);
                result.put("description", "Message \"" + message.getTitle() + "\": " + problem + ".");
                return result;
            }
        }
        SENT.addAll(messages);
        result.put("success", true);
        result.put("description", messages.size() + " message(s) sent.");
        return result;
    }

    /** Users, or phone numbers / mail addresses in the params (SMS and mail channels). */
    private static boolean hasReceiver(MessageInfo message) {
        if (message.getUserIds() != null && message.getUserIds().stream().anyMatch(id -> id != null && id != 0L)) {
            return true;
        }
        Map<String, Object> params = message.getParams();
        if (params == null) {
            return false;
        }
        for (String key : new String[] {"phone", "email"}) {
            Object value = params.get(key);
            if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The messages sent so far. */
    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }
}
