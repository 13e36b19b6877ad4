// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// a query over the service's stored classes: "_User" (the users kept by AVUser) and "School"
// (the schools CloudBackend keeps), filtered by equality, ordered and limited.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real client, which runs the request in the background, findInBackground runs the
 * whole query on the caller's thread before it returns. Only the callback is posted to the main
 * looper.
 */
public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> equalTo = new HashMap<String, Object>();
    private String descendingKey;
    private int limit = 100; // the service's default page size

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Answers at once, on the calling thread. */
    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<Map<String, Object>> rows;
        if ("_User".equals(className)) {
            rows = AVUser.rows();
        } else if ("School".equals(className)) {
            rows = CloudBackend.schools();
        } else {
            throw new AVException(AVException.INVALID_CLASS_NAME, "Class or object doesn't exists.");
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            boolean match = true;
            for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
                Object value = row.get(condition.getKey());
                if (value == null || !value.equals(condition.getValue())) {
                    match = false;
                }
            }
            if (match) {
                found.add(row);
            }
        }
        if (descendingKey != null) {
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    Comparable<Object> x = (Comparable<Object>) a.get(descendingKey);
                    Comparable<Object> y = (Comparable<Object>) b.get(descendingKey);
                    if (x == null || y == null) {
                        return x == null ? (y == null ? 0 : 1) : -1;
                    }
                    return y.compareTo(x);
                }
            });
        }
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < found.size() && i < limit; i++) {
            result.add((T) new AVObject(className, found.get(i)));
        }
        return result;
    }

    /** Answers on the main looper. */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> list = null;
        AVException error = null;
        try {
            list = find();
        } catch (AVException e) {
            error = e;
        }
        final List<T> result = list;
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, e);
            }
        });
    }
}
