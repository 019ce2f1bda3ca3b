/*
 * Click callback taking the clicked View, with the signature of View.OnClickListener.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.view.View;

public interface OnFloatingListener {
    void onClick(View view);
}
