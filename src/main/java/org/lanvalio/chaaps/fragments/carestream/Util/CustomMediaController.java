/*
 * A MediaController whose hide() does nothing, so once the playback controls are shown they stay
 * on screen.
 */
package org.lanvalio.chaaps.fragments.carestream.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public CustomMediaController(Context context) {
        super(context);
    }

    /**
     * This is a no-op because leaving out super.hide() keeps the controller visible when it would
     * otherwise be hidden, such as after its timeout.
     */
    @Override
    public void hide() {
        //don't call super.hide()
    }

}
