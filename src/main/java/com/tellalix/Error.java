/*
 * Immutable, serializable error made of an ErrorCode and a description.
 */
package com.tellalix;

import java.io.Serializable;

public class Error implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ErrorCode m_code;
    private final String m_description;

    public Error(ErrorCode code, String description) {
        m_code = code;
        m_description = description;
    }

    public ErrorCode getCode() {
        return m_code;
    }

    public String getDescription() {
        return m_description;
    }

    /**
     * Joins the code and description with a colon, so MissingAmount with description "x" gives
     * "MissingAmount: x". Null parts print as "null".
     */
    @Override
    public String toString() {
        return m_code + ": " + m_description;
    }
}
