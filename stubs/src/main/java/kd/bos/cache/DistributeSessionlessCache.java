// Stand-in for the kd.bos platform: a shared cache region holding strings, hashes and lists.
package kd.bos.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    /**
     * Values are kept only in this process's map, unlike the platform cache, which is shared
     * between server nodes.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public Object get(String key) {
        Object value = values.get(key);
        return value instanceof String ? value : null;
    }

    @SuppressWarnings("unchecked")
    public void put(String key, String field, String value) {
        Object hash = values.get(key);
        if (!(hash instanceof Map)) {
            hash = new ConcurrentHashMap<String, String>();
            values.put(key, hash);
        }
        ((Map<String, String>) hash).put(field, value);
    }

    public Object get(String key, String field) {
        Object hash = values.get(key);
        return hash instanceof Map ? ((Map<?, ?>) hash).get(field) : null;
    }

    @SuppressWarnings("unchecked")
    public void addList(String key, String[] items) {
        Object list = values.get(key);
        if (!(list instanceof List)) {
            list = new ArrayList<String>();
            values.put(key, list);
        }
        synchronized (list) {
            ((List<String>) list).addAll(Arrays.asList(items));
        }
    }

    @SuppressWarnings("unchecked")
    public String[] getList(String key) {
        Object list = values.get(key);
        if (!(list instanceof List)) {
            return null;
        }
        synchronized (list) {
            return ((List<String>) list).toArray(new String[0]);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }

    void clear() {
        values.clear();
    }
}
