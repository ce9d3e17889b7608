/*
 * Declares one custom permission name as a string constant nested under permission.
 */
package com.lanterix.brawlingheroes.th;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanterix.stormthrone.permission.C2D_MESSAGE";
    }
}
