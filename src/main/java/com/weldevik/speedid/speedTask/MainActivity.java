/*
 * Shows the user's task reminders and lets them add and delete tasks and set a daily wake-up
 * reminder. TaskTimeClass holds the stored list, and every change goes through it and then
 * updateListview. updateListview calls checkValidDate and builds a fresh AdapterTask on the
 * current list, whose delete dialog calls back into deleteListItemId. The add dialog checks the
 * entered time and message before storing a record, and the list is capped at 10 tasks. The daily
 * setting is kept in SharedPref under "reminderdaily" and "reminderdailytime" and applied through
 * updateSetting.
 */
package com.weldevik.speedid.speedTask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.WhiteListApp;
import com.weldevik.speedid.utils.dialog.TimePopup;
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and returned by getInstance. It holds the most recently created instance
     * until another replaces it or that instance is destroyed.
     */
    private static MainActivity instance;
    private RecyclerView rvListReminder;
    private TaskTimeClass taskTimeClass;
    private SharedPref sharedPref;
    LanguageManager langMan;
    /**
     * True when LanguageManager reports the code "in"; it picks Indonesian rather than English
     * texts for the settings dialog.
     */
    boolean islangIndo;
    /**
     * Both fields are assigned when the settings dialog opens and are used by setSetting, which is
     * reached only from that dialog's switch, so they point at the latest dialog's views.
     */
    private TextView timeDialogTx;
    private LinearLayout btnTimeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        langMan = new LanguageManager(this);
        islangIndo = langMan.getLanguage().equals("in");

        setContentView(R.layout.speedtask_main);
        MainActivity.instance = this;
        sharedPref = new SharedPref(this);
        Bundle extras = getIntent().getExtras();


        // initLayout must run first because updateListview uses rvListReminder; taskTimeClass can
        // be created after it because initLayout touches it only inside click handlers.
        initLayout();
        taskTimeClass = new TaskTimeClass(getApplicationContext());
        updateListview();

        // A "toastme" extra from the caller only shows a notice about the reminder settings.
        if (extras != null && extras.containsKey("toastme")) {
            Toast.makeText(this,R.string.change_reminder_setting,Toast.LENGTH_LONG).show();
        }


        WhiteListApp.warnAutorun(this);
    }

    private void addSampleRecord() {
        // Adds three non-repeating sample tasks at StaticTime.addCalendarTime offsets 1, 2 and 3,
        // but only when fewer than three tasks exist; with two stored tasks it still adds all
        // three, giving five.
        if (taskTimeClass.getList().length()>= 3) {
            return;
        }
        addRecordReminder(StaticTime.calendarToDateString(StaticTime.addCalendarTime(Calendar.getInstance(),0,1, 0), StaticTime.DEFAULT_DATE_FORMAT), "Halo apa kabar, Saya adalah pesan bersambung." , false);
        addRecordReminder(StaticTime.calendarToDateString(StaticTime.addCalendarTime(Calendar.getInstance(),0,2, 0), StaticTime.DEFAULT_DATE_FORMAT), "Ini adalah sambungannya." , false);
        addRecordReminder(StaticTime.calendarToDateString(StaticTime.addCalendarTime(Calendar.getInstance(),0,3, 0), StaticTime.DEFAULT_DATE_FORMAT), "Dan ini pesan terakhirnya." , false);
        updateListview();

    }

    private void initLayout() {
        // Missing notification permission only shows a warning; the screen and the add button keep
        // working.
        if (!TaskTimeClass.checkPermission(this)) {
            Toast.makeText(this,R.string.notification_permission_not_granted,Toast.LENGTH_SHORT).show();
        }
        rvListReminder = findViewById(R.id.rv_reminder);
        rvListReminder.setLayoutManager(new LinearLayoutManager(this));
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh_reminder);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateListview();
                // The list is rebuilt synchronously, so the spinner can be stopped right after.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        FloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TaskTimeClass.checkPermission(MainActivity.this)) {
                    Toast.makeText(MainActivity.this,R.string.notification_permission_not_granted,Toast.LENGTH_SHORT).show();
                }
                // At most 10 tasks: with 10 stored, the dialog doesn't open and a toast is shown
                // instead.
                if (taskTimeClass.getList().length() < 10) {
                    openDialogAddReminder();
                } else {
                    Toast.makeText(MainActivity.this,"Maximum reminder!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow goes through onBackPressed, so it also returns to
                // HomeLander.
                onBackPressed();
            }
        });

        ImageView settingIv = findViewById(R.id.iv_setting);
        settingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingReminder();
            }
        });
    }

    private void updateSetting() {
        // Applies the stored setting: when enabled it schedules the daily reminder at the stored
        // time, otherwise it cancels it.
        if (sharedPref.getBoolean("reminderdaily")) {
            TaskTimeClass.setDailyReminder(getApplicationContext(), sharedPref.getString("reminderdailytime"));
        } else {
            taskTimeClass.cancelDaily(getApplicationContext());
        }
    }


    private void openSettingReminder() {
        boolean setReminder = sharedPref.getBoolean("reminderdaily");
        // The 06:00 fallback is only displayed here; it is not written to SharedPref, and
        // setSetting later reads the stored value directly.
        String time = sharedPref.isContain("reminderdailytime")?sharedPref.getString("reminderdailytime"):"06:00";
        View view = LayoutInflater.from(this)
                .inflate(R.layout.speedtask_setting, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Settings");
        alert.setView(view);
        final Switch swReminder = view.findViewById(R.id.sw_reminder);
        swReminder.setText(islangIndo?"Bangunkan saya setiap hari":"Wake me up everyday");
        swReminder.setChecked(setReminder);
        timeDialogTx = view.findViewById(R.id.timed_reminder_tx);
        btnTimeDialog = view.findViewById(R.id.timed_reminder);
        // When the reminder starts off, the time row gets no click listener until the switch turns
        // it on through setSetting.
        if (setReminder) {
            timeDialogTx.setText(time);
            btnTimeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // StaticTime is given timeDialogTx here to show the picked time, while the
                    // setSetting path passes null and sets the text itself in onPick.
                    StaticTime.openTimeDialog(MainActivity.this, timeDialogTx, "HH:mm", false, new StaticTime.TimeDialogListener() {
                        @Override
                        public void onPick(String time) {
                            sharedPref.setString("reminderdailytime", time);
                            updateSetting();
                        }
                    });
                }
            });
        } else {
            timeDialogTx.setText("--:--");
        }

        swReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the switch state after the click has already toggled it.
                setSetting(swReminder.isChecked());
            }
        });


        alert.setPositiveButton(islangIndo?"Tutup":"Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.create();
        alert.show();


    }

    /**
     * Turning on shows the stored time and enables picking; turning off shows --:-- and removes
     * the picker. The flag is saved before updateSetting, so scheduling or cancelling follows the
     * new value.
     */
    private void setSetting(boolean value) {
        if (value) {
            timeDialogTx.setText(sharedPref.getString("reminderdailytime"));
            btnTimeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticTime.openTimeDialog(MainActivity.this, null, "HH:mm", false, new StaticTime.TimeDialogListener() {
                        @Override
                        public void onPick(String time) {
                            timeDialogTx.setText(time);
                            sharedPref.setString("reminderdailytime", time);
                            updateSetting();
                        }
                    });
                }
            });
        } else {
            timeDialogTx.setText("--:--");
            btnTimeDialog.setOnClickListener(null);
        }
        sharedPref.setBoolean("reminderdaily", value);
        updateSetting();
    }

    /**
     * May return null before any instance is created or after the last one is destroyed.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, HomeLander.class);
        // Clearing the task leaves HomeLander as the only activity, so going back from it does not
        // return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openDialogAddReminder() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.speedtask_input_task1, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(view);
        alert.setTitle("Set Task");

        final CheckBox cbRepeat = view.findViewById(R.id.cb_repeat);
        final TextView tvTime = view.findViewById(R.id.time_reminder_tx);
        LinearLayout btnTime = view.findViewById(R.id.time_reminder);
        // The picker defaults to one minute from now, taken once when the dialog opens.
        final Calendar defaultTime = Calendar.getInstance();
        defaultTime.add(Calendar.MINUTE, 1);
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePopup.timePicker2TxView(MainActivity.this, "Choose Time:", tvTime, true,
                        defaultTime.get(Calendar.HOUR_OF_DAY), defaultTime.get(Calendar.MINUTE),  null);
            }
        });
        final EditText msgTx = view.findViewById(R.id.message_reminder);
        // The OK listener is null here and is set on the button after show, so a click with bad
        // input leaves the dialog open; a listener given to the builder would dismiss the dialog
        // on every click.
        alert.setPositiveButton("Ok", null);
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create();
        final AlertDialog alert2 = alert.show();
        Button b = alert2.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = tvTime.getText().toString();
                String message = msgTx.getText().toString();
                // "--:--" is the untouched time text, so a chosen time and a non-empty message are
                // both required.
                if (!time.equals("--:--") && !message.equals("")) {
                    Calendar cal = Calendar.getInstance();
                    StaticTime.updateCalendarTime(cal, StaticTime.getHour(time), StaticTime.getMinute(time), 0);
                    // The candidate uses today's date with the picked hour and minute; a one-time
                    // task must be later than now, while a repeating one may be earlier. At 14:00,
                    // picking 13:30 gives Invalid Time unless Repeat is checked, in which case it
                    // is stored with today's date and 13:30.
                    if (cal.getTimeInMillis()> Calendar.getInstance().getTimeInMillis() || cbRepeat.isChecked()
                    ) {
                        // Same yyyy-MM-dd HH:mm form that AdapterTask parses for display.
                        String dateTime = StaticTime.calendarToDateString(cal, "yyyy-MM-dd HH:mm");
                        // If TaskTimeClass rejects the record, nothing is stored here and the
                        // dialog stays open.
                        if (taskTimeClass.isValidAddRecord(dateTime, cbRepeat.isChecked())) {
                            addRecordReminder(dateTime, message, cbRepeat.isChecked());
                            alert2.dismiss();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid Time" ,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Please fill!" ,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addRecordReminder(String dateTime, String message, boolean isRepeat) {
        Log.e("add", dateTime +" " + message + " " + isRepeat);
        taskTimeClass.addRecordReminder(dateTime, message, isRepeat);
        updateListview();
    }

    public void deleteListItemId(int id) {
        // Called with the row position from AdapterTask's delete dialog; the list is refreshed
        // afterwards so that row positions match the new list.
        taskTimeClass.deleteListItemId(id, true);
        updateListview();
    }

    public void updateListview() {
        // checkValidDate runs before every refresh, so the rows shown are whatever list it leaves;
        // an empty list gets no adapter rather than an adapter with zero rows.
        taskTimeClass.checkValidDate();
        if (taskTimeClass.getList().length() > 0) {
            rvListReminder.setAdapter(new AdapterTask(this, taskTimeClass.getList()));
        } else {
            rvListReminder.setAdapter(null);
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so destroying an older
        // instance doesn't drop a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
