/*
 * Gson-mapped record of one supplier contact, holding ids, name, service or product, comments, and
 * created and updated stamps with who made each one.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import com.google.gson.annotations.SerializedName;

public class SupplierContact {
    public String id;
    public String pid;
    public String name;
    @SerializedName(value = "service_product")
    public String serviceProduct;
    public String comments;
    public String created;
    public String updated;
    @SerializedName(value = "created_by")
    public String createdBy;
    @SerializedName(value = "updated_by")
    public String updatedBy;
}
