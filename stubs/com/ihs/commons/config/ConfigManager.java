// Stand-in for the maker's remote config (HSConfig): values come from the optional JSON file
// assets/config.json (absent file = empty config), looked up by path; a missing value gives the
// caller's default.
package com.ihs.commons.config;

import android.content.Context;

import com.ihs.app.framework.AppFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigManager {

    private static final String CONFIG_ASSET = "config.json";

    private static JSONObject root;

    private static synchronized JSONObject getRoot() {
        if (root != null) {
            return root;
        }
        Context context = AppFramework.getContext();
        if (context == null) {
            return new JSONObject();
        }
        JSONObject loaded = new JSONObject();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            loaded = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // no config file: empty config
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        root = loaded;
        return root;
    }

    /** For tests to set a setting: puts the value at the path, creating the objects on the way. */
    public static synchronized void set(Object value, String... path) {
        JSONObject node = getRoot();
        try {
            for (int i = 0; i < path.length - 1; i++) {
                JSONObject next = node.optJSONObject(path[i]);
                if (next == null) {
                    next = new JSONObject();
                    node.put(path[i], next);
                }
                node = next;
            }
            node.put(path[path.length - 1], value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object get(String... path) {
        Object node = getRoot();
        for (String key : path) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node == JSONObject.NULL ? null : node;
    }

    public static int getInt(int defaultValue, String... path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int getInteger(int defaultValue, String... path) {
        return getInt(defaultValue, path);
    }

    public static int optInteger(int defaultValue, String... path) {
        return getInt(defaultValue, path);
    }

    public static float getFloat(float defaultValue, String... path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return defaultValue;
    }

    public static String getString(String defaultValue, String... path) {
        Object value = get(path);
        if (value == null || value instanceof JSONObject || value instanceof JSONArray) {
            return defaultValue;
        }
        return value.toString();
    }

    public static String optString(String defaultValue, String... path) {
        return getString(defaultValue, path);
    }

    /** The list at the path, or null when there is none. */
    public static List<?> getList(String... path) {
        Object value = get(path);
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return null;
    }

    /** The map at the path; empty (never null) when there is none. */
    public static Map<String, ?> getMap(String... path) {
        Object value = get(path);
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        return new HashMap<String, Object>();
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.opt(i)));
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(object.opt(key)));
        }
        return map;
    }
}
