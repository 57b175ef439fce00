/*
 * Widens an int id to long and forwards it, so onEvent(3) here and EventStats.onEvent(3L) add to
 * the same count.
 */
package cn.com.bellarex.prefs;

/**
 * The int event ids of the screens and logics, counted in the same store as EventStats.
 */
public class EventTracker {
    public static void onEvent(int eventId) {
        EventStats.onEvent(eventId);
    }
}
