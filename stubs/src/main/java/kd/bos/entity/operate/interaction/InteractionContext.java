/* Stand-in for the host platform: what to show the user when an operation asks for confirmation. */
package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

public class InteractionContext {
    private String custShowFormId;
    private final Map<String, Object> custShowParameter = new LinkedHashMap<>();

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    public Map<String, Object> getCustShowParameter() {
        return custShowParameter;
    }
}
