/*
 * Holds the app's custom cloud messaging permission name as a constant.
 */
package com.lornetix.saturn;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lornetix.saturn.gcm.permission.C2D_MESSAGE";
    }
}
