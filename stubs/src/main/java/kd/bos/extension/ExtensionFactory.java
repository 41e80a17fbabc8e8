/*
 * Stand-in for the host platform's extension factory: the extensions of an interface are registered
 * in the classpath files META-INF/extensions/<interface name>.properties, one "<code>=<class name>" a
 * line. getExtension(code) creates the class registered under the code.
 */
package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class ExtensionFactory<T> {
    private final Class<T> type;

    private ExtensionFactory(Class<T> type) {
        this.type = type;
    }

    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return new ExtensionFactory<>(type);
    }

    public T getExtension(String key) {
        String className = registered(key);
        if (className == null) {
            throw new KDBizException("No extension of " + type.getName() + " is registered for " + key + ".");
        }
        try {
            return type.cast(Class.forName(className.trim()).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e, new ErrorCode("", "Cannot create extension " + className));
        }
    }

    private String registered(String key) {
        try {
            Enumeration<URL> files = type.getClassLoader()
                    .getResources("META-INF/extensions/" + type.getName() + ".properties");
            while (files.hasMoreElements()) {
                Properties registrations = new Properties();
                try (InputStream in = files.nextElement().openStream()) {
                    registrations.load(in);
                }
                if (registrations.getProperty(key) != null) {
                    return registrations.getProperty(key);
                }
            }
        } catch (IOException e) {
            throw new KDBizException("Cannot read the extensions of " + type.getName() + ": " + e.getMessage());
        }
        return null;
    }
}
