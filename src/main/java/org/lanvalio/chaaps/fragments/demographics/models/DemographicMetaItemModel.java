/*
 * Holds an id and title pair that can be copied, compared and hashed. toString returns only the
 * title. equals compares both strings through TextUtils.areTwoStringEqual, and hashCode hashes the
 * same normalised text.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import java.io.Serializable;

import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;

public class DemographicMetaItemModel implements Cloneable, Serializable {
    public String id, title;

    @Override
    public String toString() {
        // Prefixing with "" makes a null title print as "null" instead of throwing.
        return "" + title;
    }

    public DemographicMetaItemModel() {
        // The no-argument form starts both fields as empty strings rather than null.
        id = title = "";
    }

    public DemographicMetaItemModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public DemographicMetaItemModel clone() {
        DemographicMetaItemModel model = null;
        try {
            // Object.clone copies the two string references into a new object.
            model = (DemographicMetaItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // should never happen
        }

        return model;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        else {
            try {
                // An object of another type fails this cast; the catch logs it and returns false.
                DemographicMetaItemModel t1 = (DemographicMetaItemModel) obj;
                return (TextUtils.areTwoStringEqual(this.id, t1.id)
                        && TextUtils.areTwoStringEqual(this.title, t1.title));

            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same normalised text that equals compares.
        return 31 * TextUtils.getValidText(id).hashCode() + TextUtils.getValidText(title).hashCode();
    }

}
