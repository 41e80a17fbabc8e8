/* Stand-in for the host platform: the languages, and the current one from the request context. */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN,
    en_US,
    zh_TW;

    /** The language of the current request. */
    public static Lang get() {
        return valueOf(RequestContext.get().getLang());
    }
}
