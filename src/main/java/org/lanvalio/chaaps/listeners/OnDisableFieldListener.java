/*
 * Receives a TextView that the implementer is to set up as disabled.
 */
package org.lanvalio.chaaps.listeners;

import android.widget.TextView;

public interface OnDisableFieldListener {
    void setDisableField(TextView textView);
}
