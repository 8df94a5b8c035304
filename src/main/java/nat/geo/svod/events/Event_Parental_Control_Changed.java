/*
 * Wraps one public boolean field, assigned from the constructor's sole argument.
 */
package nat.geo.svod.events;

public class Event_Parental_Control_Changed {
    public boolean isEnabled;

    public Event_Parental_Control_Changed(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
