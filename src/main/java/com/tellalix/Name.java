/*
 * Mutable, serializable personal name made of four optional parts, each set through its own
 * setter.
 */
package com.tellalix;

import java.io.Serializable;

public class Name implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_title;
    private String m_firstName;
    private String m_initials;
    private String m_lastName;

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getFirstName() {
        return m_firstName;
    }

    public void setFirstName(String firstName) {
        m_firstName = firstName;
    }

    public String getInitials() {
        return m_initials;
    }

    public void setInitials(String initials) {
        m_initials = initials;
    }

    public String getLastName() {
        return m_lastName;
    }

    public void setLastName(String lastName) {
        m_lastName = lastName;
    }

    /**
     * Empty only when all four parts are null. An empty string counts as set.
     */
    public boolean isEmpty() {
        return m_title == null && m_firstName == null && m_initials == null && m_lastName == null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Joins the non-null parts in the order title, first name, initials, last name, with
        // single spaces between them. So title "Dr" and last name "Lee" give "Dr Lee". An empty
        // string in the middle still adds a separator, which leaves a double space.
        for (String part : new String[]{m_title, m_firstName, m_initials, m_lastName}) {
            if (part != null) {
                builder.append(builder.length() > 0 ? " " : "").append(part);
            }
        }
        return builder.toString();
    }
}
