/*
 * Serializable record of one certification authority: a description, a RID and a list of public
 * keys that grows as keys are added.
 */
package com.tellalix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CertificationAuthority implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_description;
    private final String m_rid;
    private final List<PublicKey> m_publicKeys = new ArrayList<PublicKey>();

    public CertificationAuthority(String description, String rid) {
        m_description = description;
        m_rid = rid;
    }

    public String getDescription() {
        return m_description;
    }

    public String getRID() {
        return m_rid;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing through it changes this
     * authority's keys directly.
     */
    public List<PublicKey> getPublicKeys() {
        return m_publicKeys;
    }

    /**
     * Appends without checking for duplicates or null.
     */
    public void addPublicKey(PublicKey publicKey) {
        m_publicKeys.add(publicKey);
    }
}
