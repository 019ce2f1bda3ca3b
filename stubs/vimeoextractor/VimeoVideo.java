// Stand-in for the AndroidVimeoExtractor library (not served by any registry): a video's streams by quality, e.g. "540p" to its URL.
package vimeoextractor;

import java.util.Map;

public class VimeoVideo {
    private final Map<String, String> streams;

    public VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
