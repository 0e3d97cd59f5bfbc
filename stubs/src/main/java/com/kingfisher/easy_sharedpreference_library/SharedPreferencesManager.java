// Stand-in for the kingfisher easy-shared-preference library: values kept as Gson JSON in the "MySharedPreference" file.
package com.kingfisher.easy_sharedpreference_library;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPreferencesManager {

    private static SharedPreferencesManager instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private SharedPreferencesManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("MySharedPreference", Context.MODE_PRIVATE);
    }

    /**
     * Every caller passes true; the flag changes nothing here. Re-binds to the given context's
     * application, so a new process (or test) never keeps an old one.
     */
    public static void init(Context context, boolean enabled) {
        instance = new SharedPreferencesManager(context);
    }

    public static SharedPreferencesManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SharedPreferencesManager.init(Context, boolean) was never called");
        }
        return instance;
    }

    /**
     * An absent key gives null, except Integer, which gives 0 (FavoritesActivity unboxes it into an
     * int). String gives null so CartActivity falls back to "Pay by Cash".
     */
    public <T> T getValue(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return type == Integer.class ? type.cast(0) : null;
        }
        return gson.fromJson(json, type);
    }

    /** A null value removes the key, so it reads back as absent. */
    public void putValue(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }
}
