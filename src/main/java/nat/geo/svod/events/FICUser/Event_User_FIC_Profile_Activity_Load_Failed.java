/*
 * Carries two public values set at construction: whether the email is verified, and a message
 * string.
 */
package nat.geo.svod.events.FICUser;

public class Event_User_FIC_Profile_Activity_Load_Failed {

    public boolean isEmailVerified;

    public String message;

    public Event_User_FIC_Profile_Activity_Load_Failed(boolean isEmailVerified, String message) {
        this.isEmailVerified = isEmailVerified;
        this.message = message;
    }
}
