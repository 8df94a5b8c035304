// Stand-in for Google+ sign-in: a connected client gives one stand-in user, Robin Standin (robin.standin@example.com, female, born 1990-03-14, no picture).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("profile");

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static final String ACCOUNT_NAME = "robin.standin@example.com";
    private static final Person PERSON = new Person("Robin Standin", 1, "1990-03-14", new Person.Image(null));

    public static class People {

        /**
         * Null unless the client is connected.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? PERSON : null;
        }
    }

    public static class Account {

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? ACCOUNT_NAME : null;
        }

        /**
         * The stand-in has one account only, so there is no default choice to forget.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
        }
    }
}
