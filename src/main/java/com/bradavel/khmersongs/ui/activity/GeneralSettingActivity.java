/*
 * Settings screen with the sleep timer. Turning the switch on asks for a time and schedules
 * AlarmReciever for its next occurrence (today, or tomorrow if it has passed); cancelling the
 * time picker turns the switch back off. Turning the switch off cancels the alarm. The static
 * fields let AlarmReciever reset the switch and hide the time when the alarm fires.
 */
package com.bradavel.khmersongs.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.services.AlarmReciever;

import java.util.Calendar;
import java.util.Locale;

public class GeneralSettingActivity extends AppCompatActivity {

    public static TextView timerSwitchSetTime;
    public static CompoundButton timer_swtich_btn;
    /**
     * True while a sleep alarm is scheduled.
     */
    public static boolean switch_activate;
    /**
     * The scheduled time as shown, e.g. "23:30", so a reopened screen shows it again.
     */
    private static String sTimerTime;

    private AlarmManager mAlarmManager;
    private PendingIntent mAlarmIntent;

    /**
     * Acts only on a change of state: the switch being set to match switch_activate (on create,
     * after a cancelled picker, or by AlarmReciever after the alarm) does nothing more.
     */
    private CompoundButton.OnCheckedChangeListener onTimerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && !switch_activate) {
                showTimePicker();
            } else if (!isChecked && switch_activate) {
                mAlarmManager.cancel(mAlarmIntent);
                timerSwitchSetTime.setVisibility(View.GONE);
                switch_activate = false;
            }
        }
    };

    private void showTimePicker() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setTimer(hourOfDay, minute);
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                timer_swtich_btn.setChecked(false);
            }
        });
        dialog.show();
    }

    /**
     * Example: chosen 07:00 at 22:15 schedules 07:00 tomorrow; chosen 23:30 schedules it today.
     */
    private void setTimer(int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), mAlarmIntent);
        sTimerTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
        timerSwitchSetTime.setText(sTimerTime);
        timerSwitchSetTime.setVisibility(View.VISIBLE);
        switch_activate = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        // Shows the up arrow, which onOptionsItemSelected maps to back navigation.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.label_setting));
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReciever.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        timerSwitchSetTime = findViewById(R.id.timer_set_time);
        timer_swtich_btn = (CompoundButton) findViewById(R.id.timer_switch);
        // Set before the listener is attached, so reflecting the state schedules nothing.
        timer_swtich_btn.setChecked(switch_activate);
        timerSwitchSetTime.setText(sTimerTime);
        timerSwitchSetTime.setVisibility(switch_activate ? View.VISIBLE : View.GONE);
        timer_swtich_btn.setOnCheckedChangeListener(onTimerCheckedListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
