/*
 * Stand-in for the host platform's extension factory: the extensions of an interface are its
 * implementations listed in META-INF/services (java.util.ServiceLoader). getExtension(key) creates the
 * one registered for the key: the implementation whose simple class name starts, ignoring case, with
 * the key less its application prefix ("hcdm_candsetsalact" -> CandSetSalAct...).
 */
package kd.bos.extension;

import java.util.Locale;
import java.util.ServiceLoader;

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
        String name = key.substring(key.indexOf('_') + 1).toLowerCase(Locale.ROOT);
        for (ServiceLoader.Provider<T> provider : ServiceLoader.load(type).stream().toList()) {
            if (provider.type().getSimpleName().toLowerCase(Locale.ROOT).startsWith(name)) {
                return provider.get();
            }
        }
        throw new KDBizException("No extension of " + type.getName() + " is registered for " + key + ".");
    }
}
