/*
 * Holds one patient alert record as mutable fields, mostly nullable strings, with integer ids for
 * who created and who inactivated it and two boolean flags.
 */
package org.lanvalio.chaaps.fragments.patAlerts.models

import org.lanvalio.chaaps.models.BaseModel

class PatAlert : BaseModel() {
    var id: String? = null
    var pid: String? = null
    var practice_id: String? = null

    var alert_id: String? = null
    var alert_name: String? = null
    var type_id: String? = null
    var type_name: String? = null
    var priority_id: String? = null
    var priority_color_code: String? = null
    var priority_value: String? = null
    var comments: String? = null

    var created_id = 0
    var created_name: String? = null
    var created_on: String? = null

    var inactived_id = 0
    var inactived_name: String? = null
    var inactived_on: String? = null
    var active = false
    var isChecked = false

    /**
     * Casts the result of BaseModel's clone(this) back to PatAlert; the cast throws if that call
     * returns any other type.
     */
    fun clone(): PatAlert {
        return super.clone(this) as PatAlert
    }
}
