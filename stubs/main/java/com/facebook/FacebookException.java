// Stand-in for FacebookException: an error of the stand-in Facebook SDK.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
