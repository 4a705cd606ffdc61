package io.nn.lpop;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cast session (a device is not rebuilt here): it records the media it is asked
 * to play. instance is null while no device is connected; only a test or a try sets it.
 */
public class CastManager {

    public static CastManager instance;

    /** The URLs sent to the device, oldest first. */
    public final List<String> playedUrls = new ArrayList<>();

    public void play(String url) {
        playedUrls.add(url);
    }
}
