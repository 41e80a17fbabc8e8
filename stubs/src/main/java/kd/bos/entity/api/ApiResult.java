/* Stand-in for the host platform: the result of an open API call: success flag, message and data. */
package kd.bos.entity.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiResult {
    private final boolean success;
    private final String message;
    private final Object data;

    private ApiResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, null, data);
    }

    public static ApiResult fail(String message) {
        return new ApiResult(false, message, null);
    }

    /** The result as the map an API returns: success, message, data. */
    public static Map<String, Object> toMap(ApiResult result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", result.success);
        map.put("message", result.message);
        map.put("data", result.data);
        return map;
    }

    public boolean getSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
