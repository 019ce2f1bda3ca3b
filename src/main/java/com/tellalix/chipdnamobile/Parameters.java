/*
 * Stores pairs in a list that is searched linearly by exact key, and locks the instance for each
 * call. toList returns a copy of that list. addError relies on add and getValue to keep ERRORS
 * free of repeats.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value parameters passed to and from the library. Adding a key again replaces its
 * value. Errors are collected, comma-separated, under ERRORS.
 */
class Parameters {
    private final List<Parameter> parameters = new ArrayList<>();

    /**
     * A replaced key keeps its original position.
     */
    synchronized void add(String key, String value) {
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).getKey().equals(key)) {
                parameters.set(i, new Parameter(key, value));
                return;
            }
        }
        parameters.add(new Parameter(key, value));
    }

    synchronized void addError(String error) {
        String errors = getValue("ERRORS");
        if (errors == null || errors.isEmpty()) {
            add("ERRORS", error);
        } else if (!("," + errors + ",").contains("," + error + ",")) {
            add("ERRORS", errors + "," + error);
        }
    }

    synchronized String getValue(String key) {
        for (Parameter parameter : parameters) {
            if (parameter.getKey().equals(key)) {
                return parameter.getValue();
            }
        }
        return null;
    }

    synchronized boolean containsKey(String key) {
        for (Parameter parameter : parameters) {
            if (parameter.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean isEmpty() {
        return parameters.isEmpty();
    }

    synchronized List<Parameter> toList() {
        return new ArrayList<>(parameters);
    }
}
