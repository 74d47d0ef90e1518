/*
 * Stores one string key-value pair in a two-element array: the key at index 0, the value at index
 * 1.
 */
package com.brirodex.mobile.sdk.events;

public class UnMetaData {
    public final Object[] values; //key, value

    public UnMetaData(String key, String value) {
        values = new Object[]{key, value};
    }

    public String getKey() {
        return (String) values[0];
    }

    public String getValue() {
        return (String) values[1];
    }

    /**
     * Returns the field itself, not a copy.
     */
    public Object[] getValues() {
        return values;
    }
}
