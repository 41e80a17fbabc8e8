/* Stand-in for the host platform: the event of an operation on entity rows; its event number is "<entity>.<operation>". */
package kd.bos.bec.model;

import java.util.ArrayList;
import java.util.List;

public class EntityEvent extends KDBizEvent {
    private static final long serialVersionUID = 1L;
    private final String entityNumber;
    private final String operation;
    private final List<String> businesskeys;

    public EntityEvent(String entityNumber, String operation, List<String> businesskeys) {
        super(entityNumber + "." + operation);
        this.entityNumber = entityNumber;
        this.operation = operation;
        this.businesskeys = new ArrayList<>(businesskeys);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOperation() {
        return operation;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
