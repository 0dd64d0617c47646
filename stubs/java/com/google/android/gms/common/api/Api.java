/*
 * Stand-in for Google Play services (not served by Maven Central, and no Play services run here):
 * names one Play services API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public class Api {

    final String name;

    public Api(String name) {
        this.name = name;
    }
}
