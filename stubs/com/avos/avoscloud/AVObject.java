// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// one stored row of a class, as a query or the user calls hand it back.
package com.avos.avoscloud;

import java.util.Map;

/**
 * Read-only here; the real class also has put and save.
 */
public class AVObject {
    final String className;
    final Map<String, Object> data;

    AVObject(String className, Map<String, Object> data) {
        this.className = className;
        this.data = data;
    }

    public String getObjectId() {
        return getString("objectId");
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }
}
