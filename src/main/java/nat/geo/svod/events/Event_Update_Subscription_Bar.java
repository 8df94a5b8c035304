/*
 * Data-free type; constructing it takes no arguments and stores nothing.
 */
package nat.geo.svod.events;

public class Event_Update_Subscription_Bar {

    public Event_Update_Subscription_Bar() {

    }
}
