/*
 * Stand-in for Google Play services (not served by Maven Central, and no Play services run here):
 * why a connection to Play services failed.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
