// Stand-in for Facebook's AccessToken: the token of the signed-in stand-in user, for the permissions granted.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    /**
     * A new random token for the user, issued to the application id the SDK holds.
     */
    public AccessToken(String userId, Collection<String> permissions) {
        this.token = UUID.randomUUID().toString();
        this.applicationId = FacebookSdk.getApplicationId();
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    String getUserId() {
        return userId;
    }

    Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " applicationId:" + applicationId + " userId:" + userId + " permissions:" + permissions + "}";
    }
}
