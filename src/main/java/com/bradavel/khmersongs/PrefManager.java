/*
 * Stores and reads one flag, whether this is the first launch, in a private preferences file; the
 * constructor opens the file and creates one editor that the setter reuses.
 */
package com.bradavel.khmersongs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    int MODE;
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "khmermusic-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";


    public PrefManager(Context context) {
        // Private mode, so only this app can read the file.
        MODE = Context.MODE_PRIVATE;
        this.context = context;
        preferences = this.context.getSharedPreferences(PREF_NAME, MODE);
        editor = preferences.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to storage before it returns, so a read right after sees the new value.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Returns true until the setter has stored a value.
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

}
