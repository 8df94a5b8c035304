/*
 * Lists the current account's profiles in a grid and makes the chosen one current before opening
 * the main screen. setup builds the adapter, sizes the grid on tablets and shows the create button
 * only when the account can add profiles; with a single profile it selects that one at once.
 * Selecting a profile stores it in _Current and starts a profile activity load. Both load
 * callbacks hide the progress bar and open the main screen with a cleared task, and an
 * account-loaded bus event rebuilds the grid.
 */
package nat.geo.svod;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import nat.geo.svod.adapters.user.UserProfileSelectAdapter;
import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Load_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Account_Load_Success;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Activity_Load;
import nat.geo.svod.loader.user.ProfileActivityServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.model.user.ProfileActivity;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.controls.ButtonCustom;

public class UserProfileSelectActivity extends _BaseActivity implements  Listener_User_FIC_Profile_Activity_Load {
    private UserProfileSelectAdapter adapter;
    private GridView gridview;
    private LinearLayout bottomButtonHolder;
    private ButtonCustom buttonCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getResources().getBoolean(R.bool.isTablet);
        super.onCreate(savedInstanceState);

        loadBaseLayout(R.layout.activity_user_profile_select);

        bottomButtonHolder = (LinearLayout) findViewById(R.id.bottomButtonHolder);
        gridview = (GridView) findViewById(R.id.gridView);
        buttonCreate = (ButtonCustom) findViewById(R.id.createNewButton);
        setup();
    }

    public void setup() {
        adapter = new UserProfileSelectAdapter(this);
        gridview.setAdapter(adapter);

        // The profile count from the account drives both auto-selection and the tablet grid width.
        int numOfElements = _Current.getAccount().profiles.size();

        // With exactly one profile there is nothing to choose, so it is selected straight away,
        // while setup goes on wiring the grid.
        if (numOfElements == 1) {
            onProfileChanged(adapter.getItem(0));
        }

        int columnWidth = gridview.getRequestedColumnWidth();
        if (isTablet) {
            ViewGroup.LayoutParams layoutParams = gridview.getLayoutParams();
            // The width grows with the count so every column fits: 3 profiles with a 200 pixel
            // requested column width give a 600 pixel grid.
            layoutParams.width = numOfElements * columnWidth; //this is in pixels
            gridview.setLayoutParams(layoutParams);
        }
        gridview.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Log.e("UserProfileSelectAct", "Profile Changed selected");
                        onProfileChanged(adapter.getItem(position));
                        GoogleTracker.trackEvents(
                                GoogleTracker.EventCategories.WELCOME.getName(),
                                "Welcome_Profile_Select",
                                null, null, null,
                                GoogleCustomDimen.buildCustomDimensions()
                        );
                    }
                });

        // When no profile may be added, the whole bottom holder, create button included, is hidden
        // and no click handler is set.
        if (!_Current.getAccount().canAddProfile()) {
            bottomButtonHolder.setVisibility(View.GONE);
        } else {
            buttonCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("UserProfileSelectAct", "Event_Dialog_User_Profile_Create");
                    openProfileCreateDialog();
                    GoogleTracker.trackEvents(
                            GoogleTracker.EventCategories.WELCOME.getName(),
                            "Welcome_Profile_Create",
                            null, null, null,
                            GoogleCustomDimen.buildCustomDimensions()
                    );
                }
            });
        }
    }

    public void onProfileChanged(Profile newProfile) {
        showProgressBar();

        // A missing profile or account skips the load and opens the main screen with the task
        // cleared.
        if (newProfile == null || _Current.getAccount() == null) {
            redirectToMain(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
        } else {
            Log.e("_BaseActivity", "Profile Changed Event | userId: " + _Current.getAccount().id + " | profileId " + newProfile.id);
            // The profile must be current before the load, because the success callback writes the
            // result into _Current's profile.
            _Current.setProfile(newProfile);
            new ProfileActivityServerManager().new Load(this).startRequest(_Current.getAccount().id, newProfile.id);
        }
    }

    @Subscribe
    public void onLoadedFICAccountSuccess(Event_User_FIC_Account_Load_Success event) {
        // A fresh account load rebuilds the adapter and grid from the new profile list.
        setup();
    }

    @Subscribe
    public void onLoadedFICAccountFailed(Event_User_FIC_Account_Load_Failed event) {

    }
    @Override
    public void listener_user_fic_profile_activity_load_success(ProfileActivity result) {
        hideProgressBar();
        // A successful activity load marks the current profile's email as verified before its
        // activity is attached.
        _Current.getProfile().isEmailVerified = true;
        _Current.getProfile().setProfileActivity(result);
        redirectToMain(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
    }

    @Override
    public void listener_user_fic_profile_activity_load_failed(boolean isEmailVerified, String message) {
        hideProgressBar();
        // A failed load still opens the main screen; the email flag and the message are not used.
        redirectToMain(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, true);
    }

}
