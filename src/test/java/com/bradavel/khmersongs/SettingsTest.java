/*
 * Exercises GeneralSettingActivity's sleep timer through Robolectric. The switch opens a time
 * picker, a chosen time schedules a broadcast to AlarmReciever through AlarmManager, and switching
 * off or cancelling the picker leaves no alarm. The activity's static fields hold timer state
 * outside any one screen: a reopened screen reflects them and the receiver resets them, so setUp
 * clears them before each test. withExitTrapped lets a test fire the alarm, or send the broadcast
 * itself, and capture the exit status the receiver asks for while the JVM keeps running.
 */
package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bradavel.khmersongs.services.AlarmReciever;
import com.bradavel.khmersongs.ui.activity.GeneralSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Calendar;

/**
 * Settings: the sleep timer schedules and cancels AlarmReciever, and the receiver, when the alarm
 * fires, goes home, resets the timer controls and ends the app (its System.exit is refused by a
 * SecurityManager installed for the moment of the broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Read through its Robolectric shadow to inspect, fire and count scheduled alarms.
     */
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        TestUtil.setUp();
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Statics outlive each activity and each test in the same JVM. Without clearing them, a
        // switch left on or a view reference from an earlier test would carry over.
        GeneralSettingActivity.switch_activate = false;
        GeneralSettingActivity.timer_swtich_btn = null;
        GeneralSettingActivity.timerSwitchSetTime = null;
    }

    private GeneralSettingActivity openSettings() {
        return Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
    }

    /** Turns the timer on through the switch and the picker, choosing hour:minute. */
    private void setTimer(GeneralSettingActivity activity, int hour, int minute) {
        // Clicking the switch while it is off opens the TimePickerDialog, which is then the latest
        // dialog.
        activity.findViewById(R.id.timer_switch).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK handler posted before the test reads the alarm and the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timerOnSchedulesAlarmAndShowsTime() {
        GeneralSettingActivity activity = openSettings();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.timer_switch)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.timer_set_time).getVisibility());
        // Taken before setting so the trigger can be bounded to the next 24 hours.
        long before = System.currentTimeMillis();
        setTimer(activity, 23, 30);

        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        // For example, with before at 22:00, 23:30 fires the same day, 90 minutes later; with
        // before at 23:45, it rolls to the next day, still within 24 hours.
        assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() <= before + 24 * 3600_000L);
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        // The alarm carries a broadcast PendingIntent aimed at AlarmReciever.
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(AlarmReciever.class.getName(), fires.getComponent().getClassName());

        TextView time = activity.findViewById(R.id.timer_set_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("23:30", time.getText().toString());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.timer_switch)).isChecked());
        assertTrue(GeneralSettingActivity.switch_activate);
    }

    @Test
    public void timeAlreadyPassedTodayIsScheduledForTomorrow() {
        GeneralSettingActivity activity = openSettings();
        Calendar now = Calendar.getInstance();
        // The current hour and minute at second zero is at or before now, so the alarm must roll a
        // day ahead; 22 hours leaves margin below a full day.
        setTimer(activity, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

        long trigger = shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(trigger > now.getTimeInMillis() + 22 * 3600_000L);
    }

    @Test
    public void timerOffCancelsAlarm() {
        GeneralSettingActivity activity = openSettings();
        setTimer(activity, 23, 30);
        // A second click while the timer is on turns it off without a dialog.
        activity.findViewById(R.id.timer_switch).performClick();

        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertEquals(View.GONE, activity.findViewById(R.id.timer_set_time).getVisibility());
        assertFalse(GeneralSettingActivity.switch_activate);
    }

    @Test
    public void cancelledPickerTurnsSwitchBackOffAndReopenedScreenShowsSetTimer() {
        GeneralSettingActivity activity = openSettings();
        SwitchCompat timerSwitch = activity.findViewById(R.id.timer_switch);
        timerSwitch.performClick();
        // Cancels the picker, as the back key would, instead of pressing OK.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timerSwitch.isChecked());
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertFalse(GeneralSettingActivity.switch_activate);

        setTimer(activity, 23, 30);
        // Cleared so that any dialog seen next can only come from the reopened screen.
        ShadowDialog.reset();
        // A new activity reads the static timer state to set up its switch and time text.
        GeneralSettingActivity reopened = openSettings();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.timer_switch)).isChecked());
        TextView time = reopened.findViewById(R.id.timer_set_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("23:30", time.getText().toString());
        assertNull("reflecting the set timer asks for no time", ShadowDialog.getLatestDialog());
        // Still exactly one alarm, so reflecting the state on reopening scheduled nothing new.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    /** Runs fire and idles with System.exit refused; returns the status exit was called with. */
    private static Integer withExitTrapped(Runnable fire) {
        // A one-element array lets the anonymous SecurityManager hand the status back to this
        // method.
        Integer[] exitStatus = new Integer[1];
        // Saved and restored in finally so later tests run under the JVM's previous manager.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Permits every other check, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Records the status, then throws so System.exit ends abruptly instead of halting
                // the JVM.
                throw new SecurityException("exit refused by test");
            }
        });
        try {
            fire.run();
            // Idles while the manager is still installed, so work the broadcast posts to the main
            // looper is also covered.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(previous);
        }
        return exitStatus[0];
    }

    @Test
    public void firedAlarmGoesHomeResetsTimerAndEndsApp() {
        GeneralSettingActivity activity = openSettings();
        setTimer(activity, 23, 30);
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();

        // The receiver must ask to exit with status 0.
        assertEquals(Integer.valueOf(0), withExitTrapped(() -> shadowOf(alarmManager).fireAlarm(alarm)));

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(((SwitchCompat) activity.findViewById(R.id.timer_switch)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.timer_set_time).getVisibility());
        assertFalse(GeneralSettingActivity.switch_activate);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric records the package passed to killBackgroundProcesses, which shows the
        // receiver asked to end the app's own processes.
        assertEquals(app.getPackageName(), shadowOf(am).getBackgroundPackage());
        assertEquals("Thank for using Khmer Music", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmFiresWithoutSettingsScreenStillEndsApp() {
        // No settings screen was opened, so timer_swtich_btn stays null from setUp; the receiver
        // must still exit and clear switch_activate.
        GeneralSettingActivity.switch_activate = true;
        Integer status = withExitTrapped(() -> app.sendBroadcast(new Intent(app, AlarmReciever.class)));
        assertEquals(Integer.valueOf(0), status);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(GeneralSettingActivity.switch_activate);
    }
}
