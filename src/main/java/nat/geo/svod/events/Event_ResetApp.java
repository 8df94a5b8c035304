package nat.geo.svod.events;

/**
 * Empty marker class with no fields; the constructor performs no work.
 */
public class Event_ResetApp {

    public Event_ResetApp() {
    }
}
