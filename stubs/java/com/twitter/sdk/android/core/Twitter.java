/*
 * Stand-in for Twitter Kit, which is not served by Maven Central. It keeps only what the app's
 * Application calls: set up once with a TwitterConfig, which the kit then holds.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.debug)
            config.logger.log("Twitter", "initialized");
    }
}
