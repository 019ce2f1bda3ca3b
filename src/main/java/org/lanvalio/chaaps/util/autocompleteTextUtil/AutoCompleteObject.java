/*
 * Holds one autocomplete entry as public string fields plus an optional arbitrary payload in
 * itemData. Static factories fill a few fields; speciality and description start as empty strings
 * and every other field starts null.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

import org.lanvalio.chaaps.util.TextUtils;

public class AutoCompleteObject {

    public String id,
            name,
            specialityId,
            speciality = "",
            location,
            phone,
            fax,
            description = "",
            companyName,
            brandName,
            userId,
            imageId,
            ptImageId,
            drugId,
            synonymId,
            versionNo,
            rxCUI;

    /*Variable to store the data object against id and name*/
    public Object itemData;

    /**
     * id is assigned only when TextUtils.isValidValues accepts it, otherwise it stays null; name
     * is stored as given, and a null object leaves itemData null.
     */
    public static AutoCompleteObject getAutoObject(Object object, String id, String name){
        AutoCompleteObject textObject = getAutoCompleteObj();
        if(TextUtils.isValidValues(id)){
            textObject.id = id;
        }
        textObject.name = name;
        if(object != null){
            textObject.itemData = object;
        }
        return textObject;
    }

    public static AutoCompleteObject getAutoCompleteObj(){
        return new AutoCompleteObject();
    }

    /**
     * imageId receives the same value as id, so the entry's image lookup uses its own id.
     */
    public static AutoCompleteObject getAutoObj(String id, String name, String speciality) {
        AutoCompleteObject autoCompleteObject = getAutoCompleteObj();
        autoCompleteObject.name = name;
        autoCompleteObject.speciality = speciality;
        autoCompleteObject.id = id;
        autoCompleteObject.imageId = id;
        return autoCompleteObject;
    }
}
