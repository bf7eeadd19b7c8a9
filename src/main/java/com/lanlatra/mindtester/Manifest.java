/*
 * Holds the string name of one custom permission as a compile-time constant.
 */
package com.lanlatra.mindtester;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lanlatra.mindtester.android.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
