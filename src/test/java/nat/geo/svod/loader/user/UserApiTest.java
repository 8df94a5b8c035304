/*
 * Tests the account and profile managers against the replacement server, which answers a request
 * only when the token sent matches the one it computes from the parameters. A wrong signature
 * therefore shows up as an answer that never comes. Before each test, the fresh-install launch
 * data is loaded, a subscription account is created, and a main profile is created under it. The
 * tests then load, delete and change data through the managers and check both the listener answers
 * and _Current's profile. Answers are collected and awaited by key, in the same way as the loader
 * tests.
 */
package nat.geo.svod.loader.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import host.AppHost;
import nat.geo.svod.User;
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
import nat.geo.svod.util._Current;

/**
 * The user-API managers against the replacement server, which answers only requests whose token
 * it computes the same way from the parameters sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest implements Listener_User_FIC_Account_Create, Listener_User_FIC_Account_Load,
        Listener_User_FIC_Profile_Create, Listener_User_FIC_Profile_Delete, Listener_User_FIC_Profile_Activity_Load {

    private final AppHost host = new AppHost();
    private final Map<String, Object> answers = new HashMap<>();
    /**
     * Both ids are set anew before each test, so no test depends on another's account.
     */
    private int userId;
    private int profileId;

    @Before
    public void accountWithProfile() {
        LoadersTest.launchFreshInstall();
        // nanoTime makes the purchase id differ from any used earlier in the same run.
        new AccountServerManager().new Create(this).startRequest("purchase-" + System.nanoTime(), PurchaseModel.SUBSCRIBE.getName());
        // The create callback passes the new id as a String, so it is parsed here.
        userId = Integer.parseInt((String) await("accountCreated"));
        // A space, parentheses, "!" and a non-ASCII letter each take their own path into the token.
        new ProfileServerManager().new Create(this).startRequest(userId, "Ana María (Kids)!", "Female", "2009-02-03", "ana@example.com", true, false);
        // The profile create callback passes its id as an int, boxed in the answers map.
        profileId = (Integer) await("profileCreated");
    }

    @Test
    public void signedProfileCreateIsStoredAndTheAccountLoadsIt() {
        // Load takes the user id as a String.
        new AccountServerManager().new Load(this).startRequest("" + userId);
        Account account = (Account) await("accountLoaded");
        assertEquals(userId, account.id);
        Profile profile = account.getProfileMain();
        assertEquals(profileId, profile.id);
        // The name comes back unchanged, which shows that every character survived encoding and
        // signing.
        assertEquals("Ana María (Kids)!", profile.name);
        assertEquals("Female", profile.gender.title);
        assertEquals("ana@example.com", profile.email);
    }

    @Test
    public void deletingTheMainProfileReachesTheFailureListenerWithTheServersMessage() {
        // The profile from the set-up is the account's main profile, as the first test checks, so
        // the server refuses to delete it and its message reaches the listener.
        new ProfileServerManager().new Delete(this).startRequest(profileId);
        assertEquals("The main profile cannot be deleted", await("profileDeleteFailed"));
    }

    @Test
    public void loadingAnotherProfilesActivityLeavesTheCurrentProfileUnverified() {
        // A second profile with an empty e-mail becomes the current one below.
        new ProfileServerManager().new Create(this).startRequest(userId, "Bo", "Male", "2012-05-06", "", true, true);
        int noEmail = (Integer) await("profileCreated");
        new AccountServerManager().new Load(this).startRequest("" + userId);
        _Current.setProfile(((Account) await("accountLoaded")).getProfileById(noEmail));

        // This loads the main profile's activity, not the current profile's.
        new ProfileActivityServerManager().new Load(this).startRequest(userId, profileId);
        await("activityLoaded");
        // The current profile keeps its own unverified state after another profile's activity is
        // loaded.
        assertFalse(_Current.getProfile().isEmailVerified);
    }

    @Test
    public void turningThePinOffWithoutANewOneKeepsTheOldPinAsTheServerDoes() {
        new AccountServerManager().new Load(this).startRequest("" + userId);
        _Current.setProfile(((Account) await("accountLoaded")).getProfileMain());
        // CreatePIN takes no listener, so the wait polls the current profile's flag instead.
        new ProfileServerManager().new CreatePIN().startRequest(profileId, "1234");
        User.until(host, () -> _Current.getProfile().isPinCodeEnabled);

        // Old PIN 1234, an empty new PIN and false turn the PIN off.
        new ProfileServerManager().new UpdatePIN().startRequest(profileId, "1234", "", false);
        User.until(host, () -> !_Current.getProfile().isPinCodeEnabled);
        // The local profile keeps 1234, and the reload below shows the server kept it too.
        assertEquals("1234", _Current.getProfile().pinCode);
        new AccountServerManager().new Load(this).startRequest("" + userId);
        assertEquals("1234", ((Account) await("accountLoaded")).getProfileMain().pinCode);
    }

    /** Idles the main looper until the named answer came. */
    private Object await(String key) {
        // until stops after 30 s of app time; the assertion then lists the answers that did come.
        User.until(host, () -> answers.containsKey(key));
        assertTrue("no answer " + key + ", got " + answers, answers.containsKey(key));
        // Taking the answer out lets the same key be awaited again, as the repeated account loads
        // need.
        return answers.remove(key);
    }

    @Override public void listener_user_fic_account_create_success(String userId) { answers.put("accountCreated", userId); }
    @Override public void listener_user_fic_account_create_failed(String error) { answers.put("accountCreateFailed", error); }
    @Override public void listener_user_fic_account_load_success(Account account) { answers.put("accountLoaded", account); }
    @Override public void listener_user_fic_account_load_failed(String error) { answers.put("accountLoadFailed", error); }
    @Override public void listener_user_fic_profile_create_success(int profile_id) { answers.put("profileCreated", profile_id); }
    @Override public void listener_user_fic_profile_create_failed(String error) { answers.put("profileCreateFailed", error); }
    @Override public void listener_user_fic_profile_delete_success() { answers.put("profileDeleted", true); }
    @Override public void listener_user_fic_profile_delete_failed(String error) { answers.put("profileDeleteFailed", error); }
    @Override public void listener_user_fic_profile_activity_load_success(ProfileActivity activity) { answers.put("activityLoaded", activity); }
    /**
     * Only the error is kept; the verified flag passed on failure is not recorded.
     */
    @Override public void listener_user_fic_profile_activity_load_failed(boolean isEmailVerified, String error) { answers.put("activityLoadFailed", error); }
}
