/*
 * Stand-in for the host platform: fills the ${var} and {var} placeholders of a message's title and
 * content. A value comes from the given variables, else the message params, else the field of that
 * name on the message's business row in the store; a placeholder without a value stays as it is.
 */
package kd.bos.workflow.engine.msg;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.DataStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Placeholder names may carry dots, as in {org.name}: only the part before the first dot must be a
 * property of the business row. A value that is itself a row gives its name field, or its key when
 * it has none.
 */
public class MessageTemplateCalculate {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$?\\{([A-Za-z_][\\w.]*)}");

    private MessageTemplateCalculate() {
    }

    public static void updateToDoMsgContent(Object execution, MessageInfo messageInfo, Map<String, Object> variables) {
        DynamicObject row = messageInfo.getEntityNumber() == null || messageInfo.getBizDataId() == null ? null
                : DataStore.find(messageInfo.getEntityNumber(), messageInfo.getBizDataId());
        messageInfo.setMessageTitle(fill(messageInfo.getMessageTitle(), variables, messageInfo.getParams(), row));
        messageInfo.setMessageContent(fill(messageInfo.getMessageContent(), variables, messageInfo.getParams(), row));
    }

    private static LocaleString fill(LocaleString template, Map<String, Object> variables, Map<String, Object> params,
            DynamicObject row) {
        if (template == null || template.getLocaleValue() == null) {
            return template;
        }
        Matcher matcher = PLACEHOLDER.matcher(template.getLocaleValue());
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            Object value = value(matcher.group(1), variables, params, row);
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : String.valueOf(value)));
        }
        matcher.appendTail(result);
        return new LocaleString(result.toString());
    }

    private static Object value(String name, Map<String, Object> variables, Map<String, Object> params, DynamicObject row) {
        if (variables != null && variables.containsKey(name)) {
            return variables.get(name);
        }
        if (params != null && params.containsKey(name)) {
            return params.get(name);
        }
        if (row != null && row.containsProperty(name.contains(".") ? name.substring(0, name.indexOf('.')) : name)) {
            Object value = row.get(name);
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                return ref.containsProperty("name") ? ref.get("name") : ref.getPkValue();
            }
            return value;
        }
        return null;
    }
}
