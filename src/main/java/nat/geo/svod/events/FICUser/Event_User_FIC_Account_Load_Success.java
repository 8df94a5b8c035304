/*
 * Wraps an Account model instance handed to the constructor, kept in a package-private field.
 */
package nat.geo.svod.events.FICUser;

import nat.geo.svod.model.user.Account;

public class Event_User_FIC_Account_Load_Success {

    Account account;

    public Event_User_FIC_Account_Load_Success(Account account) {
        this.account = account;
    }
}
