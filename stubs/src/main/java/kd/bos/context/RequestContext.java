/*
 * Stand-in for the host platform: the request context of the current thread (user, org, language,
 * tenant, account). A thread without one gets a copy of the default context, whose user and org come
 * from the system properties kd.user.id and kd.org.id.
 */
package kd.bos.context;

import java.io.Serializable;
import java.util.UUID;

public class RequestContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private long orgId;
    private String lang = "zh_CN";
    private String tenantId = "tenant";
    private String accountId = "account";
    private String traceId = UUID.randomUUID().toString();
    private String requestId = UUID.randomUUID().toString();

    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            context.currUserId = Long.getLong("kd.user.id", 1L);
            context.orgId = Long.getLong("kd.org.id", 1L);
            CURRENT.set(context);
        }
        return context;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = new RequestContext();
        copy.currUserId = context.currUserId;
        copy.orgId = context.orgId;
        copy.lang = context.lang;
        copy.tenantId = context.tenantId;
        copy.accountId = context.accountId;
        copy.traceId = context.traceId;
        CURRENT.set(copy);
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getLang() {
        return lang;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getRequestId() {
        return requestId;
    }
}
