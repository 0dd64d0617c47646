/*
 * Stand-in for Google Play services (not served by Maven Central, and no Play services run here):
 * the two Places APIs the reservation screen asks for.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
}
