/*
 * Stand-in for the host platform: triggers a business event. The event number is "<entity>.<operation>"
 * and the variables a JSON object whose "businesskey" names the row; the event goes through
 * kd.bos.host.EventHost to the plugins subscribed to it.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.model.EntityEvent;
import kd.bos.host.EventHost;

public final class EventServiceHelper {
    private EventServiceHelper() {
    }

    public static List<Object> triggerEventSubscribe(String eventNumber, String variables) {
        JSONObject values = variables == null || variables.isEmpty() ? new JSONObject() : JSON.parseObject(variables);
        int dot = eventNumber.lastIndexOf('.');
        String entityNumber = dot < 0 ? values.getString("entityNumber") : eventNumber.substring(0, dot);
        String operation = eventNumber.substring(dot + 1);
        List<String> businesskeys = new ArrayList<>();
        if (values.get("businesskey") != null) {
            businesskeys.add(values.getString("businesskey"));
        }
        return EventHost.publish(new EntityEvent(entityNumber, operation, businesskeys));
    }
}
