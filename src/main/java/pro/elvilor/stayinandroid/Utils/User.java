package pro.elvilor.stayinandroid.Utils;

import android.content.Context;
import android.content.Intent;

import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import pro.elvilor.stayinandroid.Activities.LoginActivity;

public class User {

    /**
     * Forgets the stored login and opens LoginActivity as a new task, so Back does not return into
     * the app. The calling screen is left to finish its own work.
     */
    public static void logOutPrefs(Context context) {
        SharedPreferencesManager.init(context, true);
        SharedPreferencesManager.getInstance().putValue("userInfo", null);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
