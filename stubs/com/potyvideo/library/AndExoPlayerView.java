// Stand-in for the AndExoPlayer library (not served by any registry): a VideoView that plays the file or URL it is given.
package com.potyvideo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AndExoPlayerView extends VideoView {

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(String source) {
        setVideoPath(source);
        start();
    }

    public void stopPlayer() {
        stopPlayback();
    }
}
