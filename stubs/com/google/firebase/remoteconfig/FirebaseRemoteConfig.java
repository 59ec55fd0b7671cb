// Stands in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves. No server is reached: every key has no remote value, so strings are empty and booleans
// false, as the real client answers before its first fetch.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
