/*
 * Keeps one user per process in a static field backed by the "session" preferences file. saveUser
 * writes both, while getUser reads the file only while the field is still null.
 */
package com.zenlatix.dhaba_app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenlatix.dhaba_app.modal.User;

/**
 * The signed-in user, kept as JSON in SharedPreferences. getUser() hands out one User object for
 * the whole process, so a change written into it is seen by every later read.
 */
public class SessionManager {

    private static final String PREFS = "session";
    private static final String KEY_USER = "user";
    /**
     * Static, so every SessionManager instance shares it, and a later saveUser replaces it for all
     * of them.
     */
    private static User user;

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Signs the user in; the larger app's sign-in calls this with the user it got. */
    public void saveUser(User signedIn) {
        // apply() writes in the background, but the field is set at once, so reads in this process
        // see the new user immediately.
        preferences.edit().putString(KEY_USER, new Gson().toJson(signedIn)).apply();
        user = signedIn;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public User getUser() {
        if (user == null) {
            // With nothing stored, Gson gets a null string and returns null, so the field stays
            // null and the file is read again next time.
            user = new Gson().fromJson(preferences.getString(KEY_USER, null), User.class);
        }
        return user;
    }
}
