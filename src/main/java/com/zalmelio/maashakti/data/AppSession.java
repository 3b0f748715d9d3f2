/*
 * Lazily builds one shared holder from the application context. Every registration screen then
 * reads and writes the same UserProfile and the same area list, loaded once from the areas string
 * array.
 */
package com.zalmelio.maashakti.data;

import android.content.Context;

import com.zalmelio.maashakti.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One per process: the profile being registered and the areas to pick from.
 */
public class AppSession {

    private static AppSession instance;
    private final UserProfile userProfile = new UserProfile();
    /**
     * Filled once, in resource order. The list itself is returned, so any caller's change is seen
     * everywhere.
     */
    private final List<Area> areas = new ArrayList<>();

    private AppSession(Context context) {
        for (String name : context.getResources().getStringArray(R.array.areas)) {
            areas.add(new Area(name));
        }
    }

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from keeping an activity alive.
            instance = new AppSession(context.getApplicationContext());
        }
        return instance;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public List<Area> getAreas() {
        return areas;
    }
}
