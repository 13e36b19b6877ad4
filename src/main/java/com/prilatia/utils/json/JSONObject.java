/*
 * Turns parsed JSON into a name-to-value map and reads typed values back out. Text goes through
 * JSONArray.parse, which hands org.json's result to wrap. wrap recurses through nested objects and
 * arrays, building fresh instances of this package's classes. Every typed getter goes through get,
 * which treats a missing name and a JSON null alike. toString writes the map back out, using
 * JSONArray.write for each value.
 */
package com.prilatia.utils.json;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose values keep the types Android's org.json gives them (Integer where a number
 * fits, else Long, Double, String, Boolean) with nested objects and arrays as this package's own
 * JSONObject and JSONArray; a JSON null is kept as null. Names keep the order of the text.
 * Serializable, so a map of its values can be stored as a blob.
 */
public class JSONObject implements Serializable {
    private final Map<String, Object> nameValuePairs = new LinkedHashMap<String, Object>();

    /**
     * Package-private: outside this package an instance comes only from text, so each one is
     * filled by wrap.
     */
    JSONObject() {
    }

    public JSONObject(String json) throws JSONException {
        Object value = JSONArray.parse(json);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Not a JSON object: " + json);
        }
        nameValuePairs.putAll(((JSONObject) value).nameValuePairs);
    }

    /**
     * Turns a value read by org.json into this package's types.
     */
    static Object wrap(Object value) throws org.json.JSONException {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject source = (org.json.JSONObject) value;
            JSONObject object = new JSONObject();
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is wrapped before it is stored, so an org.json object nested three
                // levels deep becomes three nested instances of this class.
                object.nameValuePairs.put(key, wrap(source.get(key)));
            }
            return object;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray source = (org.json.JSONArray) value;
            JSONArray array = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                array.values.add(wrap(source.get(i)));
            }
            return array;
        }
        // Strings, numbers and booleans pass through unchanged; org.json's NULL sentinel becomes a
        // plain null.
        return value == org.json.JSONObject.NULL ? null : value;
    }

    public Map<String, Object> getNameValuePairs() {
        return nameValuePairs;
    }

    public Iterator<String> keys() {
        return nameValuePairs.keySet().iterator();
    }

    private Object get(String name) throws JSONException {
        Object value = nameValuePairs.get(name);
        // Because a JSON null is stored as null, a name that is present with a null value throws
        // the same as an absent name.
        if (value == null) {
            throw new JSONException("No value for " + name);
        }
        return value;
    }

    public int getInt(String name) throws JSONException {
        Object value = get(name);
        // Numbers narrow as Number.intValue does, so a Double 3.9 gives 3 and a Long beyond int
        // range keeps only its low 32 bits.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // A numeric string is read as a double and truncated, so "12.7" gives 12. A string
            // such as "true" fails to parse and becomes a JSONException.
            return (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("Value " + value + " at " + name + " is not an int");
        }
    }

    public long getLong(String name) throws JSONException {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Same fallback as getInt, without the int narrowing: "12.7" gives 12L.
            return (long) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("Value " + value + " at " + name + " is not a long");
        }
    }

    public String getString(String name) throws JSONException {
        // Any non-null value comes back as its toString, so the number 5 gives "5" and a nested
        // object gives its JSON text.
        return get(name).toString();
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        Object value = get(name);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Value at " + name + " is not a JSONObject");
        }
        return (JSONObject) value;
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        Object value = get(name);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("Value at " + name + " is not a JSONArray");
        }
        return (JSONArray) value;
    }

    /**
     * The compact JSON text of this object.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : nameValuePairs.entrySet()) {
            // The builder holds only the opening brace until the first entry is written, so a
            // comma goes before every entry but the first.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(org.json.JSONObject.quote(entry.getKey())).append(':');
            JSONArray.write(sb, entry.getValue());
        }
        return sb.append('}').toString();
    }
}
