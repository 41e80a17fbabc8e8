/*
 * One logic key and its value identifying a timeline of business data.
 */
package kd.sdk.swc.hcdm.common.dto.lineoftime;

import java.io.Serializable;

public class LineOfTimeParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logicKey;
    private Object logicValue;

    public String getLogicKey() {
        return logicKey;
    }

    public void setLogicKey(String logicKey) {
        this.logicKey = logicKey;
    }

    public Object getLogicValue() {
        return logicValue;
    }

    public void setLogicValue(Object logicValue) {
        this.logicValue = logicValue;
    }
}
