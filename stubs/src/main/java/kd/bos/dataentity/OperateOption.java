/* Stand-in for the host platform: the options of an operation, a map of named text variables. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The variable's value, or the default when the variable is not set. */
    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    /** Whether the variable is set; if so, its value is put in the holder. */
    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        if (!variables.containsKey(name)) {
            return false;
        }
        value.setValue(variables.get(name));
        return true;
    }
}
