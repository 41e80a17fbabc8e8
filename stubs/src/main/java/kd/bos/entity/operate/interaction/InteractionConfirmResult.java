/* Stand-in for the host platform: the user's answers to operation confirmations, by sponsor. */
package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class InteractionConfirmResult {
    private final Map<String, Object> results = new LinkedHashMap<>();

    /** Reads {"results": {"sponsor": "answer", ...}}; empty text gives no answers. */
    public static InteractionConfirmResult fromJsonString(String json) {
        InteractionConfirmResult result = new InteractionConfirmResult();
        JSONObject object = json == null || json.trim().isEmpty() ? null : JSON.parseObject(json);
        JSONObject answers = object == null ? null : object.getJSONObject("results");
        if (answers != null) {
            result.results.putAll(answers);
        }
        return result;
    }

    public Map<String, Object> getResults() {
        return results;
    }
}
