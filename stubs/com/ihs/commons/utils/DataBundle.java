// Stand-in for the maker's framework notification payload (HSBundle).
package com.ihs.commons.utils;

import java.util.HashMap;
import java.util.Map;

public class DataBundle {

    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    /** 0 when the key is absent. */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
