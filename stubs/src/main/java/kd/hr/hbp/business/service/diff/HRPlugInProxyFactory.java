/*
 * Stand-in for the HR platform's extension-point factory: the plugins registered for an extension
 * point are the implementations of its interface listed in META-INF/services (java.util.ServiceLoader);
 * the proxy runs them together with the default plugin the caller passes in.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            plugins.add(plugin);
        }
        return new HRPluginProxy<>(defaultPlugin, plugins);
    }
}
