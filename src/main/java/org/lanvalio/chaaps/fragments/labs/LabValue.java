/*
 * Serializable holder for one lab value reading with its range, unit and abnormal marker.
 */
package org.lanvalio.chaaps.fragments.labs;

import java.io.Serializable;

public class LabValue implements Serializable
{
    /**
     * A fixed serialVersionUID makes Java serialization use this value instead of one computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;
    public String datetime;
    public String value;
    public String abnormal;
    public String status;
    public String title;
    public String value_id;
    public String value_range;
    public String unit;
    public String ptv_id;
}
