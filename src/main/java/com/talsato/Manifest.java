/*
 * Holds two custom permission name constants for this package, one for cloud messages and one for
 * maps.
 */
package com.talsato;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talsato.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.talsato.permission.MAPS_RECEIVE";
    }
}
