/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string.
 */
package com.bririfen.google.GarfieldsDiner;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bririfen.google.GarfieldsDiner.permission.C2D_MESSAGE";
    }
}
