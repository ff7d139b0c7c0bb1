package com.bradavel.khmersongs.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bradavel.khmersongs.ui.activity.GeneralSettingActivity;

/**
 * This class implements {@link BroadcastReceiver} class to receive broadcast in system.
 * <p/>
 * In this case, we use it to fire (auto close app when it times up on setting timer)
 */
public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        // The home screen is started before the try block, so the app leaves the foreground even
        // if the cleanup below throws.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // A receiver has no activity task of its own, so starting an activity from its context
        // needs FLAG_ACTIVITY_NEW_TASK.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
        // Shown before the try block, whose successful pass ends the process.
        Toast.makeText(context, "Thank for using Khmer Music", Toast.LENGTH_SHORT).show();
        try {

            // First reset the timer controls on the setting screen
            if (GeneralSettingActivity.timerSwitchSetTime != null)
                GeneralSettingActivity.timerSwitchSetTime.setVisibility(View.GONE);
            // Both controls are static fields that may be null when the setting screen was never
            // created, hence the null checks.
            if (GeneralSettingActivity.timer_swtich_btn != null)
                GeneralSettingActivity.timer_swtich_btn.setChecked(false);

            // Declare a switch off state to be false
            GeneralSettingActivity.switch_activate = false;

            // Using activity manager to kill the background processes of the package
            mActivityManager.killBackgroundProcesses(context.getPackageName());

            // Everything after this line runs only if a SecurityException was thrown before the
            // exit.
            System.exit(0);
        } catch (java.lang.SecurityException e) {

        }


    }
}
