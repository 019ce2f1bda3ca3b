// Stand-in for the AndroidVimeoExtractor library (not served by any registry): the result of a look-up.
package vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
