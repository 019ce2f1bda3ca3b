// Stand-in for the BetterVideoPlayer library (not served by any registry): a VideoView with auto-play; it has no toolbar or gesture controls.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BetterVideoPlayer extends VideoView {
    private boolean autoPlay;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSource(Uri source) {
        setVideoURI(source);
        if (autoPlay) start();
    }

    public void enableSwipeGestures() {
    }

    public void hideToolbar() {
    }

    public void stop() {
        stopPlayback();
    }

    public void release() {
        suspend();
    }
}
