/* Stand-in for the host platform: creates an object of a class named at run time (no-arg constructor). */
package kd.bos.dataentity;

import java.lang.reflect.InvocationTargetException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public final class TypesContainer {
    private TypesContainer() {
    }

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new KDBizException(e.getCause(), new ErrorCode("type", "Cannot create " + className));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e, new ErrorCode("type", "Cannot create " + className));
        }
    }
}
