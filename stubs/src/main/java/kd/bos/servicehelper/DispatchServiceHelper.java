/* Stand-in for the host platform: a call to another application's service, answered by kd.bos.host.RemoteServices. */
package kd.bos.servicehelper;

import kd.bos.host.RemoteServices;

public final class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }
}
