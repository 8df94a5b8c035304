// Stand-in for GoogleCloudMessaging: only the scope under which push tokens are asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
