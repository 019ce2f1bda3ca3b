/*
 * Plain holder for one lab test row. Its snake_case field names match JSON keys directly when
 * mapped by field name, so no annotations are needed.
 */
package org.lanvalio.chaaps.fragments.labs;

public class LabTest
{
    public String id;

    public String pid;

    public String practice_id;

    public String type;

    public String code;

    public String short_desc;

    public String long_desc;

    public String code_system;

    public String code_system_name;

    public String diet;

    public String urgency;

    public String lab_order_id;

    public String result_datetime;

    /**
     * Flags for active state, manual upload and result presence are primitives, so they read false
     * when absent.
     */
    public boolean active;

    public boolean manual_upload;

    public String created;

    public String updated;

    public String updated_by;

    public String created_by;

    public String mime_type;

    public String file_title;

    public boolean has_result;

    public String observation_id;

    public String specimen;

    public String file_saved_at;

    public String specimen_collected_date;

    public String test_instructions;

    public String patient_instructions;

    public String collected_at;

    public String specimen_value;

    public String volume;

    public String volume_unit;
    public String file_id;

    public int file_saved_by;

    public String file_saved_by_name;
}
