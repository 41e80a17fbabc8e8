/* Stand-in for the host platform: localized texts. It returns the default text, with {0}, {1}... filled from the arguments. */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return format(text, args);
    }

    public static LocaleString getLocaleString(String text, String resourceId, String project) {
        return new LocaleString(text);
    }

    public static String format(String text, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
