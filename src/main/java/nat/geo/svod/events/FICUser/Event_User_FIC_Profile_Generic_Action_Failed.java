/*
 * Carries a public showMessage flag copied from the constructor's only argument, and nothing else.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Generic_Action_Failed {

    public boolean showMessage;

    public Event_User_FIC_Profile_Generic_Action_Failed(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
