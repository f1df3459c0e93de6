/*
 * Keeps config values in a HashMap keyed by string, with no expiry.
 */
package com.norsalix.game.colorfy.framework.autopilot;

import java.util.HashMap;

public class ValueCache {

    private HashMap<String, Object> map = new HashMap<>();

    public ValueCache() {

    }

    public String getString(String key, String defaultObj) {
        String result = (String) map.get(key);

        // A missing key and a stored null both yield defaultObj, so contains can be true while the
        // default comes back.
        return null != result ? result : defaultObj;
    }

    public void put(String key, Object obj) {
        map.put(key, obj);
    }

    public boolean contains(String key) {
        return map.containsKey(key);
    }

}
