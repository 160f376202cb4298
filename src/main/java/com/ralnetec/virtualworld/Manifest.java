/*
 * Holds the package's custom permission name for receiving cloud-to-device pushes.
 */
package com.ralnetec.virtualworld;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralnetec.virtualworld.permission.C2D_MESSAGE";
    }
}
