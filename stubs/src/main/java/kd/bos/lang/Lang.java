/* Stand-in for the host platform: the languages (here only the request context's default), and the current one. */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN;

    /** The language of the current request. */
    public static Lang get() {
        return valueOf(RequestContext.get().getLang());
    }
}
