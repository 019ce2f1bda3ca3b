package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.HashMap;

/**
 * Puts the "name" value of a selected suggestion map into the text box.
 */
public class CustomAutoCompleteTextViewBack extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextViewBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Cast the drop down items (popup items) as Map, which holds the object selected by user
        HashMap<String,Object> fullObject = (HashMap<String,Object>) selectedItem;
        // Dropdown items must be HashMap<String, Object> with a CharSequence under "name". A null
        // or empty map yields "".
        if(fullObject != null && !fullObject.isEmpty()) {
            // return name field of the object in the text box of Autocompletetextview
            return (CharSequence)fullObject.get("name");
        }
        return "";
    }

}
