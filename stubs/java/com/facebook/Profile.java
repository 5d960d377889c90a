/*
 * Stand-in for the Facebook SDK's Profile: Facebook sign-in can't be had here. The host (or a
 * test) sets the profile of the Facebook user it has signed in.
 */
package com.facebook;

public class Profile {
    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
