/* Stand-in for the HR platform: JSON message bodies as maps, and long values of message parameters. */
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Values;

public class HRJSONUtils {
    private HRJSONUtils() {
    }

    /** The message as a map: a JSON text is parsed, a map or bean is converted. */
    public static Map<String, Object> convertJSONObjectToMap(Object message) {
        if (message == null) {
            return new LinkedHashMap<>();
        }
        JSONObject json = message instanceof String ? JSON.parseObject((String) message)
                : (JSONObject) JSON.toJSON(message);
        return new LinkedHashMap<>(json);
    }

    public static Long getLongValOfCustomParam(Object value) {
        return Values.toLong(value);
    }
}
