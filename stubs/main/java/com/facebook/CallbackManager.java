// Stand-in for Facebook's CallbackManager: hands the results an activity forwards to the login callback registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    /**
     * True when the result was the sign-in screen's and went to this manager's login callback.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode);
    }
}
