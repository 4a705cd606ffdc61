package io.nn.lpop;

/** Holds app-wide playlist state; one instance, reached through Companion. */
public class PlaylistManager {

    public static final Companion Companion = new Companion();
    /**
     * Created once with the class, so every getInstance call returns this same object.
     */
    private static final PlaylistManager INSTANCE = new PlaylistManager();

    /** The playlist type whose next load skips the JSON playlist check, or null. */
    public String skipJsonCheckType;

    public void skipJsonCheck(String playlistType) {
        // A later call replaces the earlier type; null clears it.
        skipJsonCheckType = playlistType;
    }

    public static final class Companion {
        private Companion() {
        }

        public PlaylistManager getInstance() {
            return INSTANCE;
        }
    }
}
