// Stand-in for FacebookSdk: holds the application id and the logging behaviours; sign-in needs sdkInitialize first.
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Unlike the Facebook SDK, which also requires debug mode to be on, this stub checks only the
     * set.
     */
    static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }
}
