/*
 * A plain serializable pair of fields, entityType and entityId, that identifies a linked entity.
 */
package org.lanvalio.chaaps.fragments.education.models;

import java.io.Serializable;

public class LinkInterventionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String entityType;

    public String entityId;
}
