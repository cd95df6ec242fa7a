package com.brarano.TinyHouse.Decoration;

/**
 * The audio service's playback states, as sent in its broadcasts.
 */
public final class AudioPlayback {

    public enum State {
        Paused
    }
}
