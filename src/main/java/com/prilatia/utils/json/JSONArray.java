/*
 * Holds a JSON array's values in order and writes them back as compact text. parse is shared with
 * JSONObject: it reads text with org.json's tokener and converts the result through
 * JSONObject.wrap, so both classes hold only this package's types after parsing.
 */
package com.prilatia.utils.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array holding values of the same types as this package's JSONObject.
 */
public class JSONArray implements Serializable {
    final List<Object> values = new ArrayList<Object>();

    public JSONArray() {
    }

    public JSONArray(String json) throws JSONException {
        // Any JSON value parses, so an object or a bare number is refused here rather than in
        // parse. The parsed array's values are then copied into this one.
        Object value = parse(json);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("Not a JSON array: " + json);
        }
        values.addAll(((JSONArray) value).values);
    }

    /**
     * Reads one JSON value with org.json's tokener and converts it to this package's types.
     */
    static Object parse(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("No JSON text");
        }
        try {
            return JSONObject.wrap(new org.json.JSONTokener(json).nextValue());
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int length() {
        return values.size();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        // The range is half-open: on an array of length 3, index 3 fails with the message
        // "[0..3)".
        if (index < 0 || index >= values.size()) {
            throw new JSONException("Index " + index + " out of range [0.." + values.size() + ")");
        }
        Object value = values.get(index);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Value at " + index + " is not a JSONObject");
        }
        return (JSONObject) value;
    }

    /**
     * Strings are quoted and escaped. Anything else goes in as its toString, so nested objects and
     * arrays write themselves recursively and a null element appends null.
     */
    static void write(StringBuilder sb, Object value) {
        if (value instanceof String) {
            sb.append(org.json.JSONObject.quote((String) value));
        } else {
            sb.append(value);
        }
    }

    /**
     * The compact JSON text of this array.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            write(sb, values.get(i));
        }
        return sb.append(']').toString();
    }
}
