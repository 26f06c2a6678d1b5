// Stand-in for the kd.bos platform: the extension plug-ins registered for a scene (none unless registered).
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> REGISTERED = new LinkedHashMap<>();

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String caseName) {
        List<T> plugins = new ArrayList<>();
        synchronized (REGISTERED) {
            for (Object plugin : REGISTERED.getOrDefault(caseName, new ArrayList<>())) {
                if (type.isInstance(plugin)) {
                    plugins.add(type.cast(plugin));
                }
            }
        }
        return new PluginProxy<>(plugins);
    }

    /** What the platform's extension deployment does: adds a plug-in to a scene. */
    public static void register(String caseName, Object plugin) {
        synchronized (REGISTERED) {
            REGISTERED.computeIfAbsent(caseName, k -> new ArrayList<>()).add(plugin);
        }
    }

    /** Drops every registered plug-in. */
    public static void clear() {
        synchronized (REGISTERED) {
            REGISTERED.clear();
        }
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls each plug-in in its order and returns their results. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(function.apply(plugin));
        }
        return results;
    }
}
