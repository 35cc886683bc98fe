/*
 * Stand-in for the media engine's event object (part of the native streaming/rendering library
 * that MediaEngine stands in for): what the engine reports to its callbacks or answers to
 * MediaEngine.channelCtrl. The stand-in engine, which refuses every licence key, makes none.
 */
package com.fenletro.media;

public class MediaEngineEvent {
    /** The channel an event is about. */
    public static class Chl {
        public int id;
    }

    /** "close" when a channel's stream has ended, otherwise the verb answered. */
    public String type;
    public String code;
    /** For "query": JSON with total_bytes, p2ping, buffer_percent, buffering, played_duration. */
    public String data;
    public Chl chl = new Chl();
}
