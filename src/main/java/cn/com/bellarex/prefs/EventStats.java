/*
 * Keeps one process-wide map from event id to count. onEvent and getTraceLog both lock that map,
 * so no event is lost between taking a snapshot and clearing it.
 */
package cn.com.bellarex.prefs;

import java.util.HashMap;

/**
 * Counts how often each user event happens in this process, until the counts are handed on to be
 * uploaded (SendMobileBehaviorLogic) or saved (AccountLogic's trace log).
 */
public class EventStats {
    private static final HashMap<Long, Integer> counts = new HashMap<Long, Integer>();

    public static void onEvent(long eventId) {
        synchronized (counts) {
            Integer count = counts.get(eventId);
            // The first event for an id stores 1; for example, two onEvent(7) calls give {7=2}.
            counts.put(eventId, count == null ? 1 : count + 1);
        }
    }

    /** The counts so far; the store starts again from empty. */
    public static HashMap<Long, Integer> getTraceLog() {
        synchronized (counts) {
            // The copy and the clear happen under one lock, so each counted event is handed out
            // exactly once.
            HashMap<Long, Integer> snapshot = new HashMap<Long, Integer>(counts);
            counts.clear();
            return snapshot;
        }
    }
}
