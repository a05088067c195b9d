// Stand-in for the Facebook SDK's Profile: the signed-in user's id and name. Setting the current
// profile tells the started ProfileTrackers.
package com.facebook;

public final class Profile {
    private static Profile sCurrent;
    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = sCurrent;
            sCurrent = profile;
        }
        ProfileTracker.currentProfileChanged(old, profile);
    }

    @Override
    public String toString() {
        return "Profile{id=" + mId + ", name=" + mName + "}";
    }
}
