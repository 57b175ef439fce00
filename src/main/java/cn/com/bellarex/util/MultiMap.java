/*
 * Maps each key to a list of distinct values, backed by a ConcurrentHashMap of ArrayLists. put
 * creates a key's list on first use and skips any value the list already holds, compared with
 * equals.
 */
package cn.com.bellarex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 简化版的多值映射
 * 
 */
public class MultiMap<K, V> {

    private Map<K, List<V>> map;

    public MultiMap() {
        // ConcurrentHashMap rejects null keys, so get, put and containsKey throw on a null key.
        this(0);
    }

    public MultiMap(int size) {
        map = new ConcurrentHashMap<K, List<V>>(size);
    }

    /**
     * Returns the stored list itself, or null for an unknown key.
     */
    public List<V> get(K k) {
        return map.get(k);
    }

    public void put(K k, V v) {
        List<V> list = map.get(k);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(k, list);
        }
        if (!containsEntry(k, v)) {
            list.add(v);
        }
    }

    public void clear() {
        Set<Entry<K, List<V>>> entrySet = map.entrySet();
        for (Entry<K, List<V>> entry : entrySet) {
            List<V> values = entry.getValue();
            if (values != null) {
                // Emptying each list first also empties any list a caller got earlier from get.
                values.clear();
            }
        }
        map.clear();
    }

    public boolean containsKey(K k) {
        return map.containsKey(k);
    }

    public boolean containsEntry(K k, V v) {
        boolean contains = false;
        List<V> list = map.get(k);
        if (list != null) {
            contains = list.contains(v);
        }
        return contains;
    }
}
