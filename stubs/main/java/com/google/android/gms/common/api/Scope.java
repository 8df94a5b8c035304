// Stand-in for Play services' Scope: an access scope a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
