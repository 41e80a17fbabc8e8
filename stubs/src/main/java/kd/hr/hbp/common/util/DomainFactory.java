/*
 * Stand-in for the HR platform's domain wiring: getInstance creates the class and fills each public
 * setter whose parameter is a domain or entity service (a class marked @HrDomainEntity, or whose simple
 * name ends in "Service") with an instance wired the same way. A service met again while its own wiring
 * is still going on gets the instance already being wired, so cycles end.
 */
package kd.hr.hbp.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public final class DomainFactory {
    private DomainFactory() {
    }

    public static <T> T getInstance(Class<T> type) {
        return create(type, new HashMap<>());
    }

    private static <T> T create(Class<T> type, Map<Class<?>, Object> wiring) {
        Object known = wiring.get(type);
        if (known != null) {
            return type.cast(known);
        }
        T instance;
        try {
            instance = type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new KDBizException(e.getCause(), new ErrorCode("domain", "Cannot create " + type.getName()));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e, new ErrorCode("domain", "Cannot create " + type.getName()));
        }
        wiring.put(type, instance);
        for (Method method : type.getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterCount() == 1
                    && isService(method.getParameterTypes()[0])) {
                try {
                    method.invoke(instance, create(method.getParameterTypes()[0], wiring));
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDBizException(e.getCause(), new ErrorCode("domain", "Cannot wire " + method));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e, new ErrorCode("domain", "Cannot wire " + method));
                }
            }
        }
        return instance;
    }

    private static boolean isService(Class<?> type) {
        if (type.isInterface() || type.isPrimitive() || Modifier.isAbstract(type.getModifiers())) {
            return false;
        }
        return type.isAnnotationPresent(HrDomainEntity.class) || type.getSimpleName().endsWith("Service");
    }
}
