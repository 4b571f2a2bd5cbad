/*
 * Tracker-wide parameters that Tracker.dispatch merges into each hit before submitting it.
 */
package analytics2;

public class Session extends ParamMap<Session> {
    public Session() {
        super();
    }

    public Session(Session session) {
        super(session);
    }
}
