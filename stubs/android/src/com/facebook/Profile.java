/*
 * Stand-in for the Facebook SDK class com.facebook.Profile. getCurrentProfile() is null until a
 * stand-in login succeeds, and again after LoginManager.logOut().
 */
package com.facebook;

public final class Profile {

    /**
     * Kept only in memory here, whereas the Facebook SDK also caches the current profile on disk.
     */
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String name;

    public Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }
}
