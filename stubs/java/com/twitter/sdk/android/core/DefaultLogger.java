/*
 * Stand-in for Twitter Kit's logger (Twitter Kit is not served by Maven Central): writes to
 * Android's log at or above the level it is given.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    void log(String tag, String message) {
        if (Log.isLoggable(tag, level) || level <= Log.DEBUG)
            Log.println(level, tag, message);
    }
}
