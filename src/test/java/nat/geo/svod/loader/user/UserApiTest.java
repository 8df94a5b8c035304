package nat.geo.svod.loader.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import host.AppHost;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Generic_Action_Failed;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Generic_Action_Success;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Load;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Activity_Load;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Delete;
import nat.geo.svod.loader.LoadersTest;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.model.user.ProfileActivity;
import nat.geo.svod.util.AppConstants.PurchaseModel;
import nat.geo.svod.util.AppConstantsUser.ProfileItemType;
import nat.geo.svod.util.generic.BusProvider;

/**
 * The user-API managers against the replacement server, which answers only requests whose token
 * it computes the same way from the parameters sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest implements Listener_User_FIC_Account_Create, Listener_User_FIC_Account_Load,
        Listener_User_FIC_Profile_Create, Listener_User_FIC_Profile_Delete, Listener_User_FIC_Profile_Activity_Load {

    private final AppHost host = new AppHost();
    private final Map<String, Object> answers = new HashMap<>();
    private int userId;
    private int profileId;

    @Before
    public void accountWithProfile() {
        LoadersTest.launchFreshInstall();
        BusProvider.getInstance().register(this);
        new AccountServerManager().new Create(this).startRequest("purchase-" + System.nanoTime(), PurchaseModel.SUBSCRIBE.getName());
        userId = Integer.parseInt((String) await("accountCreated"));
        // A space, parentheses, "!" and a non-ASCII letter each take their own path into the token.
        new ProfileServerManager().new Create(this).startRequest(userId, "Ana María (Kids)!", "Female", "2009-02-03", "ana@example.com", true, false);
        profileId = (Integer) await("profileCreated");
    }

    @After
    public void unregister() {
        BusProvider.getInstance().unregister(this);
    }

    @Test
    public void signedProfileCreateIsStoredAndTheAccountLoadsIt() {
        new AccountServerManager().new Load(this).startRequest("" + userId);
        Account account = (Account) await("accountLoaded");
        assertEquals(userId, account.id);
        Profile profile = account.getProfileMain();
        assertEquals(profileId, profile.id);
        assertEquals("Ana María (Kids)!", profile.name);
        assertEquals("Female", profile.gender.title);
        assertEquals("ana@example.com", profile.email);
    }

    @Test
    public void deletingTheMainProfileReachesTheFailureListenerWithTheServersMessage() {
        new ProfileServerManager().new Delete(this).startRequest(profileId);
        assertEquals("The main profile cannot be deleted", await("profileDeleteFailed"));
    }

    @Test
    public void favouriteAndContinueWatchingComeBackInTheProfileActivity() {
        ProfileActivityServerManager.addFavourite(profileId, ProfileItemType.SHOW, 3);
        assertEquals(true, await("actionSucceeded"));
        ProfileActivityServerManager.addContinueWatching(userId, profileId, ProfileItemType.EPISODE, 301, 40);
        assertEquals(true, await("actionSucceeded"));

        new ProfileActivityServerManager().new Load(this).startRequest(userId, profileId);
        ProfileActivity activity = (ProfileActivity) await("activityLoaded");
        assertEquals(1, activity.favorites.size());
        assertEquals("Deep Space", activity.favorites.get(0).title);
        assertEquals(301, activity.continueWatching.get(0).id);
        assertEquals(40, activity.continueWatching.get(0).percentageWatched);
        assertEquals(3, activity.recommendations.size());
    }

    /** Idles the main looper until the named answer came. */
    private Object await(String key) {
        for (int i = 0; i < 300 && !answers.containsKey(key); i++) {
            host.settle(100);
        }
        assertTrue("no answer " + key + ", got " + answers, answers.containsKey(key));
        return answers.remove(key);
    }

    @Subscribe public void actionSucceeded(Event_User_FIC_Profile_Generic_Action_Success event) { answers.put("actionSucceeded", true); }
    @Subscribe public void actionFailed(Event_User_FIC_Profile_Generic_Action_Failed event) { answers.put("actionSucceeded", false); }

    @Override public void listener_user_fic_account_create_success(String fic_token) { answers.put("accountCreated", fic_token); }
    @Override public void listener_user_fic_account_create_failed(String error) { answers.put("accountCreateFailed", error); }
    @Override public void listener_user_fic_account_load_success(Account account) { answers.put("accountLoaded", account); }
    @Override public void listener_user_fic_account_load_failed(String error) { answers.put("accountLoadFailed", error); }
    @Override public void listener_user_fic_profile_create_success(int profile_id) { answers.put("profileCreated", profile_id); }
    @Override public void listener_user_fic_profile_create_failed(String error) { answers.put("profileCreateFailed", error); }
    @Override public void listener_user_fic_profile_delete_success() { answers.put("profileDeleted", true); }
    @Override public void listener_user_fic_profile_delete_failed(String error) { answers.put("profileDeleteFailed", error); }
    @Override public void listener_user_fic_profile_activity_load_success(ProfileActivity profileActivity) { answers.put("activityLoaded", profileActivity); }
    @Override public void listener_user_fic_profile_activity_load_failed(boolean canRetry, String error) { answers.put("activityLoadFailed", error); }
}
