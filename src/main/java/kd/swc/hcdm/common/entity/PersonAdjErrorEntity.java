/*
 * A message recorded on a row during person salary matching (the row's "_errorMsgList"): either a
 * coded PersonAdjBizMsg, rendered per bill entity from the row's data, or a ready text; with its
 * level (error or warning) and the show priority that decides which messages reach the user.
 */
package kd.swc.hcdm.common.entity;

import java.text.MessageFormat;
import java.util.Map;

import kd.swc.hcdm.common.applybill.enums.AdjBizEntityType;
import kd.swc.hcdm.common.applybill.enums.PersonAdjBizMsg;
import kd.swc.hcdm.common.applybill.enums.PersonAdjMsgLevel;
import kd.swc.hcdm.common.applybill.enums.PersonAdjMsgShowPriority;

public class PersonAdjErrorEntity {

    private final PersonAdjBizMsg errorMsg;
    private final String msg;
    private final PersonAdjMsgLevel msgLevel;
    private PersonAdjMsgShowPriority msgPriority;

    public PersonAdjErrorEntity(PersonAdjBizMsg errorMsg, PersonAdjMsgLevel msgLevel, PersonAdjMsgShowPriority msgPriority) {
        this.errorMsg = errorMsg;
        this.msg = null;
        this.msgLevel = msgLevel;
        this.msgPriority = msgPriority;
    }

    public PersonAdjErrorEntity(String msg, PersonAdjMsgLevel msgLevel, PersonAdjMsgShowPriority msgPriority) {
        this.errorMsg = null;
        this.msg = msg;
        this.msgLevel = msgLevel;
        this.msgPriority = msgPriority;
    }

    /**
     * The coded message's code; null for a ready text.
     */
    public String getErrorCode() {
        return errorMsg == null ? null : errorMsg.getCode();
    }

    /**
     * Whether the coded message, as worded for this bill entity, is merged per file into one
     * message listing the standard items.
     */
    public boolean isNeedItemGroup(AdjBizEntityType entityType) {
        return errorMsg != null && errorMsg.getMsgDataDesc(entityType).isNeedItemGroup();
    }

    /**
     * A ready text is returned as it is. A coded message takes its wording for the bill entity and
     * fills each parameter by name from the first of extraParams, the row's data and the common
     * parameters that has a non-empty value (so an empty grouped item name falls back to the
     * row's own); a value found nowhere gives an empty text.
     */
    public String getMsg(Map<String, Object> dataMap, Map<String, Object> commonParam, Map<String, ?> extraParams,
            AdjBizEntityType entityType) {
        if (errorMsg == null) {
            return msg;
        }
        PersonAdjBizMsg.MsgDataDesc desc = errorMsg.getMsgDataDesc(entityType);
        String text = desc.getLocaleName().loadKDString();
        String[] paramNames = desc.getParamNames();
        if (paramNames == null || paramNames.length == 0) {
            return text;
        }
        Object[] values = new Object[paramNames.length];
        for (int i = 0; i < paramNames.length; i++) {
            Object value = valueOf(paramNames[i], extraParams, dataMap, commonParam);
            values[i] = value == null ? "" : String.valueOf(value);
        }
        return MessageFormat.format(text, values);
    }

    @SafeVarargs
    private static Object valueOf(String name, Map<String, ?>... sources) {
        for (Map<String, ?> source : sources) {
            Object value = source == null ? null : source.get(name);
            if (value != null && !"".equals(value)) {
                return value;
            }
        }
        return null;
    }

    public PersonAdjBizMsg getErrorMsg() {
        return errorMsg;
    }

    public PersonAdjMsgLevel getMsgLevel() {
        return msgLevel;
    }

    public PersonAdjMsgShowPriority getMsgPriority() {
        return msgPriority;
    }

    public void setMsgPriority(PersonAdjMsgShowPriority msgPriority) {
        this.msgPriority = msgPriority;
    }
}
