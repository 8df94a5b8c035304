/*
 * Stateless marker class; its constructor takes no arguments and stores nothing.
 */
package nat.geo.svod.events.Dialogs;

public class Event_Dialog_User_Profile_Create {

    public Event_Dialog_User_Profile_Create() {

    }
}
