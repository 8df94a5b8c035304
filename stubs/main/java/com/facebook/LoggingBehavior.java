// Stand-in for Facebook's LoggingBehavior: what the stand-in SDK writes to the log.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
