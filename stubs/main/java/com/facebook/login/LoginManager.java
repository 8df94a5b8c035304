// Stand-in for Facebook's LoginManager: signs in one stand-in user, Alex Standin (id 100000000000001, alex.standin@example.com, male, born 07/21/1988).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    public static final String USER_ID = "100000000000001";
    public static final String USER_NAME = "Alex Standin";
    public static final String USER_EMAIL = "alex.standin@example.com";
    public static final String USER_GENDER = "male";
    public static final String USER_BIRTHDAY = "07/21/1988";

    /**
     * The request code the sign-in screen is started for.
     */
    private static final int REQUEST_CODE = 0xFB00;

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();
    private Collection<String> pendingPermissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Starts the sign-in screen for a result; the activity's onActivityResult hands that result
     * to a CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("sdkInitialize has not been called");
        }
        pendingPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    /**
     * Replaces the callback registered before on the same manager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    /**
     * On RESULT_OK the stand-in user is signed in with the permissions asked for; RESULT_CANCELED
     * cancels; any other result is an error.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != REQUEST_CODE || pendingPermissions == null || callback == null) return false;

        Collection<String> permissions = pendingPermissions;
        pendingPermissions = null;
        if (resultCode == Activity.RESULT_OK) {
            AccessToken accessToken = new AccessToken(USER_ID, permissions);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Sign-in ended with result " + resultCode));
        }
        return true;
    }
}
