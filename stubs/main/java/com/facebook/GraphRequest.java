// Stand-in for Facebook's GraphRequest: the me-request answers with the signed-in stand-in user's fields (see LoginManager).
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Answers on the main thread.
     */
    public void executeAsync() {
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
            Log.d("GraphRequest", "GET /me with " + accessToken);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    /**
     * Id, name and gender of the token's user, the email with the "email" permission and the
     * birthday with "user_birthday"; null without a token.
     */
    private JSONObject me() {
        if (accessToken == null) return null;
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            me.put("name", LoginManager.USER_NAME);
            me.put("gender", LoginManager.USER_GENDER);
            if (accessToken.getPermissions().contains("email")) {
                me.put("email", LoginManager.USER_EMAIL);
            }
            if (accessToken.getPermissions().contains("user_birthday")) {
                me.put("birthday", LoginManager.USER_BIRTHDAY);
            }
            return me;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
