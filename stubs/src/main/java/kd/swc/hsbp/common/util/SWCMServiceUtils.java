/* Stand-in for the payroll platform: calls to the services of other applications, answered by the host stand-in's handlers. */
package kd.swc.hsbp.common.util;

import kd.bos.host.RemoteServices;

/**
 * Sends each call on to RemoteServices.invoke with its app, service, method and arguments;
 * invokeBizService drops its cloudId.
 */
public class SWCMServiceUtils {
    private SWCMServiceUtils() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object[] params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }
}
