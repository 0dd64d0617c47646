/*
 * Stand-in for Google Play services (not served by Maven Central, and no Play services run here):
 * the error the place picker's intent builder may throw.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
