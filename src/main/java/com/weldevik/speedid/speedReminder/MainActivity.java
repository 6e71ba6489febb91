/*
 * This screen lists pending reminders held by TimeReminder. The user can add reminders (at most
 * ten) and delete them through the adapter, and can edit a daily wake-up setting stored in
 * SharedPref under "reminderdaily" and "reminderdailytime". Every change to the list goes through
 * TimeReminder and then updateListview, which validates the list and rebuilds the adapter. A
 * static instance lets ReminderReceiver and ReminderServices refresh the visible list after an
 * alarm removes an entry. The settings dialog stores its time views in fields that setSetting
 * reuses, so setSetting depends on openSettingReminder having run first.
 */
package com.weldevik.speedid.speedReminder;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    private TextView timeDialogTx;
    private LinearLayout btnTimeDialog;
    private SharedPref sharedPref;
    private RecyclerView rvListReminder;
    /**
     * Set in onCreate and cleared in onDestroy if it still points to the destroyed activity.
     */
    private static MainActivity instance ;
    private TimeReminder timeReminder;
    /**
     * This is true when the stored language code is "in". It picks the Indonesian labels in the
     * settings dialog.
     */
    boolean islangIndo;
    LanguageManager langMan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        langMan = new LanguageManager(this);
        islangIndo = langMan.getLanguage().equals("in");
        setContentView(R.layout.speedreminder_main);
        instance = this;
        sharedPref = new SharedPref(this);
        // The notification built for the daily alarm adds a "toastme" extra, which makes this
        // screen show a hint about changing the setting.
        Bundle extras = getIntent().getExtras();
        initLayout();
        // TimeReminder must exist before updateListview, which reads its list and also backs the
        // add button's count check.
        timeReminder = new TimeReminder(getApplicationContext());
        updateListview();
        if (extras != null && extras.containsKey("toastme")){
            Toast.makeText(this, R.string.change_reminder_setting, Toast.LENGTH_LONG).show();
        }
        WhiteListApp.warnAutorun(this);
    }

    private void initLayout() {
        rvListReminder = findViewById(R.id.rv_reminder);
        // The layout manager is set here once; updateListview later swaps only the adapter.
        rvListReminder.setLayoutManager(new LinearLayoutManager(this));


        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh_reminder);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateListview();
                // The refresh runs synchronously, so the spinner can be stopped straight away.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        FloatingActionButton fabBtn = findViewById(R.id.fab);
        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New reminders are allowed only while fewer than 10 are stored. With 10 or more
                // the dialog does not open and a toast is shown.
                if(timeReminder.getList().length()<10){
                    openDialogAddReminder();
                } else{
                    Toast.makeText(MainActivity.this, "Maximum reminder!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar's up arrow uses the same path as the back key, which restarts the home
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView settingBtn = findViewById(R.id.iv_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingReminder();
            }
        });
    }
    /**
     * Applies the stored switch: it schedules the daily reminder at the stored time, or cancels
     * it. It reads the preference, so the boolean must be saved before this is called.
     */
    private void updateSetting(){
        if(sharedPref.getBoolean("reminderdaily")){
            timeReminder.setDailyReminder(getApplicationContext(),sharedPref.getString("reminderdailytime"));
        } else{
            timeReminder.cancelDaily(getApplicationContext());
        }
    }
    /**
     * Daily is on and the time is "06:00" unless the preferences hold other values. Only an
     * explicitly stored false turns daily off.
     */
    private void openSettingReminder(){
        boolean daily=true;
        String dailyTime= "06:00";
        if(sharedPref.isContain("reminderdaily") && !sharedPref.getBoolean("reminderdaily")) daily= false;
        if(sharedPref.isContain("reminderdailytime")) dailyTime= sharedPref.getString("reminderdailytime");
        View dialogSetting = LayoutInflater.from(this).inflate(R.layout.speedreminder_setting,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Settings");
        builder.setView(dialogSetting);
        final Switch swReminder = dialogSetting.findViewById(R.id.sw_reminder);
        Log.e("islangIndo", String.valueOf(islangIndo));
        swReminder.setText(islangIndo?"Bangunkan saya setiap hari": "Wake me up everyday");
        swReminder.setChecked(daily);
        // These views are kept in fields because setSetting later updates the same dialog's time
        // text and click listener.
        timeDialogTx = dialogSetting.findViewById(R.id.timed_reminder_tx);
        btnTimeDialog = dialogSetting.findViewById(R.id.timed_reminder);
        if(daily) {
            timeDialogTx.setText(dailyTime);
            btnTimeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker returns a formatted "HH:mm" string. The time is saved first so
                    // that updateSetting reschedules with the new time.
                    StaticTime.openTimeDialog(MainActivity.this, null, "HH:mm", false, new StaticTime.TimeDialogListener() {
                        @Override
                        public void onPick(String _time) {
                            timeDialogTx.setText(_time);
                            sharedPref.setString("reminderdailytime",_time);
                            updateSetting();
                        }
                    });
                }
            });
        } else{
            // With daily off, no click listener is attached, so tapping the time row does nothing
            // until the switch is turned on.
            timeDialogTx.setText("--:--");
        }
        // This is a click listener set after setChecked, so only a user tap saves the setting; the
        // initial check state does not.
        swReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSetting(swReminder.isChecked());
            }
        });
        builder.setPositiveButton(islangIndo?"Tutup":"Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    /**
     * Updates the open settings dialog to match the switch, saves the flag and reschedules. The
     * flag must be written before updateSetting, which reads it back.
     */
    private void setSetting(boolean _isCheck){
        if (_isCheck){
            // Turning daily on shows the last stored time rather than the "06:00" default used
            // when the dialog opened.
            timeDialogTx.setText(sharedPref.getString("reminderdailytime"));
            btnTimeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticTime.openTimeDialog(MainActivity.this, null, "HH:mm", false, new StaticTime.TimeDialogListener() {
                        @Override
                        public void onPick(String _time) {
                            timeDialogTx.setText(_time);
                            sharedPref.setString("reminderdailytime",_time);
                            updateSetting();
                        }
                    });
                }
            });
        } else{
            timeDialogTx.setText("--:--");
            // Removing the listener makes the time row inert while daily is off.
            btnTimeDialog.setOnClickListener(null);
        }
        sharedPref.setBoolean("reminderdaily",_isCheck);
        updateSetting();
    }
    /**
     * Returns null when no screen is alive, so callers check before using it.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Super is not called. Instead the home screen starts in a fresh task that clears this one, so
     * back never returns to an earlier screen in this task.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(this, HomeLander.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Single-element arrays let the anonymous listeners write the picked time and message. In
     * _curDate, index 1 is the "HH:mm" shown in the dialog and index 2 is the "yyyy-MM-dd HH:mm"
     * value saved, matching what the adapter parses.
     */
    private void openDialogAddReminder() {
        final Calendar[] now = {null};
        final String[] _curDate = new String[3];
        final String[] curMessage = {"",""};
        View dialogAddReminder = LayoutInflater.from(this).inflate(R.layout.speedreminder_input,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogAddReminder);
        builder.setTitle("Set Reminder");

        LinearLayout timeReminderBtn = dialogAddReminder.findViewById(R.id.time_reminder);
        timeReminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current moment is captured on each tap, both to preset the picker and as the
                // lower bound for the chosen time.
                now[0] = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // The calendar keeps today's date and current seconds and only takes the
                        // picked hour and minute. So the current minute passes, while at 09:00 a
                        // pick of 08:15 is earlier and is rejected as an invalid time.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        cal.set(Calendar.MINUTE,minuteOfHour);
                        // On a rejected time the earlier pick, if any, is left unchanged,
                        // including the text shown.
                        if(cal.getTimeInMillis() >= now[0].getTimeInMillis()) {
                            Date dateObj = cal.getTime();
                            SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            _curDate[0] = formater.format(dateObj);
                            SimpleDateFormat postFormater = new SimpleDateFormat("HH:mm");
                            _curDate[1] = postFormater.format(dateObj);
                            SimpleDateFormat finalFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            _curDate[2] = finalFormatter.format(dateObj);
                            ((TextView) dialogAddReminder.findViewById(R.id.time_reminder_tx)).setText(""+_curDate[1]);
                        } else{
                            Toast.makeText(getApplicationContext(), "Invalid Time", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, now[0].get(Calendar.HOUR_OF_DAY), now[0].get(Calendar.MINUTE),true);
                timePickerDialog.show();
            }
        });

        final TextView msgTx = dialogAddReminder.findViewById(R.id.message_reminder);
        // This is the same view that onTimeSet fills. Its text is read back on OK to check whether
        // a time was picked.
        final TextView timeTx = dialogAddReminder.findViewById(R.id.time_reminder_tx);

        //On Accept listener override below:
        builder.setPositiveButton("Ok", null);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        // The positive button exists only once the dialog is shown. Replacing its listener here
        // stops the dialog closing automatically, so it closes only after a successful save.
        final AlertDialog alert = builder.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curMessage[0] = timeTx.getText().toString();
                curMessage[1] = msgTx.getText().toString();
                // The placeholder "--:--" or an empty message blocks saving and leaves the dialog
                // open.
                if(curMessage[0].equals("--:--") || curMessage[1].equals("")){
                    Toast.makeText(MainActivity.this, "Please fill!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // TimeReminder checks the "HH:mm" text. When the check fails, nothing is saved and
                // the dialog stays open.
                if(timeReminder.isValidAddRecord(curMessage[0]) ) {
                    // The full date form from _curDate[2] is what gets stored, not the displayed
                    // time.
                    addRecordReminder(_curDate[2], curMessage[1]);
                    alert.dismiss();
                }
            }
        });
    }


    /**
     * Each change to the list is followed by rebuilding the list view so the screen matches
     * storage.
     */
    private void addRecordReminder(String _date,String _message){
        timeReminder.addRecordReminder(_date,_message);
        updateListview();
    }

    /**
     * The id is the row position the adapter passed in.
     */
    public void deleteListItemId(int id) {
        timeReminder.deleteListItemId(id);
        updateListview();
    }

    /**
     * checkValidDate runs before the list is read, so the adapter is built from the list after
     * that check. An empty list sets a null adapter, which clears the rows.
     */
    public void updateListview(){
        timeReminder.checkValidDate();
        if (timeReminder.getList().length()>0) {
            rvListReminder.setAdapter(new AdapterListReminder(this, timeReminder.getList()));
        } else {
            rvListReminder.setAdapter(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here, so a newer screen created before this
        // one is destroyed keeps its reference.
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
