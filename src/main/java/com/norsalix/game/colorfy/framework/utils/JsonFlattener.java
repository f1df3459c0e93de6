/*
 * Flattens nested JSON into a map from slash-joined paths to strings. flattenObject extends the
 * path by each key holding an object or array, and flattenArray passes its elements on under the
 * array's own path. A leaf is stored under the path of the object containing it, without its own
 * key, so {"a":{"b":{"c":"x"}}} gives "a/b" -> "x". Leaves that share a path overwrite one another
 * in the HashMap.
 */
package com.norsalix.game.colorfy.framework.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFlattener {

    public static Map<String, String> flatten(JSONObject json)
            throws JSONException {
        Map<String, String> flatJson = new HashMap<>();
        if (json != JSONObject.NULL) {
            flattenObject(json, flatJson, "");
        }
        return flatJson;
    }

    private static void flattenArray(JSONArray jsonArray, Map<String, String> path, String lastPath) throws JSONException {
        // Only object and array elements are visited; plain values sitting directly in an array
        // are skipped.
        for(int i=0; i<jsonArray.length(); i++) {
            Object child = jsonArray.get(i);
            if (child instanceof JSONArray) {
                flattenArray((JSONArray) child, path, lastPath);
            } else if (child instanceof JSONObject) {
                flattenObject((JSONObject) child, path, lastPath);
            }
        }
    }

    private static void flattenObject(JSONObject json,
                               Map<String, String> path,
                               String lastPath
    ) throws JSONException {
        Iterator<String> iterator = json.keys();
        String thisPath;
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                thisPath = lastPath + "/" + key;
                flattenObject((JSONObject) value, path, thisPath);
            } else if (value instanceof JSONArray) {
                thisPath = lastPath + "/" + key;
                flattenArray((JSONArray) value, path, thisPath);
            } else {
                path.put(lastPath.substring(1, lastPath.length()), (String) value);
            }
        }
    }
}
