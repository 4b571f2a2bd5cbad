/*
 * Stamps a user's action on a targeted item with the current time and records it in the given
 * session. All five public methods take the same path: each forwards its arguments unchanged to
 * log, which adds the timestamp.
 */
package tracking;

import org.joda.time.DateTime;

import session.SessionProvider;

/**
 * Records, at the current time, a user's action on a targeted item (notification, offer, card,
 * poster, ...) in the {@link SessionProvider}.
 */
public final class NotificationLogger {

    private NotificationLogger() {
    }

    public static void log(SessionProvider session, String segment, String name, String action) {
        // DateTime.now().getMillis() gives epoch milliseconds, which do not depend on the device's
        // time zone.
        session.record(segment, name, action, DateTime.now().getMillis());
    }

    public static void logAction(SessionProvider session, String segment, String name, String action) {
        log(session, segment, name, action);
    }

    public static void logEvent(SessionProvider session, String segment, String name, String action) {
        log(session, segment, name, action);
    }

    public static void logTargetEvent(SessionProvider session, String segment, String name, String action) {
        log(session, segment, name, action);
    }

    public static void track(SessionProvider session, String segment, String name, String action) {
        log(session, segment, name, action);
    }
}
