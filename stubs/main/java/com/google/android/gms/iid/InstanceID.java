// Stand-in for InstanceID: hands out a random push token per sender and scope, kept for the app's lifetime on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        this.tokens = context.getSharedPreferences("instance_id_tokens", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) {
        String key = authorizedEntity + "|" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.edit().putString(key, token).apply();
        }
        return token;
    }
}
