/*
 * Stand-in for the HR platform's extension-point proxy: it holds the default plugin and the plugins
 * registered for the extension point. callAfter runs the default plugin, then each registered one;
 * callReplaceIfPresent runs the first registered plugin instead of the default when there is one.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final List<T> plugins;

    public HRPluginProxy(T defaultPlugin, List<T> plugins) {
        this.defaultPlugin = defaultPlugin;
        this.plugins = new ArrayList<>(plugins);
    }

    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }

    public <R> R callReplaceIfPresent(Function<T, R> call) {
        if (!plugins.isEmpty()) {
            return call.apply(plugins.get(0));
        }
        return defaultPlugin == null ? null : call.apply(defaultPlugin);
    }
}
