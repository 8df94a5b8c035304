/*
 * Data-free marker type whose empty constructor leaves instances with no state.
 */
package nat.geo.svod.events;

public class Event_Dismiss_Subscription {

    public Event_Dismiss_Subscription() {

    }
}
