/*
 * Custom permission names in the app's own namespace, nested as permission constants the way
 * Android's Manifest.permission is laid out.
 */
package com.solranex.ehighway;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solranex.ehighway.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.solranex.ehighway.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.solranex.ehighway.permission.MIPUSH_RECEIVE";
    }
}
