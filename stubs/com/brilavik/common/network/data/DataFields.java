/*
 * Replacement for the brilavik common SDK's data classes (com.brilavik.common.network.data),
 * written from the parsers that fill them: each holds the string values its parser sets, under
 * the JSON keys they come from, and lists them in toString (which the parsers log).
 */
package com.brilavik.common.network.data;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DataFields {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    protected void put(String key, String value) {
        values.put(key, value);
    }

    protected String get(String key) {
        return values.get(key);
    }

    /** Empties every value, before the next parse. */
    public void clear() {
        values.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
