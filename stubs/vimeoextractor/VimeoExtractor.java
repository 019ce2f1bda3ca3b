// Stand-in for the AndroidVimeoExtractor library (not served by any registry): it cannot reach Vimeo, so every look-up fails.
package vimeoextractor;

import java.io.IOException;

public class VimeoExtractor {
    private static final VimeoExtractor instance = new VimeoExtractor();

    public static VimeoExtractor getInstance() {
        return instance;
    }

    public void fetchVideoWithURL(String videoURL, String password, OnVimeoExtractionListener listener) {
        listener.onFailure(new IOException("No Vimeo stream available for " + videoURL));
    }
}
