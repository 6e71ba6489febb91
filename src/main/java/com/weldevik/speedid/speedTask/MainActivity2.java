/*
 * Screen that lists the user's scheduled reminder tasks and manages a daily greeting reminder,
 * typed-in tasks and server-supplied task templates. onCreate builds two SharedPref stores and a
 * TaskClass2. initLayout then fills a RecyclerView from task.getListRender(UID_GREETING_TIME), and
 * initSetting opens the settings dialog on first launch. Every change goes through task (newTask,
 * deleteAllItemAlarm, resetListTaskExclude and similar) and then updateView, which rebuilds the
 * adapter from task. Settings live in the "reminderdaily" and "reminderdailytime" keys of sp. The
 * fetched template list is cached in spApps, so the network is only hit while that cache is empty.
 */
package com.weldevik.speedid.speedTask;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.AddProperty;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.dialog.TimePopup;
import com.weldevik.speedid.utils.time.StaticTime;
import com.weldevik.speedid.utils.tts.TTSManager;
import com.weldevik.speedid.utils.tts.ToWord;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.judemanutd.autostarter.AutoStartPermissionHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the task list screen and its dialogs. deleteListItem, updateView, removeAllTask and
 * createTemplateList are public, so other classes can reach them through getInstance().
 */
public class MainActivity2 extends AppCompatActivity {


    /**
     * Static reference to the live activity. Because it is static, it outlives the object if
     * onDestroy is not reached, and it is null before the first onCreate.
     */
    private static MainActivity2 instance;

    /**
     * sp holds the user's settings and flags (reminder switch, reminder time, username, first-run
     * flag). spApps, opened with SHAREDPREF_APPS, holds the cached template JSON.
     */
    SharedPref sp;
    SharedPref spApps;
    TaskClass2 task;
    AdapterTask2 adapter;
    /**
     * The list currently rendered. It is replaced, not mutated, on every updateView.
     */
    JSONArray jsaTask;
    /**
     * True when LanguageManager reports "in". It picks the greeting text language and the
     * "id"/"eng" tag passed to newTask.
     */
    boolean isLangIndo = false;
    private RecyclerView rvListReminder;
    /**
     * Entries of the template category last chosen in the settings dialog. It is cleared or
     * replaced whenever a choice starts, fails or is cancelled.
     */
    ArrayList<TaskObject> listTemplate;

    /**
     * Fixed UID that tags the greeting task, so setSetting can find, delete and recreate just that
     * task and removeAllTask can keep it.
     */
    static String UID_GREETING_TIME = "GREETING_TIME";
    static String UID_TASK = "TASK_TIME";

    /**
     * One template entry: a sanitised "HH:mm"-style time and a sanitised message. Both default to
     * empty strings.
     */
    public static class TaskObject {
        String TIME = "";
        String MESSAGE = "";
        public TaskObject() {
        }
    }

    /**
     * super.onBackPressed() finishes this screen first. HomeLander is then started with NEW_TASK |
     * CLEAR_TASK, which wipes the existing task stack so HomeLander becomes its only root. The
     * toolbar's back arrow also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. task must exist before initLayout, which reads task.getListRender, and
        // initSetting runs last because openSetting uses sp, spApps and task.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedtask_main);
        // Holds the most recently created instance for getInstance(); onDestroy clears it.
        instance = this;

        // Runtime permission requests exist only from Android 6.0 (M). Older versions grant
        // WRITE_EXTERNAL_STORAGE at install, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

        sp = new SharedPref(this);
        spApps = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        // getLanguage() must not return null, since equals is called on its result.
        isLangIndo = new LanguageManager(this).getLanguage().equals("in");
        listTemplate = new ArrayList<>();

        task = new TaskClass2(this);
        initLayout();
        initSetting();
    }

    /**
     * Returns null when no instance of this screen has been created or the last one was destroyed,
     * so callers must check before use.
     */
    public static MainActivity2 getInstance(){
        return instance;
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps an older instance being destroyed from wiping the reference to
        // a newer one already stored by its onCreate.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The flag is written before the dialog opens. The settings dialog therefore auto-opens only
     * on the first launch, even if the user closes it at once.
     */
    private void initSetting(){
        if(!sp.getBoolean(SharedPref.SPEED_TASK_INIT)){
            sp.setBoolean(SharedPref.SPEED_TASK_INIT, true);
            openSetting();
        }
    }

    /**
     * Builds one JSON category object named "testing" with four schedule entries, followed by a
     * trailing comma, so the result is an array element fragment rather than a full document. When
     * active is false it returns an empty string.
     */
    private String addTestingKategory(boolean active){
        String strResponse = "";
        if(active) {
            // Times are relative to now. At 10:20 this yields time1 10:23, time2 10:24 and time4
            // 10:25, and then, after adding an hour and zeroing minutes, time3 11:00. time3 is
            // listed third in the JSON even though it is computed last.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 3);
            String time1 = StaticTime.calendarToDateString(calendar, "HH:mm");
            calendar.add(Calendar.MINUTE, 1);
            String time2 = StaticTime.calendarToDateString(calendar, "HH:mm");
            calendar.add(Calendar.MINUTE, 1);
            String time4 = StaticTime.calendarToDateString(calendar, "HH:mm");
            calendar.add(Calendar.HOUR, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            String time3 = StaticTime.calendarToDateString(calendar, "HH:mm");
            strResponse = "{\"kategori\":\"testing\", \"schedule\":[" +
                    "{\"time\":\"" +
                    time1 +
                    "\", \"message\":\"testing bahasa indonesia dengan waktu " +
                    time1 +
                    "\"},{\"time\":\"" +
                    time2 +
                    "\", \"message\":\"testing lagi dengan bahasa indonesia dengan waktu " +
                    time2 +
                    "\"},{\"time\":\"" +
                    time3 +
                    "\", \"message\":\"testing alarm waktu " +
                    time3 +
                    "\"},{\"time\":\"" +
                    time4 +
                    "\", \"message\":\"testing tambahan dengan waktu " +
                    time4 +
                    "\"}" +
                    "]},";
        }
        return strResponse;
    }

    /**
     * GETs the category list and reports exactly one outcome to listener. If "success" is true,
     * the "data" array is re-serialised and passed to onData. If it is false, onError gets "Error
     * data". Malformed JSON or a missing "success"/"data" key gives the parsing-error string, and
     * a Volley failure gives the connection-failed string.
     */
    private void loadDataTemplate(@NonNull AddProperty.OnData listener){
        StringRequestMethod req = new StringRequestMethod(this, "https://api.tasks.example/Get_Kategori_Task", "GET");
        req.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String strData) {
                try {
                    JSONObject jso = new JSONObject(strData);
                    if(jso.getBoolean("success")){
                        String strCurrentTemplate = jso.getJSONArray("data").toString();
                        listener.onData(strCurrentTemplate);
                    } else {
                        listener.onError("Error data");
                    }
                } catch (JSONException e) {
                    listener.onError(MainActivity2.this.getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                listener.onError(MainActivity2.this.getString(R.string.con_failed_retry));
            }
        });
        // The listener is attached before call(), so the response cannot arrive unhandled.
        req.call();
    }

    /**
     * Parses the category JSON into two parallel arrays indexed alike, category name and schedule
     * JSON string. It then wires the template label to a single-choice menu, and choosing a
     * category leads through a confirmation to createTemplateList, which replaces the user's
     * tasks.
     */
    private void populateJSACatTemplate(String strCurrentTemplate, View viewPop, AlertDialog ad){
        TextView _tvTemplate = viewPop.findViewById(R.id.tv_template);

        // One-element array so the nested anonymous listeners can update the chosen category
        // despite Java's effectively-final rule for captured locals.
        final String[] curCat = {""};

        try {
            JSONArray curJsa = new JSONArray(strCurrentTemplate);
            if (curJsa.length() > 0) {

                // strCats[i] and strSchedule[i] always describe the same category, so the menu
                // index 'which' picks the matching schedule.
                String[] strCats = new String[curJsa.length()];
                String[] strSchedule = new String[curJsa.length()];

                for (int i = 0; i < curJsa.length(); i++){
                    // Every entry must have "schedule" and "kategori". One missing key aborts the
                    // whole list through the outer catch, which shows "No Template".
                    strSchedule[i] = curJsa.getJSONObject(i).getJSONArray("schedule").toString();
                    strCats[i] = curJsa.getJSONObject(i).getString("kategori");
                }
                _tvTemplate.setText("Pilih Template");
                _tvTemplate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SimpleMenu.singleChoice(MainActivity2.this, _tvTemplate,
                                "Pilih Kategori",
                                strCats,
                                -1, new SimpleMenu.ChooserBuilderListener() {
                                    @Override
                                    public void onOK(int which) {
                                        // Cleared first so choosing a second category does not
                                        // append to entries from the first choice.
                                        listTemplate.clear();
                                        curCat[0] = strCats[which];
                                        String jsoSch = strSchedule[which];


                                        try {
                                            JSONArray jsaTemplate = new JSONArray(jsoSch);
                                            for(int i = 0; i < jsaTemplate.length(); i++){
                                                TaskObject to = new TaskObject();
                                                // Only digits, whitespace, ':' and '-' survive, so
                                                // "07:30" stays as is while "7.30" becomes "730"
                                                // before StaticTime reads it.
                                                to.TIME = jsaTemplate.getJSONObject(i).getString("time")
                                                        .replaceAll("[^0-9\\s:-]", "");
                                                // Each character outside letters, digits, whitespace
                                                // and the listed punctuation becomes a space.
                                                // "Makan-siang" becomes "Makan siang", because '-'
                                                // is not in the allowed set.
                                                to.MESSAGE = jsaTemplate.getJSONObject(i).getString("message")
                                                        .replaceAll("[^a-zA-Z0-9\\s!@#$%^&*.,:<>?()]", " ");
                                                listTemplate.add(to);
                                            }
                                            String strConfirm = "Apakah anda ingin menggunakan template alarm " +
                                                    curCat[0] + "?" +
                                                    "<br/>Alarm yang sudah dibuat akan diganti!";
                                            CommonPopup.customConfirmPopup(MainActivity2.this, null, strConfirm, -1,
                                                    "OK", "Cancel", null,
                                                    new CommonPopup.OnEvent() {
                                                        @Override
                                                        public void onOk() {
                                                            // On OK the whole list replaces existing
                                                            // non-greeting tasks, and only then is the settings
                                                            // dialog closed.
                                                            MainActivity2.this.createTemplateList(listTemplate);
                                                            ad.dismiss();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            // Cancel resets the choice and the label, so nothing
                                                            // from the rejected category lingers in
                                                            // listTemplate.
                                                            listTemplate.clear();
                                                            curCat[0] = "";
                                                            _tvTemplate.setText("Pilih Template");
                                                        }

                                                        @Override
                                                        public void onOther() {

                                                        }
                                                    });
                                        } catch (JSONException e) {
                                            // A bad schedule entry discards every entry parsed
                                            // before it and shows no confirmation, so the user's
                                            // existing tasks stay untouched.
                                            listTemplate = new ArrayList<>();
                                            Log.e("err", "List error");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        _tvTemplate.setText("Pilih Template");
                                    }
                                });
                    }
                });

            } else {
                // An empty array gets no click listener, so tapping the label does nothing.
                _tvTemplate.setText("No Template");
            }
        } catch (JSONException e) {
            _tvTemplate.setText("No Template");
        }
    }

    /**
     * Builds and shows the settings dialog. It holds the daily greeting switch and time, a prompt
     * when Indonesian TTS data is missing, the template chooser, and notification, battery and
     * autostart permission rows. Each change to the switch or time is saved to sp and immediately
     * re-applied through setSetting.
     */
    private void openSetting(){
        View viewPop = LayoutInflater.from(this).inflate(R.layout.speedtask_setting2, null);
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this);
        b.setTitle("Settings");
        b.setView(viewPop);
        Switch sw = viewPop.findViewById(R.id.sw_reminder);
        sw.setChecked(sp.getBoolean("reminderdaily"));
        sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before setSetting, which reads it back to decide
                // whether to schedule or delete the greeting.
                sp.setBoolean("reminderdaily", sw.isChecked());
                setSetting(viewPop);
            }
        });


        // "06:00" is shown when no time has ever been saved, matching the default setSetting
        // applies.
        String reminderDailyTime;
        if(sp.isContain("reminderdailytime")){
            reminderDailyTime = sp.getString("reminderdailytime");
        } else {
            reminderDailyTime = "06:00";
        }

        final TextView timeDialogTx = viewPop.findViewById(R.id.timed_reminder_tx);
        timeDialogTx.setText(reminderDailyTime);
        LinearLayout timeDialog = viewPop.findViewById(R.id.timed_reminder);
        timeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time row only opens the picker while the switch is on, so a time can't be
                // picked for a disabled reminder.
                if(sw.isChecked()){
                    StaticTime.openTimeDialog(MainActivity2.this, timeDialogTx, "HH:mm", false, new StaticTime.TimeDialogListener() {
                        @Override
                        public void onPick(String _strTime) {
                            sp.setString("reminderdailytime", _strTime);
                            setSetting(viewPop);
                        }
                    });
                }
            }
        });
        // The dialog is shown here, before the remaining rows are wired, because the TTS, template
        // and permission listeners all need 'ad' to dismiss it.
        AlertDialog ad = b.show();

        LinearLayout layIndoSetting = viewPop.findViewById(R.id.lay_indo_language);
        // Hidden by default. It becomes visible only if TTS setup for Indonesian fails with
        // "LANG_MISSING_DATA"; any other error leaves it hidden.
        layIndoSetting.setVisibility(View.GONE);
        new TTSManager(this, new Locale("in", "ID"), new TTSManager.OnTTSInit() {
            @Override
            public void onSuccess() {
                layIndoSetting.setVisibility(View.GONE);
            }

            @Override
            public void onError(String err) {
                if(err.equals("LANG_MISSING_DATA")){
                    layIndoSetting.setVisibility(View.VISIBLE);
                    TextView tvIndoSetting = viewPop.findViewById(R.id.tv_indo_language);
                    tvIndoSetting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ad.dismiss();
                            // The dialog is closed before jumping to the system TTS settings, so
                            // the user returns to the task list, not a stale dialog.
                            TTSManager.openTTSIntentSetting(MainActivity2.this);
                        }
                    });
                }
            }
        });


        TextView tvTemplate = viewPop.findViewById(R.id.tv_template);

        // A non-empty cache is used without any request. Once a list is stored, later openings of
        // this dialog reuse it.
        if(!spApps.getString(SharedPref.TASK_JSA_TEMPLATE).equals("")){
            populateJSACatTemplate(spApps.getString(SharedPref.TASK_JSA_TEMPLATE), viewPop, ad);
        } else {

            tvTemplate.setText("Loading...");
            loadDataTemplate(new AddProperty.OnData() {
                @Override
                public void onData(String data) {
                    // The data is cached before it is populated, so the next opening goes straight
                    // to the cached branch.
                    spApps.setString(SharedPref.TASK_JSA_TEMPLATE, data);
                    Log.e("data", data);
                    populateJSACatTemplate(data, viewPop, ad);
                }

                @Override
                public void onError(String message) {
                    tvTemplate.setText("No Template");
                    tvTemplate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(MainActivity2.this, "Template not loaded!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }

        LinearLayout layPostNotif = viewPop.findViewById(R.id.lay_post_notif);
        // POST_NOTIFICATIONS became a runtime permission in Android 13 (TIRAMISU), so the row is
        // only shown from that version on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            layPostNotif.setVisibility(View.VISIBLE);
            TextView tvForAndroid13 = viewPop.findViewById(R.id.tv_post_notif);
            // When granted, the row shows a check icon and loses its listener. Otherwise tapping
            // it closes the dialog and starts the permission request.
            if(TaskClass2.isNotifPermitted(MainActivity2.this)) {
                tvForAndroid13.setText("Sudah OK");
                tvForAndroid13.setOnClickListener(null);
                tvForAndroid13.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_check_circle_24), null, null, null);
            } else {
                tvForAndroid13.setText("Periksa");
                tvForAndroid13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.dismiss();
                        TaskClass2.requestPermissionPostNotif(MainActivity2.this);
                    }
                });
            }
        }  else {
            layPostNotif.setVisibility(View.GONE);
        }

        TextView tvBatteryPermission = viewPop.findViewById(R.id.tv_battery_permission);
        // Unlike the notification row, this tap does not dismiss the dialog before opening the
        // battery settings.
        if(TaskClass2.checkIgnoringBattery(MainActivity2.this)) {
            tvBatteryPermission.setText("Sudah OK");
            tvBatteryPermission.setOnClickListener(null);
            tvBatteryPermission.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_check_circle_24), null, null, null);
        } else {
            tvBatteryPermission.setText("Periksa");
            tvBatteryPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskClass2.openBatterySetting(MainActivity2.this);
                }
            });
        }

        LinearLayout layAutostart = viewPop.findViewById(R.id.lay_autostart);
        TextView tvAutostartPermission = viewPop.findViewById(R.id.tv_autostart_permission);
        // The autostart library reports whether this device has a vendor autostart screen. Only
        // then is the row shown.
        if(AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(this)) {
            layAutostart.setVisibility(View.VISIBLE);
            tvAutostartPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoStartPermissionHelper.getInstance().getAutoStartPermission(MainActivity2.this);
                }
            });
        } else {
            layAutostart.setVisibility(View.GONE);
        }

        // Called on every opening, so the switch and time text are synced and the greeting task is
        // rescheduled from the stored settings each time.
        setSetting(viewPop);
    }

    /**
     * Syncs the dialog with the stored settings and, when the daily reminder is on, replaces the
     * greeting task with a fresh one at the stored time. When it is off, the greeting task is
     * deleted and the time row shows "--:--" and is disabled.
     */
    private void setSetting(View viewPop){
        Switch sw = viewPop.findViewById(R.id.sw_reminder);
        sw.setChecked(sp.getBoolean("reminderdaily"));

        TextView timeTx = viewPop.findViewById(R.id.timed_reminder_tx);
        LinearLayout timeDialog = viewPop.findViewById(R.id.timed_reminder);
        // An empty stored time falls back to "06:00", so _time is never empty below.
        String _time = sp.getString("reminderdailytime").equals("") ? "06:00" : sp.getString("reminderdailytime");
        if(sp.getBoolean("reminderdaily")){
            timeDialog.setEnabled(true);
            String[] arTime;
            if(!_time.equals("")) {
                // The stored value must be "HH:mm". "06:30" splits into "06" and "30", which
                // parseInt turns into 6 and 30, while any other shape makes parseInt or the index
                // throw.
                arTime = _time.split(":");
            } else {
                arTime = new String[]{"06", "00"};
            }

            timeTx.setText(_time);

            // The calendar is today's date with the stored hour and minute and zero seconds,
            // formatted with DEFAULT_DATE_FORMAT as the task's time key.
            Calendar calendar = StaticTime.updateCalendar(Calendar.getInstance(), Integer.parseInt(arTime[0]),
                    Integer.parseInt(arTime[1]), 0);
            String strTime = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);
            String strUsername = sp.getString(SharedPref.TAG_USERNAME);
            String message = isLangIndo ?
                    ("Selamat " + ToWord.timeToWord(isLangIndo, arTime[0]) + " " + strUsername + ". Apakah jadwal anda hari ini?") :
                    ("Good " + ToWord.timeToWord(isLangIndo, arTime[0]) + " " + strUsername + ". What's your schedule today?");

            // The existing greeting is deleted before newTask, so repeated calls (every switch
            // toggle, time pick or dialog opening) leave a single greeting task under
            // UID_GREETING_TIME.
            if (task.isExistTask3(UID_GREETING_TIME)) {
                task.deleteAllItemAlarm(UID_GREETING_TIME);
            }
            // The trailing true marks the greeting as repeating, and the language tag is "id" or
            // "eng" to match the message text.
            task.newTask(strTime, message, (isLangIndo ? "id" : "eng"), UID_GREETING_TIME, true);
        } else {
            task.deleteAllItemAlarm(UID_GREETING_TIME);
            timeTx.setText("--:--");
            timeDialog.setEnabled(false);
        }
    }

    /**
     * Wires the toolbar back arrow to onBackPressed, the settings icon, the add button and
     * pull-to-refresh. It also fills the RecyclerView with the current task list.
     */
    private void initLayout(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called on
        // the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView ivSetting = findViewById(R.id.iv_setting);
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSetting();
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab_add);

        rvListReminder = findViewById(R.id.rv_reminder);
        rvListReminder.setLayoutManager(new LinearLayoutManager(this));
        // The density is multiplied before truncating to an int, so a density of 2.75 gives
        // 137 px of extra space.
        int extraBottomHeight = (int) (this.getResources().getDisplayMetrics().density * 50);
        rvListReminder.addItemDecoration(new LastItemMarginDecoration(extraBottomHeight));
        // The first load uses the same call as updateView, so the initial list and a refreshed
        // list are built the same way.
        jsaTask = task.getListRender(UID_GREETING_TIME);
        adapter = new AdapterTask2(this, jsaTask);
        rvListReminder.setAdapter(adapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogAddReminder();
            }
        });

        // updateView runs synchronously, so the refresh spinner is stopped right after it returns.
        SwipeRefreshLayout swSplash = findViewById(R.id.swiperefresh_reminder);
        swSplash.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateView();
                swSplash.setRefreshing(false);
            }
        });
    }

    /**
     * Maps a task's UID and repeat flag to its position in task's list, deletes that item, then
     * rebuilds the view so the list matches storage.
     */
    public void deleteListItem(String UID, boolean repeat){
        int pos = task.getPos(UID, repeat);
        task.deleteItemAlarm(pos, true);
        updateView();
    }

    /**
     * A new adapter is created rather than notifying the old one, so each call reloads the full
     * list from task.
     */
    public void updateView(){
        jsaTask = task.getListRender(UID_GREETING_TIME);
        adapter = new AdapterTask2(this, jsaTask);
        rvListReminder.setAdapter(adapter);
    }

    /**
     * Dialog for adding one task. It validates the picked time and message, rejects past one-off
     * times and duplicates, and only closes on success.
     */
    private void openDialogAddReminder(){
        View viewPop = LayoutInflater.from(this).inflate(R.layout.speedtask_input, null);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(viewPop);
        b.setTitle("Set Task");

        CheckBox cb = viewPop.findViewById(R.id.cb_repeat);
        final TextView tvTime = viewPop.findViewById(R.id.time_reminder_tx);
        LinearLayout layAddTime = viewPop.findViewById(R.id.time_reminder);
        // Captured once when the dialog opens, so every tap on the time row seeds the picker with
        // the same opening-time-plus-one-minute value.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        layAddTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calendar.HOUR_OF_DAY is the 24-hour field (0–23), so at 14:59 the picker is
                // seeded with hour 15 and minute 0.
                TimePopup.timePicker2TxView(MainActivity2.this, "Choose Time:", tvTime, true, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), null);
            }
        });
        EditText etMessage = viewPop.findViewById(R.id.message_reminder);

        // The null listener is replaced after show() through getButton. A listener set that way
        // does not auto-dismiss, which keeps the dialog open after a failed validation.
        b.setPositiveButton("Ok", null);
        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        b.create();
        final AlertDialog ad = b.show();
        Button bOk = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tm = tvTime.getText().toString();
                // The emptiness check runs after sanitising, so a message made only of disallowed
                // characters turns into spaces and counts as filled.
                String msg = etMessage.getText().toString().replaceAll("[^a-zA-Z0-9\\s!@#$%^&*.,:<>?()]", " ");

                // "--:--" is treated as no time having been picked.
                if(tm.equals("--:--") || msg.equals("")){
                    Toast.makeText(MainActivity2.this, "Please fill!", Toast.LENGTH_SHORT).show();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // The task is built for today at the chosen hour and minute with zero seconds.
                    StaticTime.updateCalendarTime(calendar, StaticTime.getHour(tm), StaticTime.getMinute(tm), 0);
                    boolean isExpired = calendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis();

                    // A time at or before now is only accepted when the repeat box is ticked.
                    // Picking 08:00 at 09:00 fails without repeat but passes with it.
                    if(isExpired && !cb.isChecked()){
                        Toast.makeText(getApplicationContext(), "Invalid Time", Toast.LENGTH_SHORT).show();
                    } else {
                        String strTime = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);

                        // Two tasks may not share the same formatted time. A match shows a toast
                        // and leaves the dialog open.
                        if(task.isExistTask3(strTime, "")){
                            Toast.makeText(MainActivity2.this, "Time already exist!", Toast.LENGTH_SHORT).show();
                        } else {
                            task.newTask(strTime, msg, "", cb.isChecked());
                            updateView();
                            ad.dismiss();
                        }
                    }
                }
            }
        });

    }

    /**
     * Clears every task except the greeting task identified by UID_GREETING_TIME.
     */
    public void removeAllTask(){
        task.resetListTaskExclude(UID_GREETING_TIME);
    }

    /**
     * Replaces all non-greeting tasks with the template entries, each scheduled today at its time
     * as a repeating exact alarm tagged "id". An entry whose formatted time already exists is
     * skipped, so two "08:00" entries yield one task.
     */
    public void createTemplateList(ArrayList<TaskObject> listTemplate){
        removeAllTask();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < listTemplate.size(); i++){
            String _timeTemplate = listTemplate.get(i).TIME;
            String _messageTemplate = listTemplate.get(i).MESSAGE;

            // The same calendar is reused, but hour, minute and second are overwritten each pass,
            // so only the date carries over between entries.
            StaticTime.updateCalendarTime(calendar, StaticTime.getHour(_timeTemplate), StaticTime.getMinute(_timeTemplate), 0);
            String date = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);

            if(!task.isExistTask3(date, "")){
                task.newTask(date, _messageTemplate, "id", true, "", TaskClass2.TYPE_ALARM_EXACT, "");
            }
        }
        // The list is refreshed once after all inserts rather than once per entry.
        updateView();
    }

    /**
     * Gives the last row of the list extra bottom spacing so it can scroll clear of content drawn
     * over the list's lower edge.
     */
    public static class LastItemMarginDecoration extends RecyclerView.ItemDecoration {

        private final int marginBottom;

        public LastItemMarginDecoration(int marginBottom) {
            this.marginBottom = marginBottom;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // During item removal this can be NO_POSITION (-1). If the adapter is then empty, -1
            // equals getItemCount() - 1 and the margin is applied.
            int position = parent.getChildAdapterPosition(view);

            if (position == state.getItemCount() - 1) {
                outRect.bottom = marginBottom;
            } else {
                // Every other row is explicitly set to zero, so a row that stops being last loses
                // the extra space.
                outRect.bottom = 0;
            }
        }
    }
}
