/*
 * Stand-in for the host platform's service calls between applications: a call to service S, method M
 * is answered by the public static method M of the handler class kd.bos.host.remote.S whose
 * parameters fit the call's arguments. A service without a handler is not deployed here.
 */
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public final class RemoteServices {
    private RemoteServices() {
    }

    public static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object[] args = params == null ? new Object[0] : params;
        Class<?> handler;
        try {
            // The appId only goes into the error text and plays no part in finding the handler,
            // which is looked up by service name alone, whereas a call on the platform names the
            // application it is sent to.
            handler = Class.forName("kd.bos.host.remote." + serviceName);
        } catch (ClassNotFoundException e) {
            throw new KDBizException("Service " + appId + "/" + serviceName + " is not deployed.");
        }
        for (Method method : handler.getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers()) && fits(method, args)) {
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDBizException(e.getCause(), new ErrorCode("service", String.valueOf(e.getCause())));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e, new ErrorCode("service", e.getMessage()));
                }
            }
        }
        throw new KDBizException("Service " + serviceName + " has no method " + methodName + " for these arguments.");
    }

    private static boolean fits(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == long.class ? Long.class : type == int.class ? Integer.class
                : type == boolean.class ? Boolean.class : type == double.class ? Double.class : Object.class;
    }
}
