/*
 * Actions a user menu widget asks of its host: close the drawer, open the login or create-profile
 * dialog, reload the user section.
 */
package nat.geo.svod.interfaces;

public interface Listener_User_Menu_Widget {

    void closeMenuDrawer();

    void openLoginDialog();

    void reloadUserSection();

    void openCreateProfileDialog();
}
