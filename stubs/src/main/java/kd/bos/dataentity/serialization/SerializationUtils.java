/* Stand-in for the host platform: an object as JSON text (fastjson), encoded in Base64. */
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    private SerializationUtils() {
    }

    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }
}
