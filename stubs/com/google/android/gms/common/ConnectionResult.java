/*
 * Stand-in for Google Play services' ConnectionResult (Play services need a device's Play app).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /**
     * The library also defines error codes, such as SERVICE_MISSING.
     */
    public static final int SUCCESS = 0;
}
