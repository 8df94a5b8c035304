/*
 * Shows the current account's profiles so the user can switch the active profile or, in edit mode,
 * add, edit or delete profiles. The list is rebuilt by setup() from _Current.getAccount() at
 * creation, after the edit toggle, after an account reload and on an account refresh bus event.
 * Picking a different profile stores it in _Current and loads that profile's activity from the
 * server, and both outcomes restart the main screen on a cleared task. A delete is confirmed in a
 * dialog and sent to the server, and on success the account is fetched again, stored in _Current
 * and the list rebuilt.
 */
package nat.geo.svod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import nat.geo.svod.adapters.user.ProfileManageItemAdapter;
import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Refresh;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Create_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Edit_Success;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Load;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Activity_Load;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Delete;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Manage_Action;
import nat.geo.svod.loader.user.AccountServerManager;
import nat.geo.svod.loader.user.ProfileActivityServerManager;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.model.user.ProfileActivity;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.ButtonCustom;

/**
 * Implements the four listener interfaces so the server managers started here can report their
 * results back through these callbacks.
 */
public class UserProfilesManageActivity extends _SecondaryPlainActivity
        implements
            Listener_User_FIC_Profile_Manage_Action,
            Listener_User_FIC_Profile_Delete,
            Listener_User_FIC_Account_Load,
            Listener_User_FIC_Profile_Activity_Load {

    private ListView profilesList;
    private ButtonCustom logoutButton;
    /**
     * Survives recreation under the "editProfiles" key. The adapter receives this value only when
     * it is constructed, so a change needs setup() before the list reflects it.
     */
    private boolean isInEditMode = false;
    private ProfileManageItemAdapter profilesAdapter;
    /**
     * Assigned only in onCreateOptionsMenu, and updateToolbar dereferences it, so updateToolbar
     * must not run before the menu exists.
     */
    private MenuItem editItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideToolbarActions();
        super.setTitleForToolbar(TranslationManager.getTString(R.string.user_select_active_profile));
        super.loadLayout(R.layout.activity_user_profile_manage);

        profilesList = (ListView) findViewById(R.id.profilesList);
        logoutButton = (ButtonCustom) findViewById(R.id.logoutButton);

        // Edit mode is restored before setup() so the first adapter is built in the right mode.
        if (savedInstanceState != null) {
            isInEditMode = savedInstanceState.getBoolean("editProfiles", false);
        }

        setup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editProfiles", isInEditMode);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_profiles_manage, menu);
        editItem = menu.findItem(R.id.action_profiles_edit);
        // The toolbar title and the edit item's text are applied here because the item first
        // exists now; a restored edit mode therefore gets its "done" label and edit title.
        updateToolbar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_profiles_edit:
                // The adapter is rebuilt because it holds the mode it was created with.
                isInEditMode = !isInEditMode;
                updateToolbar();
                setup();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void updateToolbar() {
        editItem.setTitle(TranslationManager.getTString(isInEditMode ? R.string.done : R.string.edit));
        if (isInEditMode) {
            super.setTitleForToolbar(TranslationManager.getTString(R.string.user_edit));
        }
        else {
            super.setTitleForToolbar(TranslationManager.getTString(R.string.user_select_active_profile));
        }
    }

    /**
     * A new adapter is built on every call: one row per account profile, in account order, plus an
     * empty-titled footer row when canAddProfile() is true. The click listener and the logout
     * button are bound again each time, so repeated calls replace earlier bindings.
     */
    public void setup() {
        profilesAdapter = new ProfileManageItemAdapter(this, this, isInEditMode);
        for (Profile p : _Current.getAccount().profiles) {
            profilesAdapter.addItem(p);
        }
        if (_Current.getAccount().canAddProfile()) {
            profilesAdapter.addSectionFooterItem("");
        }
        profilesList.setAdapter(profilesAdapter);
        profilesList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Profile newProfile = (Profile) profilesAdapter.getItem(position);
                // The check uses reference equality against the active profile, so taps in edit
                // mode and taps on the profile already active start no request.
                if ((!isInEditMode) && (newProfile != _Current.getProfile())) {
                    // The choice is stored in _Current before the request, because both
                    // activity-load callbacks work on _Current.getProfile().
                    _Current.setProfile(newProfile);
                    showProgressBar();
                    (new ProfileActivityServerManager()).new Load(UserProfilesManageActivity.this).startRequest(_Current.getAccount().id, newProfile.id);
                }
            }
        });

        // Only IDPS accounts get a logout button; for any other type the button is hidden and its
        // listener cleared, since setup() may run again after the account is refreshed.
        if (_Current.getAccount().type == AppConstantsUser.AccountType.IDPS) {
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(), "Profile_Signout", null, null, null, GoogleCustomDimen.buildCustomDimensions());
                    Log.e("_DEBUG", "logoutButton click");
                    _Current.logout();
                    redirectToMain();
                }
            });
        }
        else {
            logoutButton.setVisibility(View.GONE);
            logoutButton.setOnClickListener(null);
        }
    }

    @Override
    public void listener_user_fic_profile_add_request() {
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(), "Profile_Create", null, null, null, GoogleCustomDimen.buildCustomDimensions());
        openProfileCreateDialog();
    }

    @Override
    public void listener_user_fic_profile_edit_request(int profileId) {
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(), "Profile_Edit", null, null, null, GoogleCustomDimen.buildCustomDimensions());
        openProfileEditDialog(profileId);
    }

    /**
     * The request is sent only from the positive button; the negative button has no listener and
     * just dismisses the dialog.
     */
    @Override
    public void listener_user_fic_profile_delete_request(final int profileId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(TranslationManager.getTString(R.string.user_delete_profile_confirm))
                .setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressBar();
                        (new ProfileServerManager()).new Delete(UserProfilesManageActivity.this).startRequest(profileId);
                    }
                })
                .setNegativeButton(TranslationManager.getTString(R.string.cancel), null)
                .show();
    }

    @Override
    public void listener_user_fic_profile_delete_success() {
        (new AccountServerManager()).new Load(this).startRequest("" + _Current.getAccount().id);
        hideProgressBar();
    }

    @Override
    public void listener_user_fic_profile_delete_failed(String errorMessage) {
        hideProgressBar();
        showToastError(errorMessage);
    }

    @Override
    public void listener_user_fic_account_load_success(Account account) {
        // The fresh account goes into _Current before setup(), because setup() reads the profiles
        // from there.
        _Current.refreshAccount(account);
        hideProgressBar();
        setup();
    }

    @Override
    public void listener_user_fic_account_load_failed(String errorMessage) {
        // On failure the list keeps showing the account as it was before.
        showToastError(errorMessage);
    }

    @Override
    public void listener_user_fic_profile_activity_load_success(ProfileActivity result) {
        hideProgressBar();
        // On success the profile is marked email-verified and given its activity data; NEW_TASK
        // together with CLEAR_TASK empties the back stack, so the main screen starts fresh for the
        // new profile.
        _Current.getProfile().isEmailVerified = true;
        _Current.getProfile().setProfileActivity(result);
        redirectToMain(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
    }

    @Override
    public void listener_user_fic_profile_activity_load_failed(boolean isEmailVerified, String errorMessage) {
        // On failure the profile is marked not verified when one is set, and the main screen is
        // still restarted on a cleared task.
        if (_Current.getProfile() != null)
            _Current.getProfile().isEmailVerified = false;
        hideProgressBar();
        redirectToMain(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
    }

    @Subscribe
    public void onUserFICProfileCreateFailed(Event_User_FIC_Profile_Create_Failed event) {
        showToastError(AppMethods.getDefaultServerError());
    }

    @Subscribe
    public void onUserFICProfileEditSuccess(Event_User_FIC_Profile_Edit_Success event) {
        Log.e("UserProfiles", "BUS EVENT: onUserFICProfileEditSuccess");
    }

    @Subscribe
    public void onUserFICAccountRefresh(Event_User_FIC_Account_Refresh event) {
        Log.e("UserProfiles", "BUS EVENT: onUserFICAccountRefresh");
        // A refresh event rebuilds the list from whatever account _Current holds now.
        setup();
    }
}
