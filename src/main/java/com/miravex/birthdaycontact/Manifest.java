package com.miravex.birthdaycontact;

/**
 * Wrapper class for the application's custom permissions.
 */
public final class Manifest {
    /**
     * This string must match the permission name declared in the app manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.miravex.birthdaycontact.permission.C2D_MESSAGE";
    }
}
