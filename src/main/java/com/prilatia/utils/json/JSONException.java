/*
 * Checked exception that carries only a message string and adds no fields.
 */
package com.prilatia.utils.json;

public class JSONException extends Exception {
    public JSONException(String s) {
        super(s);
    }
}
