/*
 * Runs the task-reminder screen. It lists the alarms stored by TaskClass2 in a RecyclerView, edits
 * reminder settings in dialogs, and uploads photo reports for alarms to verified recipients over
 * HTTP. onCreate restores saved state from SharedPref (the report log and the recipient lists),
 * builds the layout, and opens the settings dialog on first run. Most later actions end in
 * updateView, which re-renders the list and refreshes jsaTask, the array the report checks read.
 * The daily greeting alarm is handled on its own under UID_GREETING_TIME, and each sent report is
 * written to jsaReported so that isReported can refuse a second report for the same alarm.
 */
package com.weldevik.speedid.speedTask;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.dialog.TimePopup;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;
import com.weldevik.speedid.utils.tts.TTSManager;
import com.weldevik.speedid.utils.tts.ToWord;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static helpers (isAIMessage, getMessageNotif, getMessageTagRemover, getAIStory) need no
 * instance. All other state belongs to one activity instance and is only meaningful between its
 * onCreate and onDestroy.
 */
public class SpeedTaskMain extends AppCompatActivity {

    /**
     * Assigned in onCreate, so getInstance returns null until the first instance is created and
     * afterwards the most recent one until that instance is destroyed.
     */
    private static SpeedTaskMain instance;
    /**
     * A new one is created each time the report photo is tapped. The permission and
     * activity-result callbacks forward to it only when it is non-null, so results that arrive
     * before any photo request are ignored here.
     */
    private ImageSaver14a imgMan;
    private RecyclerView rvListReminder;
    /**
     * updateView replaces this on every refresh instead of reusing it.
     */
    AdapterTask2 adapter;
    SharedPref sp;
    SharedPref spApps;
    /**
     * The single TaskClass2 store used for every alarm read, insert and delete. It is created in
     * onCreate before initLayout, because the first updateView depends on it.
     */
    TaskClass2 task;
    FloatingActionButton fabSpeedQ;
    /**
     * jsaTask holds the last rendered and sorted alarm list and stays null until the first
     * deferred updateView run, so isExistListItem and the report dialogs need that run first.
     * jsaReported is the local report log saved under SPEEDTASK_LOG_JSA, and each entry has a time
     * and a code.
     */
    JSONArray jsaTask, jsaReported;
    /**
     * Recipient container of the settings dialog that is currently built. It is reassigned on each
     * openSetting, so populateReport always draws into the dialog opened last.
     */
    LinearLayout layUserSetting;
    /**
     * True when LanguageManager reports "in". It selects the greeting wording and makes server
     * replies read the "message" key instead of "messageEng".
     */
    boolean isLangIndo = false;
    /**
     * Persistent report recipients shown in settings. The list is parallel by index to
     * userReportIds and is capped at three by addNewUserReport().
     */
    ArrayList<String> userReports = new ArrayList<>();
    ArrayList<String> userReportIds = new ArrayList<>();
    /**
     * Photo attached to the open report dialog. It is reset to null each time a dialog opens, so
     * the report button refuses to send until a new photo has been cropped.
     */
    Bitmap bitmapReport;
    /**
     * Entries of the template picked in settings. The list is rebuilt on each pick and cleared
     * when the confirmation is cancelled.
     */
    ArrayList<TaskObject> listTemplate;
    /**
     * Recipients for the add-reminder dialog only. They are kept in memory, capped at two, and
     * turned into the id_report value of the new task.
     */
    ArrayList<String> userCustomReports = new ArrayList<>();
    ArrayList<String> userCustomReportIds = new ArrayList<>();
    /**
     * Set by updateBtnSpeedQ once a stored office with a non-empty id is found. It controls
     * whether fabSpeedQ is visible and whether it is shown again after scrolling.
     */
    boolean isLinkSpeedQ = false;
    String speedQOfficeId = "";
    String speedQOfficeName = "";
    String speedQOfficeEmail = "";
    /**
     * Read once in onCreate. It is sent as id_user in the entry log, the template log, the reports
     * and the office lookups that need it.
     */
    String userID = "";


    /**
     * super finishes this activity. Starting HomeLander with NEW_TASK and CLEAR_TASK then replaces
     * the whole task, so back lands on a fresh home screen instead of whatever was underneath.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Forwarded so that ImageSaver14a can continue after the permission it asked for from a report
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imgMan != null)
            imgMan.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Camera and crop results come back here, and ImageSaver14a turns them into its
     * onImageCaptured and onImageCropped callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imgMan != null)
            imgMan.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order of steps matters. jsaReported must exist before setCacheReport prunes it. task and
     * the recipient lists must be ready before initLayout and initSetting use them. initLayout
     * assigns fabSpeedQ before updateBtnSpeedQ sets its visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedtask_main);
        instance = this;
        // Write permission to storage is only requested at runtime from API 23 on. The answer is
        // not awaited here and only reaches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permArr = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permArr, 0);
            }
        }
        sp = new SharedPref(this);
        userID = sp.getString(SharedPref.TAG_USERID);
        try {
            // A missing log gives an empty array. If the stored text fails to parse, the error is
            // only logged and pruning does not run.
            jsaReported = sp.getString(SharedPref.SPEEDTASK_LOG_JSA).isEmpty() ? new JSONArray() : new JSONArray(sp.getString(SharedPref.SPEEDTASK_LOG_JSA));
            setCacheReport();
        } catch (JSONException e) {
            Log.e("eer", e.getMessage());
        }
        // A second preference store, separate from sp, that holds app-wide data such as the cached
        // template list.
        spApps = new SharedPref(SpeedTaskMain.this, SharedPref.SHAREDPREF_APPS);
        isLangIndo = new LanguageManager(this).getLanguage().equals("in");
        listTemplate = new ArrayList<>();
        task = new TaskClass2(this);

        // Recipients are stored as comma-separated text, and the split tolerates spaces after
        // commas, so "a, b" becomes [a, b]. The empty check is needed because splitting an empty
        // string would give a list with one empty entry.
        userReports = sp.getString(SharedPref.SPEEDTASK_USER_REPORT).isEmpty() ? new ArrayList<String>() : StaticArray.getArrayList(sp.getString(SharedPref.SPEEDTASK_USER_REPORT).replace("[", "").replace("]", "").split(",\\s*"));
        userReportIds = sp.getString(SharedPref.SPEEDTASK_USER_REPORT_ID).isEmpty() ? new ArrayList<String>() : StaticArray.getArrayList(sp.getString(SharedPref.SPEEDTASK_USER_REPORT_ID).replace("[", "").replace("]", "").split(",\\s*"));

        initLayout();
        updateBtnSpeedQ();
        initSetting();
        initIklan();
    }

    /**
     * True when the text contains any of the five AI tags anywhere, for example
     * "[NEWS_AI]Headline" or "Hi [STORY_MODE_AI]".
     */
    public static boolean isAIMessage(String msg) {
        return msg.contains("[STORY_MODE_AI]") || msg.contains("[MOTIVATION_MODE_AI]") || msg.contains("[RAMADAN_STORY_AI]") || msg.contains("[DID_YOU_KNOW_AI]") || msg.contains("[NEWS_AI]");
    }

    /**
     * Strips only the first tag found, checked in the order STORY, MOTIVATION, RAMADAN,
     * DID_YOU_KNOW, NEWS. String.replace removes every copy of that one tag but leaves other tags,
     * so "[NEWS_AI][STORY_MODE_AI]x" becomes "[NEWS_AI]x". Text without a tag is returned
     * unchanged.
     */
    public static String getMessageNotif(String msg) {
        if (msg.contains("[STORY_MODE_AI]")) {
            return msg.replace("[STORY_MODE_AI]", "");
        } else if (msg.contains("[MOTIVATION_MODE_AI]")) {
            return msg.replace("[MOTIVATION_MODE_AI]", "");
        } else if (msg.contains("[RAMADAN_STORY_AI]")) {
            return msg.replace("[RAMADAN_STORY_AI]", "");
        } else if (msg.contains("[DID_YOU_KNOW_AI]")) {
            return msg.replace("[DID_YOU_KNOW_AI]", "");
        } else if (msg.contains("[NEWS_AI]")) {
            return msg.replace("[NEWS_AI]", "");
        }
        return msg;
    }

    /**
     * Uses the same check order and the same single-tag removal as getMessageNotif, so both return
     * identical text for any input.
     */
    public static String getMessageTagRemover(String msg) {
        if (msg.contains("[STORY_MODE_AI]")) {
            return msg.replace("[STORY_MODE_AI]", "");
        } else if (msg.contains("[MOTIVATION_MODE_AI]")) {
            return msg.replace("[MOTIVATION_MODE_AI]", "");
        } else if (msg.contains("[RAMADAN_STORY_AI]")) {
            return msg.replace("[RAMADAN_STORY_AI]", "");
        } else if (msg.contains("[DID_YOU_KNOW_AI]")) {
            return msg.replace("[DID_YOU_KNOW_AI]", "");
        } else if (msg.contains("[NEWS_AI]")) {
            return msg.replace("[NEWS_AI]", "");
        }
        return msg;
    }

    /**
     * Result callback used by getAIStory, checkSpeedQAccount, checkUserAccount and
     * loadOfficeParam. Each of their request listeners calls exactly one of these two methods per
     * response.
     */
    public interface OnData {
        void onData(String data);
        void onError(String msg);
    }

    public static void getAIStory(Context context, String kategori, String timer, OnData listener) {
        // kategori is inserted between quotes without escaping, so it must not contain a double
        // quote or a backslash if the body is to stay valid JSON.
        String jsonBody = "{\"category\":\"" + kategori + "\"}";
        StringRequestMethod requestMethod = new StringRequestMethod(context, "https://api.taskhub.example/AI_Task", "POST", jsonBody);
        requestMethod.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("result_ai")) {
                        // Every character outside letters, digits, whitespace and the listed
                        // punctuation becomes a space before trimming. For example "Hi – there!"
                        // becomes "Hi   there!". A reply made only of stripped characters ends up
                        // empty.
                        String notif = json.getString("result_ai").replaceAll("[^a-zA-Z0-9\\s!@#$%^&*.,:<>?()]", " ").trim();
                        if (notif.isEmpty()) {
                            listener.onError("");
                            return;
                        }
                        // The timer and a ". . . ." separator are put before the text, so timer
                        // "07:00" and "Hello" give "07:00. . . .Hello".
                        listener.onData(timer + ". . . ." + notif);
                    } else {
                        listener.onError("");
                    }
                } catch (JSONException e) {
                    // A body that is not JSON reports the localized parse error. A missing
                    // result_ai, an empty cleaned text or a network failure all report an empty
                    // message instead.
                    listener.onError(context.getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                listener.onError("");
            }
        });
        requestMethod.call();
    }

    /**
     * Logs the visit with the user id and, when the reply carries url_image_iklan, opens it with
     * openIklan. The LoaderView is dismissed on both outcomes. A successful reply that has
     * url_image_iklan but no url_klik_iklan throws JSONException, which is logged, and no dialog
     * opens.
     */
    private void initIklan() {
        LoaderView lv = new LoaderView(this);
        String jsonBody = "{\"id_user\":\"" + userID + "\"}";
        StringRequestMethod requestMethod = new StringRequestMethod(this, "https://api.taskhub.example/Log_Masuk_SpeedTask", "POST", jsonBody);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        if (json.has("url_image_iklan"))
                            openIklan(json.getString("url_image_iklan"), json.getString("url_klik_iklan"));
                    }
                } catch (JSONException e) {
                    Log.e("iklan", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(SpeedTaskMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        requestMethod.call();
    }

    /**
     * Shows the image in a dialog whose window background is made transparent, so only the picture
     * shows. Picasso loads asynchronously, so the dialog can appear before the image. Tapping the
     * image opens url through Misc.openBrowser, and the dialog is shown even if starting the load
     * throws.
     */
    private void openIklan(String imgUrl, String url) {
        ImageView _ivIklan = new ImageView(this);
        _ivIklan.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(_ivIklan);
        try {
            Picasso.get().load(imgUrl).into(_ivIklan);
            _ivIklan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Misc.openBrowser(SpeedTaskMain.this, url);
                }
            });
        } catch (Exception e) {
        }
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reads the linked office from SPEEDTASK_SPEEDQ_JSO into the three speedQOffice fields and
     * shows fabSpeedQ only while linked. The stored object needs id, email and name; a missing key
     * or unparsable text is rethrown unchecked. When nothing is stored, the fields keep their
     * current values. fabSpeedQ must already be assigned by initLayout.
     */
    private void updateBtnSpeedQ() {
        if (!sp.getString(SharedPref.SPEEDTASK_SPEEDQ_JSO).isEmpty()) {
            try {
                JSONObject json = new JSONObject(sp.getString(SharedPref.SPEEDTASK_SPEEDQ_JSO));
                speedQOfficeId = json.getString("id");
                speedQOfficeEmail = json.getString("email");
                speedQOfficeName = json.getString("name");
                isLinkSpeedQ = !speedQOfficeId.isEmpty();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        fabSpeedQ.setVisibility(!isLinkSpeedQ ? View.GONE : View.VISIBLE);
    }

    public static SpeedTaskMain getInstance() {
        return instance;
    }

    /**
     * The identity check means that an older instance destroyed after a newer one was created does
     * not clear the newer reference returned by getInstance.
     */
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The flag is written before the dialog opens, so settings open by themselves only on the very
     * first launch, even if the user closes that dialog at once.
     */
    private void initSetting() {
        if (!sp.getBoolean(SharedPref.SPEED_TASK_INIT)) {
            sp.setBoolean(SharedPref.SPEED_TASK_INIT, true);
            openSetting();
        }
    }

    /**
     * Builds a template JSON with times relative to now, in the shape that populateJSATemplate
     * parses. At 10:15 it gives time 10:17, time1 10:18 and time2 10:19. One hour is then added
     * and the minutes and seconds are zeroed, so the third entry gets 11:00 and is written before
     * time2. With use false it returns an empty string.
     */
    private String addTestingKategory(boolean use) {
        if (!use) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 2);
        String time = StaticTime.calendarToDateString(calendar, "HH:mm");
        calendar.add(Calendar.MINUTE, 1);
        String time1 = StaticTime.calendarToDateString(calendar, "HH:mm");
        calendar.add(Calendar.MINUTE, 1);
        String time2 = StaticTime.calendarToDateString(calendar, "HH:mm");
        calendar.add(Calendar.HOUR, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return "{\"kategori\":\"testing\", \"type\":\"replace\", \"schedule\":[{\"time\":\"" + time + "\", \"message\":\"Saatnya cerita motivasi.\" , \"value\":\"motivasi_ai\"}," +
                "{\"time\":\"" + time1 + "\", \"message\":\"Saatnya cerita tidur.\", \"value\":\"dongeng_ai\", \"stop\":\"true\"}," +
                "{\"time\":\"" + StaticTime.calendarToDateString(calendar, "HH:mm") + "\", \"message\":\"Saatnya cerita ramadan.\", \"value\":\"nasehat_ramadan_ai\", \"stop\":\"true\"}," +
                "{\"time\":\"" + time2 + "\", \"message\":\"Tahukah kamu?\", \"value\":\"quiz_ai\"}]}";
    }

    /**
     * Fetches the template list and passes the data array to the listener as serialized text,
     * which openSetting caches and populateJSATemplate parses. A false success flag gives "Error
     * data"; parse and network failures give localized messages.
     */
    private void loadDataTemplate(AddProperty.OnData listener) {
        StringRequestMethod requestMethod = new StringRequestMethod(this, "https://api.taskhub.example/Get_Kategori_Task", "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        listener.onData(json.getJSONArray("data").toString());
                    } else {
                        listener.onError("Error data");
                    }
                } catch (JSONException e) {
                    listener.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                listener.onError(getString(R.string.con_failed_retry));
            }
        });
        requestMethod.call();
    }

    /**
     * Wires the template label in the settings view sdv to a single-choice menu of categories.
     * Each entry needs kategori and a schedule array; type is optional and defaults to replace.
     * The three String arrays share indexes, so the picked position selects the category, schedule
     * text and type together. A parse error in the list is rethrown unchecked.
     */
    private void populateJSATemplate(String data, View sdv, AlertDialog al) {
        TextView _tvTemplate = sdv.findViewById(R.id.tv_template);
        try {
            JSONArray jsa = new JSONArray(data);
            if (jsa.length() > 0) {
                // One-element array so the anonymous listeners below can change the picked
                // category.
                final String[] curCat = {""};
                final String[] strCats = new String[jsa.length()];
                final String[] strSchedule = new String[jsa.length()];
                final String[] templateType = new String[jsa.length()];
                for (int i = 0; i < jsa.length(); i++) {
                    strSchedule[i] = jsa.getJSONObject(i).getJSONArray("schedule").toString();
                    strCats[i] = jsa.getJSONObject(i).getString("kategori");
                    templateType[i] = jsa.getJSONObject(i).has("type") ? jsa.getJSONObject(i).getString("type") : "replace";
                }
                _tvTemplate.setText("Pilih Template");
                _tvTemplate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SimpleMenu.singleChoice(SpeedTaskMain.this, _tvTemplate, "Pilih Template", strCats, -1, new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int pos) {
                                listTemplate.clear();
                                curCat[0] = strCats[pos];
                                String schedule = strSchedule[pos];
                                JSONArray jsaSchedule;
                                try {
                                    jsaSchedule = new JSONArray(schedule);
                                    TaskObject taskObj;
                                    for (int i2 = 0; i2 < jsaSchedule.length(); i2++) {
                                        taskObj = new TaskObject();
                                        // Only digits, whitespace, colons and hyphens are kept, so
                                        // " 7:30am" becomes " 7:30". StaticTime.getHour and
                                        // getMinute later read this text in populateTemplateList.
                                        taskObj.TIME = jsaSchedule.getJSONObject(i2).getString("time").replaceAll("[^0-9\\s:-]", "");
                                        // AI_VALUE is set only when value is present, non-empty
                                        // and not the literal text null, and stop defaults to
                                        // false. For example, value x with no stop gives
                                        // {"ai":"x", "btn_stop":"false"}. Otherwise AI_VALUE stays
                                        // empty and populateTemplateList passes null for it.
                                        if (jsaSchedule.getJSONObject(i2).has("value") && !jsaSchedule.getJSONObject(i2).getString("value").isEmpty() && !jsaSchedule.getJSONObject(i2).getString("value").equals("null")) {
                                            taskObj.AI_VALUE = "{\"ai\":\"" + jsaSchedule.getJSONObject(i2).optString("value", "") + "\", " + "\"btn_stop\":\"" + jsaSchedule.getJSONObject(i2).optString("stop", "false") + "\"}";
                                        }
                                        // Uses the same character filter as getAIStory, so
                                        // disallowed characters become spaces and are not trimmed.
                                        taskObj.MESSAGE = jsaSchedule.getJSONObject(i2).getString("message").replaceAll("[^a-zA-Z0-9\\s!@#$%^&*.,:<>?()]", " ");
                                        listTemplate.add(taskObj);
                                    }
                                    // Any type other than replace (case ignored) adds the entries
                                    // to the existing alarms instead of clearing them first.
                                    final boolean _clearTask = templateType[pos].equalsIgnoreCase("replace");
                                    String popMsg = _clearTask ? "Gunakan template <b>" + curCat[0] + "</b><br/>Alarm sebelumnya akan terhapus!" : "Tambahkan template <b>" + curCat[0] + "</b><br/>Alarm sebelumnya tidak hilang!";
                                    // Nothing is scheduled before OK in this confirmation. OK
                                    // applies the template, closes the settings dialog al and logs
                                    // the choice to the server. Cancel discards the parsed entries
                                    // and resets the label.
                                    CommonPopup.customConfirmPopup(SpeedTaskMain.this, null, popMsg, -1, "OK", "Cancel", null, new CommonPopup.OnEvent() {
                                        @Override
                                        public void onOk() {
                                            populateTemplateList(listTemplate, _clearTask);
                                            al.dismiss();
                                            addLogTemplate(curCat[0]);
                                        }

                                        @Override
                                        public void onCancel() {
                                            listTemplate.clear();
                                            curCat[0] = "";
                                            _tvTemplate.setText("Pilih Template");
                                        }

                                        @Override
                                        public void onOther() {

                                        }
                                    });
                                } catch (JSONException e) {
                                    // A schedule that fails to parse leaves an empty list and
                                    // shows no confirmation.
                                    listTemplate = new ArrayList<>();
                                }
                            }

                            @Override
                            public void onCancel() {
                                _tvTemplate.setText("Pilih Template");
                            }
                        });
                    }
                });
            } else
                _tvTemplate.setText("Template kosong");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records the applied template on the server. No listener is set, so the result is never
     * observed.
     */
    private void addLogTemplate(String template) {
        String jsonTemplate = "{\"id_user\":\""+userID+"\", \"template\":\""+template+"\"}";
        StringRequestMethod requestMethod = new StringRequestMethod(this, "https://api.taskhub.example/Log_Template_Task", "POST", jsonTemplate);
        requestMethod.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);
        requestMethod.call();
    }

    /**
     * Opens an email prompt whose OK verifies the address with checkSpeedQAccount. On success,
     * id_site, nama_site and email_site are saved as one JSON object, the label in vi shows the
     * office name, and updateBtnSpeedQ reloads the fields and reveals fabSpeedQ. A rejected
     * address shows the server message in the current language.
     */
    private void addSpeedQAccount(View vi) {
        View dv = LayoutInflater.from(this).inflate(R.layout.speedtask_addemail, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SpeedQ Account");
        builder.setView(dv);
        AlertDialog ad = builder.create();
        EditText edAcc = dv.findViewById(R.id.ed_user);
        TextView tvTitle = dv.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.add_email_office));
        Button btnOk = dv.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoaderView lv = new LoaderView(SpeedTaskMain.this);
                checkSpeedQAccount(edAcc.getText().toString().trim(), new OnData() {
                    @Override
                    public void onData(String data) {
                        lv.dismiss();
                        try {
                            JSONObject jso = new JSONObject(data);
                            if (jso.getBoolean("success")) {
                                JSONObject json = new JSONObject();
                                json.put("id", jso.getString("id_site"));
                                json.put("name", jso.getString("nama_site"));
                                json.put("email", jso.getString("email_site"));
                                // Saved before updateBtnSpeedQ runs, because that method reads the
                                // office back from this preference.
                                sp.setString(SharedPref.SPEEDTASK_SPEEDQ_JSO, json.toString());
                                ((TextView) vi.findViewById(R.id.tv_speedq_acc)).setText(jso.getString("nama_site"));
                                ad.dismiss();
                                updateBtnSpeedQ();
                            } else {
                                Toast.makeText(SpeedTaskMain.this, jso.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        lv.dismiss();
                        Toast.makeText(SpeedTaskMain.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        ad.show();
    }

    /**
     * Per-reminder variant. It adds to the in-memory userCustomReports pair, capped at two, and
     * redraws the list inside the add-reminder view vi; nothing is saved. An address equal to
     * TAG_EMAIL is refused before any request is made.
     */
    private void addNewUserReport(View vi) {
        if (userCustomReports.size() >= 2) {
            Toast.makeText(this, "Maksimum penambahan akun penerima laporan", Toast.LENGTH_SHORT).show();
            return;
        }
        View dv = LayoutInflater.from(this).inflate(R.layout.speedtask_addemail, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tambah Akun Penerima");
        builder.setView(dv);
        AlertDialog ad = builder.create();
        EditText edUser = dv.findViewById(R.id.ed_user);
        Button btnOk = dv.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edUser.getText().toString().trim().equals(sp.getString(SharedPref.TAG_EMAIL))) {
                    Toast.makeText(SpeedTaskMain.this, getString(R.string.is_own_email), Toast.LENGTH_SHORT).show();
                } else {
                    LoaderView lv = new LoaderView(SpeedTaskMain.this);
                    checkUserAccount(edUser.getText().toString().trim(), new OnData() {
                        @Override
                        public void onData(String data) {
                            lv.dismiss();
                            try {
                                JSONObject jso = new JSONObject(data);
                                if (jso.getBoolean("success")) {
                                    // The email and its verified id are appended together, so the
                                    // two lists stay aligned by index, which removeCustomUser
                                    // relies on.
                                    userCustomReports.add(edUser.getText().toString());
                                    String uid = jso.getString("id_user");
                                    userCustomReportIds.add(uid);
                                    populateCustomReportView(vi, userCustomReports);
                                    ad.dismiss();
                                } else {
                                    Toast.makeText(SpeedTaskMain.this, jso.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(SpeedTaskMain.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            Toast.makeText(SpeedTaskMain.this, msg, Toast.LENGTH_SHORT).show();
                            lv.dismiss();
                        }
                    });
                }
            }
        });
        ad.show();
    }

    /**
     * Persistent variant used from settings. It is capped at three and refuses the user's own
     * email. Each verified address is stored together with its id_user, and both lists are saved
     * so that onCreate can restore them.
     */
    private void addNewUserReport() {
        if (userReports.size() >= 3) {
            Toast.makeText(this, "Maksimum akun penerima", Toast.LENGTH_SHORT).show();
            return;
        }
        View dv = LayoutInflater.from(this).inflate(R.layout.speedtask_addemail, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tambah Akun Penerima");
        builder.setView(dv);
        AlertDialog ad = builder.create();
        EditText edUser = dv.findViewById(R.id.ed_user);
        Button btnOk = dv.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edUser.getText().toString().trim().equals(sp.getString(SharedPref.TAG_EMAIL))) {
                    Toast.makeText(SpeedTaskMain.this, getString(R.string.is_own_email), Toast.LENGTH_SHORT).show();
                } else {
                    LoaderView lv = new LoaderView(SpeedTaskMain.this);
                    checkUserAccount(edUser.getText().toString().trim(), new OnData() {
                        @Override
                        public void onData(String data) {
                            lv.dismiss();
                            try {
                                JSONObject jso = new JSONObject(data);
                                if (jso.getBoolean("success")) {
                                    userReports.add(edUser.getText().toString());
                                    String uid = jso.getString("id_user");
                                    userReportIds.add(uid);
                                    // The list is saved as its text form without brackets, so [a,
                                    // b] is stored as "a, b", the form that onCreate splits back.
                                    sp.setString(SharedPref.SPEEDTASK_USER_REPORT, Arrays.toString(StaticArray.getStringArray(userReports)).replace("[", "").replace("]", ""));
                                    sp.setString(SharedPref.SPEEDTASK_USER_REPORT_ID, Arrays.toString(StaticArray.getStringArray(userReportIds)).replace("[", "").replace("]", ""));
                                    populateReport();
                                    ad.dismiss();
                                } else {
                                    Toast.makeText(SpeedTaskMain.this, jso.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(SpeedTaskMain.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            Toast.makeText(SpeedTaskMain.this, msg, Toast.LENGTH_SHORT).show();
                            lv.dismiss();
                        }
                    });
                }
            }
        });
        ad.show();
    }

    /**
     * JSONObject.quote escapes the email and adds the quotes, so any input still gives a valid
     * body. The raw reply goes to onData unparsed, and callers read success and the account
     * fields. Only a network failure calls onError, with a localized retry message.
     */
    private void checkSpeedQAccount(String email, OnData listener) {
        String jsonBody = "{\"email\":" + JSONObject.quote(email) + "}";
        StringRequestMethod requestMethod = new StringRequestMethod(this, "https://api.taskhub.example/Verify_User_SpeedQ", "POST", jsonBody);
        requestMethod.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                listener.onData(response);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                listener.onError(getString(R.string.con_failed_retry));
            }
        });
        requestMethod.call();
    }

    /**
     * Same request shape as checkSpeedQAccount, against the task-user check. Callers expect
     * success and, when it is true, id_user in the reply.
     */
    private void checkUserAccount(String email, OnData listener) {
        String jsonBody = "{\"email\":" + JSONObject.quote(email) + "}";
        StringRequestMethod requestMethod = new StringRequestMethod(this, "https://api.taskhub.example/Verify_User_Task", "POST", jsonBody);
        requestMethod.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                listener.onData(response);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                listener.onError(getString(R.string.con_failed_retry));
            }
        });
        requestMethod.call();
    }

    /**
     * Builds and shows the settings dialog: office link, reporter name, persistent recipients,
     * daily greeting switch and time, Indonesian TTS data, templates and permission shortcuts. It
     * ends with setSetting, so every opening applies the greeting alarm again for the stored
     * switch and time.
     */
    private void openSetting() {
        View sdv = LayoutInflater.from(this).inflate(R.layout.speedtask_setting2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(sdv);

        TextView tvSpeedQAcc = sdv.findViewById(R.id.tv_speedq_acc);
        tvSpeedQAcc.setText(speedQOfficeName.isEmpty() ? "-" : speedQOfficeName);
        tvSpeedQAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSpeedQAccount(sdv);
            }
        });

        ImageView _ivClose = sdv.findViewById(R.id.iv_close);
        TextView _tvUserName = sdv.findViewById(R.id.tv_username);
        _tvUserName.setText(!sp.getString(SharedPref.SPEEDTASK_USERNAME).isEmpty() ? sp.getString(SharedPref.SPEEDTASK_USERNAME) : "-");
        _tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUsername(sdv);
            }
        });

        TextView _tvAddUser = sdv.findViewById(R.id.tv_add_user);
        _tvAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewUserReport();
            }
        });

        // Must be assigned before populateReport runs, because that method fills this container.
        layUserSetting = sdv.findViewById(R.id.lay_users);
        populateReport();

        // The switch state is stored under reminderdaily. Toggling saves it and runs setSetting
        // again, which creates or removes the greeting alarm.
        Switch _reminderSwitch = sdv.findViewById(R.id.sw_reminder);
        _reminderSwitch.setChecked(sp.getBoolean("reminderdaily"));
        _reminderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp.setBoolean("reminderdaily", _reminderSwitch.isChecked());
                setSetting(sdv);
            }
        });

        // Falls back to 06:00 when no time has been saved yet, the same default that setSetting
        // uses.
        String timeStart = sp.isContain("reminderdailytime") ? sp.getString("reminderdailytime") : "06:00";
        TextView timeDialogTx = sdv.findViewById(R.id.timed_reminder_tx);
        timeDialogTx.setText(timeStart);

        LinearLayout timeDialog = sdv.findViewById(R.id.timed_reminder);
        timeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time picker opens only while the greeting switch is on. A picked time is
                // saved and the greeting is rescheduled through setSetting.
                if (_reminderSwitch.isChecked()) {
                    StaticTime.openTimeDialog(SpeedTaskMain.this, timeDialogTx, "HH:mm", false, new StaticTime.TimeDialogListener() {

                        @Override
                        public void onPick(String date) {
                            sp.setString("reminderdailytime", date);
                            setSetting(sdv);
                        }
                    });
                }
            }
        });

        // show() has to run first, because the listeners below need the dialog a in order to
        // dismiss it.
        final AlertDialog a = builder.show();
        _ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a.dismiss();
            }
        });

        // Hidden by default and shown only when TTS setup for Indonesian reports
        // LANG_MISSING_DATA. Its link then closes settings and opens the system TTS settings.
        final LinearLayout layIndoSetting = sdv.findViewById(R.id.lay_indo_language);
        layIndoSetting.setVisibility(View.GONE);
        new TTSManager(this, new Locale("in", "ID"), new TTSManager.OnTTSInit() {
            @Override
            public void onSuccess() {
                layIndoSetting.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMsg) {
                if (errorMsg.equals("LANG_MISSING_DATA")) {
                    layIndoSetting.setVisibility(View.VISIBLE);
                    TextView tvIndoInstall = sdv.findViewById(R.id.tv_indo_language);
                    tvIndoInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            a.dismiss();
                            TTSManager.openTTSIntentSetting(SpeedTaskMain.this);
                        }
                    });
                }
            }
        });

        final TextView tvTemplate = sdv.findViewById(R.id.tv_template);
        // A cached template list is used without a new request. Only an empty cache triggers
        // loadDataTemplate, and its result is cached in spApps for later openings. If loading
        // fails, the label only shows a toast when tapped.
        if (!spApps.getString(SharedPref.TASK_JSA_TEMPLATE).equals("")) {
            populateJSATemplate(spApps.getString(SharedPref.TASK_JSA_TEMPLATE), sdv, a);
        } else {
            tvTemplate.setText("Loading...");
            loadDataTemplate(new AddProperty.OnData() {
                @Override
                public void onData(String data) {
                    spApps.setString(SharedPref.TASK_JSA_TEMPLATE, data);
                    populateJSATemplate(data, sdv, a);
                }

                @Override
                public void onError(String msg) {
                    tvTemplate.setText("No Template");
                    tvTemplate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(SpeedTaskMain.this, "Template not loaded!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        LinearLayout layPostNotif = sdv.findViewById(R.id.lay_post_notif);
        // The notification permission row appears only on API 33 and above, where posting
        // notifications needs a runtime grant. Its check link closes settings before asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            layPostNotif.setVisibility(View.VISIBLE);
            TextView tvPostNotif = sdv.findViewById(R.id.tv_post_notif);
            if (TaskClass2.isNotifPermitted(this)) {
                tvPostNotif.setText("Sudah OK");
                tvPostNotif.setOnClickListener(null);
                tvPostNotif.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_check_circle_24), null, null, null);
            } else {
                tvPostNotif.setText("Periksa");
                tvPostNotif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        a.dismiss();
                        TaskClass2.requestPermissionPostNotif(SpeedTaskMain.this);
                    }
                });
            }
        } else {
            layPostNotif.setVisibility(View.GONE);
        }

        TextView tvBatteryPermission = sdv.findViewById(R.id.tv_battery_permission);
        // When the app is already exempt from battery optimisation, the row is marked as done and
        // its click is removed; otherwise tapping it opens the battery setting.
        if (TaskClass2.checkIgnoringBattery(this)) {
            tvBatteryPermission.setText("Sudah OK");
            tvBatteryPermission.setOnClickListener(null);
            tvBatteryPermission.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_check_circle_24), null, null, null);
        } else {
            tvBatteryPermission.setText("Periksa");
            tvBatteryPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskClass2.openBatterySetting(SpeedTaskMain.this);
                }
            });
        }

        LinearLayout layAutostart = sdv.findViewById(R.id.lay_autostart);
        TextView tvAutostart = sdv.findViewById(R.id.tv_autostart_permission);
        // AutoStartPermissionHelper reports whether this device offers an autostart setting, and
        // the row is hidden when it does not.
        if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(this)) {
            layAutostart.setVisibility(View.VISIBLE);
            tvAutostart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoStartPermissionHelper.getInstance().getAutoStartPermission(SpeedTaskMain.this);
                }
            });
        } else {
            layAutostart.setVisibility(View.GONE);
        }

        setSetting(sdv);
    }

    /**
     * Edits the reporter name stored under SPEEDTASK_USERNAME. An empty entry is refused, and a
     * saved name also updates the label in vi. openDialogReport refuses to open while this name is
     * empty.
     */
    private void addUsername(View vi) {
        View iv = LayoutInflater.from(this).inflate(R.layout.speedtask_input_name, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(iv);
        EditText edName = iv.findViewById(R.id.ed_name);
        edName.setText(sp.getString(SharedPref.SPEEDTASK_USERNAME));
        edName.setSelected(true);
        builder.setTitle("Pelapor");
        AlertDialog ad = builder.create();
        TextView tvOk = iv.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edName.getText().toString().isEmpty()) {
                    Toast.makeText(SpeedTaskMain.this, getString(R.string.please_fill), Toast.LENGTH_SHORT).show();
                } else {
                    ((TextView) vi.findViewById(R.id.tv_username)).setText(edName.getText().toString());
                    sp.setString(SharedPref.SPEEDTASK_USERNAME, edName.getText().toString());
                    ad.dismiss();
                }
            }
        });
        ad.show();
    }

    /**
     * Redraws the persistent recipients into layUserSetting. Each row's tag holds its list index
     * and is read when the row is clicked. Every removal redraws all rows, so the tags always
     * match the current indexes.
     */
    private void populateReport() {
        layUserSetting.removeAllViews();
        if (!userReports.isEmpty()) {
            for (int i = 0; i < userReports.size(); i++) {
                final View item = LayoutInflater.from(this).inflate(R.layout.speedtask_item_user, null);
                item.setTag(i);
                ((TextView) item.findViewById(R.id.tv_email)).setText(userReports.get(i));
                ((ImageView) item.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonPopup.simplePopup2(SpeedTaskMain.this, "Yakin menghapus " + userReports.get((int) item.getTag()) + " ?", new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                removeUser((int) item.getTag());
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onOther() {
                            }
                        });
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, so this gap of 20 does not scale with screen density.
                params.setMargins(0, 20, 0, 0);
                layUserSetting.addView(item, params);
            }
        }
    }

    /**
     * The int argument selects ArrayList.remove(int), which removes by position from both parallel
     * lists before redrawing. Nothing is saved.
     */
    private void removeCustomUser(View vi, int tag) {
        userCustomReports.remove(tag);
        userCustomReportIds.remove(tag);
        populateCustomReportView(vi, userCustomReports);
    }

    /**
     * Removes the entry at this index from both lists, saves them in the same comma form used by
     * addNewUserReport(), then redraws.
     */
    private void removeUser(int tag) {
        userReports.remove(tag);
        userReportIds.remove(tag);
        sp.setString(SharedPref.SPEEDTASK_USER_REPORT, Arrays.toString(StaticArray.getStringArray(userReports)).replace("[", "").replace("]", ""));
        sp.setString(SharedPref.SPEEDTASK_USER_REPORT_ID, Arrays.toString(StaticArray.getStringArray(userReportIds)).replace("[", "").replace("]", ""));
        populateReport();
    }

    /**
     * Task uid of the daily greeting alarm. setSetting replaces the task under this uid, and
     * updateView and removeAllTask pass it to TaskClass2 so the greeting is kept apart from user
     * tasks.
     */
    static String UID_GREETING_TIME = "GREETING_TIME";

    /**
     * Brings the view in line with the prefs and the greeting alarm in line with the switch. When
     * on, it deletes any task under UID_GREETING_TIME and creates one for today at the stored
     * time, so repeated calls never leave two greeting tasks. "06:00" splits into 06 and 00, and
     * the message joins ToWord.timeToWord of 06 with the account name. When off, it deletes the
     * alarm and shows --:--.
     */
    private void setSetting(View view) {
        Switch _reminderSwitch = view.findViewById(R.id.sw_reminder);
        _reminderSwitch.setChecked(sp.getBoolean("reminderdaily"));
        TextView timeDialogTx = view.findViewById(R.id.timed_reminder_tx);
        LinearLayout timeDialog = view.findViewById(R.id.timed_reminder);
        String timeStart = sp.getString("reminderdailytime").equals("") ? "06:00" : sp.getString("reminderdailytime");

        if (sp.getBoolean("reminderdaily")) {
            timeDialog.setEnabled(true);
            String[] timeStartArr = !timeStart.equals("") ? timeStart.split(":") : new String[]{"06", "00"};
            timeDialogTx.setText(timeStart);
            // A stored time that is not numeric HH:mm makes parseInt throw here.
            String calendarStr = StaticTime.calendarToDateString(StaticTime.updateCalendar(Calendar.getInstance(), Integer.parseInt(timeStartArr[0]), Integer.parseInt(timeStartArr[1]), 0), StaticTime.DEFAULT_DATE_FORMAT);
            String realUserName = sp.getString(SharedPref.TAG_USERNAME);
            String msg = "";
            if (isLangIndo)
                msg = "Selamat " + ToWord.timeToWord(isLangIndo, timeStartArr[0]) + " " + realUserName + ". Apakah jadwal anda hari ini?";
            else
                msg = "Good " + ToWord.timeToWord(isLangIndo, timeStartArr[0]) + " " + realUserName + ". What's your schedule today?";
            if (task.isExistTask3(UID_GREETING_TIME))
                task.deleteAllItemAlarm(UID_GREETING_TIME);
            task.newTask(calendarStr, msg, isLangIndo ? "id" : "en", UID_GREETING_TIME, true);
        } else {
            task.deleteAllItemAlarm(UID_GREETING_TIME);
            timeDialogTx.setText("--:--");
            timeDialog.setEnabled(false);
        }
    }

    /**
     * Wires the toolbar, the header icons, both floating buttons, the list and pull-to-refresh,
     * then starts the first updateView.
     */
    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.iv_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSetting();
            }
        });
        ((ImageView) findViewById(R.id.iv_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SpeedTaskMain.this, SpeedTaskReportSend.class));
            }
        });
        ((ImageView) findViewById(R.id.iv_receive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SpeedTaskMain.this, SpeedTaskReportReceive.class));
            }
        });

        final FloatingActionButton fab = findViewById(R.id.fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button calls TaskClass2.sendBroadcastSample.
                TaskClass2.sendBroadcastSample(SpeedTaskMain.this);
            }
        });
        fabSpeedQ = findViewById(R.id.fab_speedq);
        fabSpeedQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSpeedQOffice();
            }
        });

        rvListReminder = findViewById(R.id.rv_reminder);
        final LinearLayoutManager lm = new LinearLayoutManager(this);
        rvListReminder.setLayoutManager(lm);
        // 10dp converted to pixels, for example 30 px at density 3.0. It is used both as the
        // bottom margin of the last item and as slack in the bottom check below.
        float pxMarginBottom = getResources().getDisplayMetrics().density * 10;
        rvListReminder.addItemDecoration(new LastItemMarginDecoration((int) pxMarginBottom));

        // One-element array that records whether the scroll listener is already attached. Layout
        // changes happen many times, and without this flag each one would add another listener.
        final boolean[] scrollListenerAdded = {false};
        rvListReminder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // When the content fits without scrolling, both buttons stay visible because no
                // row can sit under them.
                if (rvListReminder.computeVerticalScrollRange() <= rvListReminder.getHeight()) {
                    fab.show();
                    if (isLinkSpeedQ)
                        fabSpeedQ.show();
                } else if (!scrollListenerAdded[0]) {
                    scrollListenerAdded[0] = true;
                    rvListReminder.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                            int lastItemPosition = lm.getItemCount();
                            View vi = lm.findViewByPosition(lastVisibleItemPosition);
                            if (vi != null) {
                                int recyclerViewBottom = recyclerView.getHeight();
                                // Both buttons hide when the last item is visible and its bottom
                                // is within the list height plus the margin, so they do not cover
                                // the final row. fabSpeedQ comes back only while an office is
                                // linked.
                                if (vi.getBottom() <= recyclerViewBottom + pxMarginBottom && lastVisibleItemPosition >= lastItemPosition - 1) {
                                    fab.hide();
                                    fabSpeedQ.hide();
                                } else {
                                    fab.show();
                                    if (isLinkSpeedQ)
                                        fabSpeedQ.show();
                                }
                            }
                        }
                    });
                }
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh_reminder);
        // The spinner stops at once, because updateView only schedules the refresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateView();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        updateView();
    }

    /**
     * Adds up the heights of items that currently have views. Items that are not laid out add
     * nothing, so the total is a lower bound and true means the laid-out rows already exceed the
     * list height. It returns false when there is no adapter.
     */
    private boolean isRecyclerViewOverflowing(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) return false;

        int totalHeight = 0;
        int itemCount = adapter.getItemCount();

        for (int i = 0; i < itemCount; i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView != null) {
                totalHeight += holder.itemView.getHeight();
            } else {
                // Jika holder null, coba ambil langsung dari LayoutManager
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (layoutManager != null) {
                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        totalHeight += view.getHeight();
                    }
                }
            }
        }

        return totalHeight > rv.getHeight();
    }

    /**
     * Adds marginBottom below the final adapter item only and gives every other item zero.
     * initLayout uses the same value as slack when deciding whether the list end is reached.
     */
    public static class LastItemMarginDecoration extends RecyclerView.ItemDecoration {

        private final int marginBottom;

        public LastItemMarginDecoration(int marginBottom) {
            this.marginBottom = marginBottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == state.getItemCount() - 1) {
                // Hanya berikan margin pada item terakhir
                outRect.bottom = marginBottom;
            } else {
                outRect.bottom = 0;
            }
        }
    }

    /**
     * Finds the task position from its time text and repeat flag with getPos, deletes it through
     * deleteItemAlarm, then refreshes the list.
     */
    public void deleteListItem(String _at, boolean isRepeat) {
        int pos = task.getPos(_at, isRepeat);
        task.deleteItemAlarm(pos, true);
        updateView();
    }

    /**
     * The work is deferred through DelayHandler, so jsaTask and the adapter only change after this
     * method returns. Each run fetches the render list with the greeting uid, sorts it on
     * time_sort and installs a new AdapterTask2. jsaTask then backs isExistListItem and
     * getDateCreate in the report dialogs.
     */
    public void updateView() {
        new DelayHandler(new DelayHandler.OnDelayHandler() {
            @Override
            public void nextEvent() {
                jsaTask = task.getListRender(UID_GREETING_TIME);
                jsaTask = TaskClass2.sortRender(jsaTask, "time_sort", 1);
                adapter = new AdapterTask2(SpeedTaskMain.this, jsaTask);
                rvListReminder.setAdapter(adapter);
                if (adapter == null) {
                    adapter = new AdapterTask2(SpeedTaskMain.this, jsaTask);
                    rvListReminder.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the linked office profile with the id and email in the URL path. On success it
     * returns the first element of data as JSON text. An empty data array throws JSONException and
     * reports the parse error, and the network branch passes on Volley's message, which can be
     * null.
     */
    private void loadOfficeParam(OnData ondata) {
        String url = "https://api.taskhub.example/Get_Profile_Site/" + speedQOfficeId + "/" + speedQOfficeEmail;
        StringRequestMethod requestMethod = new StringRequestMethod(this, url, "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        JSONArray jsa = json.getJSONArray("data");
                        JSONObject jsoData = jsa.getJSONObject(0);
                        ondata.onData(jsoData.toString());
                    } else {
                        ondata.onError(json.getString(isLangIndo ? "message" : "messageEng"));
                    }
                } catch (JSONException e) {
                    ondata.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                ondata.onError(error.getMessage());
            }
        });
        requestMethod.call();
    }

    /**
     * Does nothing when no office is linked. On success it stores _siteID and idForm and starts
     * SpeedQCounterMain with the profile fields as extras; show_qcount is true only when
     * tampil_count is "1". Any missing key aborts with the parse-error toast, and any load error
     * shows the generic retry toast and ignores msg.
     */
    private void openSpeedQOffice() {
        if (speedQOfficeId.isEmpty()) return;
        LoaderView lv = new LoaderView(this);
        loadOfficeParam(new OnData() {
            @Override
            public void onData(String data) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(data);
                    sp.setString("_siteID", speedQOfficeId);
                    // getInt fails when static_form is missing or not numeric, which lands in the
                    // parse-error toast before the activity starts.
                    sp.setInt("idForm", json.getInt("static_form"));
                    Intent intent = new Intent(SpeedTaskMain.this, SpeedQCounterMain.class);
                    intent.putExtra("show_qcount", json.getString("tampil_count").equals("1"));
                    intent.putExtra("Site_Type", json.getString("jenis_site"));
                    intent.putExtra("Site_Name", json.getString("nama_site"));
                    intent.putExtra("lat", json.getString("lat"));
                    intent.putExtra("longt", json.getString("longt"));
                    intent.putExtra("img1_url", json.getString("img1_url"));
                    intent.putExtra("img2_url", json.getString("img2_url"));
                    intent.putExtra("img3_url", json.getString("img3_url"));
                    intent.putExtra("img4_url", json.getString("img4_url"));
                    intent.putExtra("img5_url", json.getString("img5_url"));
                    intent.putExtra("des", json.getString("deskripsi"));
                    intent.putExtra("Site_Alamat", json.getString("alamat"));
                    intent.putExtra("Site_Rating", json.getString("rating_site"));
                    intent.putExtra("favorite", json.getString("favorite"));
                    intent.putExtra("idform", "idForm");
                    startActivity(intent);
                } catch (JSONException e) {
                    Toast.makeText(SpeedTaskMain.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                lv.dismiss();
                Toast.makeText(SpeedTaskMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the same checks and dialog as openDialogReport. It differs in writing the cropped photo
     * to task_report.jpg and in loading the preview by path with Picasso's default caching, where
     * openDialogReport bypasses both caches.
     */
    public void openDialogReport2(String cTime, String title, String ids) {
        if (userReports.isEmpty() && isExistListItem(cTime, title)) {
            Toast.makeText(this, getString(R.string.no_user_report), Toast.LENGTH_SHORT).show();
            return;
        } else if (sp.getString(SharedPref.SPEEDTASK_USERNAME).isEmpty()) {
            Toast.makeText(this, getString(R.string.no_sender_name), Toast.LENGTH_SHORT).show();
            return;
        } else if (isReported(cTime, title)) {
            Toast.makeText(this, getString(R.string.report_not_avalaible), Toast.LENGTH_SHORT).show();
            return;
        }
        String currentDateTime = StaticTime.getCurrentDateTime();
        String _cTime = currentDateTime.split(" ")[0] + " " + cTime.split(" ")[1];
        boolean isOk = StaticTime.timeIsBefore2(_cTime, currentDateTime, StaticTime.DEFAULT_DATE_FORMAT);
        String getRepeatDate = TaskClass2.getDateCreate(jsaTask, cTime.split(" ")[1], title);
        if (getRepeatDate == null)
            getRepeatDate = StaticTime.getCurrentDateTime();
        boolean isOk2 = StaticTime.timeIsBefore2(getRepeatDate, _cTime, StaticTime.DEFAULT_DATE_FORMAT);
        if (isExistListItem(cTime, title) && (!isOk2 || !isOk)) {
            Toast.makeText(this, getString(R.string.report_not_avalaible), Toast.LENGTH_SHORT).show();
            return;
        }
        bitmapReport = null;
        View dv = LayoutInflater.from(this).inflate(R.layout.speedtask_report_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dv);
        AlertDialog ad = builder.create();
        ImageView ivReport = dv.findViewById(R.id.iv_report);
        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgMan = new ImageSaver14a(SpeedTaskMain.this, new ImageSaver14a.ImageListener() {
                    @Override
                    public void onPermissionGranted() {
                        imgMan.captureImage();
                    }

                    @Override
                    public void onImagePicked(Uri path) {
                    }

                    @Override
                    public void onImageCaptured(Bitmap bitmap, Uri path) {
                        imgMan.cropImage(path, 300, 300);
                    }

                    @Override
                    public void onImageCropped(Bitmap bitmap, Uri path) {
                        // Decodes the cropped file, compresses it into a file named from
                        // getExternalFilesDir text plus task_report.jpg, then reads that file back
                        // into bitmapReport for upload and preview.
                        File fPhoto = new File(ImageSaver14a.ImageCompressor.compressBitmap(BitmapFactory.decodeFile(path.getPath()), 75, 500, getExternalFilesDir("") + "task_report.jpg").getAbsolutePath());
                        bitmapReport = BitmapFactory.decodeFile(fPhoto.getPath());
                        Picasso.get().load(fPhoto.getPath()).into(ivReport);
                        ImageSaver14a.getByteDataFromBitmap(bitmapReport);
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(SpeedTaskMain.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                imgMan.requestPermissions();
            }
        });
        ((TextView) dv.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dv.findViewById(R.id.tv_user)).setText("Laporan " + (!sp.getString(SharedPref.SPEEDTASK_USERNAME).isEmpty() ? "(" + sp.getString(SharedPref.SPEEDTASK_USERNAME) + ")" : "(Tanpa Nama)"));
        final EditText edDesc = dv.findViewById(R.id.ed_desc);
        Button btnReport = dv.findViewById(R.id.btn_report);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmapReport == null) {
                    Toast.makeText(SpeedTaskMain.this, getString(R.string.require_photo), Toast.LENGTH_SHORT).show();
                } else {
                    sendReport(ad, _cTime, title, edDesc.getText().toString(), ids);
                }
            }
        });
        ad.show();
    }

    /**
     * Opens the photo report dialog for one alarm. cTime must be a date and a time separated by a
     * space, because its second field is read below. The checks run in this order: a repeating
     * item with no recipients, no reporter name, then an existing log entry found by isReported,
     * and each stops with a toast.
     */
    public void openDialogReport(String cTime, String title, String ids) {
        if (userReports.isEmpty() && isExistListItem(cTime, title)) {
            Toast.makeText(this, getString(R.string.no_user_report), Toast.LENGTH_SHORT).show();
            return;
        } else if (sp.getString(SharedPref.SPEEDTASK_USERNAME).isEmpty()) {
            Toast.makeText(this, getString(R.string.no_sender_name), Toast.LENGTH_SHORT).show();
            return;
        } else if (isReported(cTime, title)) {
            Toast.makeText(this, getString(R.string.report_not_avalaible), Toast.LENGTH_SHORT).show();
            return;
        }
        String currentDateTime = StaticTime.getCurrentDateTime();
        // _cTime combines today's date with the alarm's time, so alarm "D2 08:00" checked on day
        // D1 gives "D1 08:00". This value is also what sendReport sends and what the log stores.
        String _cTime = currentDateTime.split(" ")[0] + " " + cTime.split(" ")[1];
        boolean isOk = StaticTime.timeIsBefore2(_cTime, currentDateTime, StaticTime.DEFAULT_DATE_FORMAT);
        String getRepeatDate = TaskClass2.getDateCreate(jsaTask, cTime.split(" ")[1], title);
        if (getRepeatDate == null)
            getRepeatDate = StaticTime.getCurrentDateTime();
        // For a repeating item, the report is refused unless today's occurrence is already before
        // now (isOk) and the task's creation time, or now when it is unknown, is before that
        // occurrence (isOk2). Non-repeating items skip this check.
        boolean isOk2 = StaticTime.timeIsBefore2(getRepeatDate, _cTime, StaticTime.DEFAULT_DATE_FORMAT);
        if (isExistListItem(cTime, title) && (!isOk2 || !isOk)) {
            Toast.makeText(this, getString(R.string.report_not_avalaible), Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared so that a photo from an earlier dialog cannot be sent with this report.
        bitmapReport = null;
        View dv = LayoutInflater.from(this).inflate(R.layout.speedtask_report_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dv);
        AlertDialog ad = builder.create();
        ImageView ivReport = dv.findViewById(R.id.iv_report);
        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callbacks run as a chain: requestPermissions, then onPermissionGranted calls
                // captureImage, onImageCaptured calls cropImage, and onImageCropped compresses the
                // result into task_report1.jpg, decodes it into bitmapReport and shows the
                // preview.
                imgMan = new ImageSaver14a(SpeedTaskMain.this, new ImageSaver14a.ImageListener() {
                    @Override
                    public void onPermissionGranted() {
                        imgMan.captureImage();
                    }

                    @Override
                    public void onImagePicked(Uri path) {
                    }

                    @Override
                    public void onImageCaptured(Bitmap bitmap, Uri path) {
                        Log.e("img capture", path.getPath());
                        imgMan.cropImage(path, 300, 300);
                    }

                    @Override
                    public void onImageCropped(Bitmap bitmap, Uri path) {
                        File fPhoto = new File(ImageSaver14a.ImageCompressor.compressBitmap(BitmapFactory.decodeFile(path.getPath()), 75, 500, getExternalFilesDir("") + "task_report1.jpg").getAbsolutePath());
                        bitmapReport = BitmapFactory.decodeFile(fPhoto.getPath());
                        // NO_CACHE on both policies makes Picasso read the file again, because
                        // each new photo overwrites it under the same name.
                        Picasso.get().load(new File(fPhoto.getPath())).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(ivReport);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("er", e.getMessage());
                        Toast.makeText(SpeedTaskMain.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                imgMan.requestPermissions();
            }
        });
        ((TextView) dv.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dv.findViewById(R.id.tv_user)).setText("Laporan " + (!sp.getString(SharedPref.SPEEDTASK_USERNAME).isEmpty() ? "(" + sp.getString(SharedPref.SPEEDTASK_USERNAME) + ")" : "(Tanpa Nama)"));
        final EditText edDesc = dv.findViewById(R.id.ed_desc);
        Button btnReport = dv.findViewById(R.id.btn_report);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cropped photo is required before sending; the note may be empty.
                if (bitmapReport == null) {
                    Toast.makeText(SpeedTaskMain.this, getString(R.string.require_photo), Toast.LENGTH_SHORT).show();
                } else {
                    sendReport(ad, _cTime, title, edDesc.getText().toString(), ids);
                }
            }
        });
        ad.show();
    }

    /**
     * True only for a repeating task in jsaTask whose time text equals cTime exactly and whose
     * message equals title; a matching task that does not repeat returns false. A malformed entry
     * is rethrown unchecked.
     */
    public boolean isExistListItem(String cTime, String title) {
        if (jsaTask.length() > 0) {
            for (int i = 0; i < jsaTask.length(); i++) {
                try {
                    JSONObject json = jsaTask.getJSONObject(i);
                    boolean isSimilarTime = json.getString("time").equals(cTime);
                    boolean isSimilarMsg = title.equals(json.getString("message"));
                    boolean isRepeat = json.getBoolean("repeat");
                    if (isSimilarTime && isSimilarMsg && isRepeat)
                        return true;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return false;
    }

    /**
     * Looks for a log entry whose time equals cTime moved back one day and whose code matches the
     * title's code. The code is the first two title characters in lower case plus the title
     * length, so "Meeting" gives me7, "Go" gives go2 and "A" gives a1. cTime must parse with
     * DEFAULT_DATE_FORMAT.
     */
    public boolean isReported(String cTime, String title) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(StaticTime.stringToDate(cTime, StaticTime.DEFAULT_DATE_FORMAT));
        calendar.add(Calendar.DATE, -1);
        String dateBefore = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);
        if (jsaReported.length() > 0) {
            for (int i = 0; i < jsaReported.length(); i++) {
                try {
                    JSONObject json = jsaReported.getJSONObject(i);
                    boolean isSimilarTime = json.getString("time").equals(dateBefore);
                    boolean isSimilarMsg = ((title.length() > 2 ? title.substring(0, 2).toLowerCase() : title.toLowerCase()) + String.valueOf(title.length())).equals(json.getString("code"));
                    if (isSimilarTime && isSimilarMsg)
                        return true;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return false;
    }

    /**
     * Uploads the photo bytes together with the alarm time part, title, today's date and time,
     * recipient ids, user id, reporter name and note. Only the name and the note go through
     * JSONObject.quote; the other values are inserted as they are. On success the dialog closes
     * and setLocalLogReport records the report; a refusal shows the server message.
     */
    private void sendReport(AlertDialog a, String cTime, String title, String note, String ids) {
        String currentDateTime = StaticTime.getCurrentDateTime();
        String currentDate = currentDateTime.split(" ")[0];
        String currentTime = currentDateTime.split(" ")[1];
        String userReportList = userReportIds.toString().replace("[", "").replace("]", "").trim();
        // The persistent ids joined by ", " plus the alarm's own ids, so [12, 34] with ids "56"
        // gives "12, 34,56", and null or empty ids give just "12, 34".
        String additionalIds = ids != null && !ids.isEmpty() ? userReportList + "," + ids : userReportList;
        LoaderView lv = new LoaderView(this);
        String jsonBody = "{\"jam_alarm\":\"" + cTime.split(" ")[1] + "\", " +
                "\"tugas\":\"" + title + "\", " +
                "\"tgl_report\":\"" + currentDate + "\", " +
                "\"jam_report\":\"" + currentTime + "\", " +
                "\"penerima\":\"" + additionalIds + "\", " +
                "\"id_user\":\"" + userID + "\", " +
                "\"nama\":" + JSONObject.quote(sp.getString(SharedPref.SPEEDTASK_USERNAME)) + ", " +
                "\"note\":" + JSONObject.quote(note) + "}";
        StringRequestMethod requestMethod = new StringRequestMethod(this, "https://api.taskhub.example/Upload_Report_Task", "POST", ImageSaver14a.getByteDataFromBitmap(bitmapReport), jsonBody);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        a.dismiss();
                        setLocalLogReport(cTime, title);
                    } else {
                        Toast.makeText(SpeedTaskMain.this, json.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(SpeedTaskMain.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(SpeedTaskMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        requestMethod.call();
    }

    /**
     * Appends a time and code entry built with the same code rule as isReported, saves the whole
     * log, then refreshes the list.
     */
    private void setLocalLogReport(String cTime, String title) {
        String newTitle = title.length() > 2 ? title.substring(0, 2).toLowerCase() : title.toLowerCase();
        newTitle+= String.valueOf(title.length());
        try {
            JSONObject json = new JSONObject().put("time", cTime).put("code", newTitle);
            jsaReported.put(json);
            sp.setString(SharedPref.SPEEDTASK_LOG_JSA, jsaReported.toString());
            updateView();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes log entries whose date part falls before the day two days back, compared in
     * DEFAULT_DATE_FORMAT0. i-- after each removal keeps the following entry from being skipped,
     * because later items shift down. The preference is only rewritten when the saved text length
     * changed, which any removal causes. jsaReported must already be loaded.
     */
    private void setCacheReport() throws JSONException {
        String jsaStr = sp.getString(SharedPref.SPEEDTASK_LOG_JSA);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);
        String twoDateResult = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT0);
        for (int i = 0; i < jsaReported.length(); i++) {
            if (StaticTime.timeIsBefore2(jsaReported.getJSONObject(i).getString("time").split(" ")[0], twoDateResult, StaticTime.DEFAULT_DATE_FORMAT0)) {
                jsaReported.remove(i);
                i--;
            }
        }
        if (jsaStr.length() != jsaReported.toString().length())
            sp.setString(SharedPref.SPEEDTASK_LOG_JSA, jsaReported.toString());
    }

    /**
     * Builds rows the same way as populateReport, but for the container in the reminder view vi
     * and the in-memory list. The list is captured so the delete prompt reads the current list
     * when clicked.
     */
    private void populateCustomReportView(View vi, ArrayList<String> userCustomReports) {
        LinearLayout layUserSetting = vi.findViewById(R.id.lay_users);
        layUserSetting.removeAllViews();
        if (!userCustomReports.isEmpty()) {
            final ArrayList<String> list = userCustomReports;
            for (int i = 0; i < userCustomReports.size(); i++) {
                final View item = LayoutInflater.from(this).inflate(R.layout.speedtask_item_user, null);
                item.setTag(i);
                ((TextView) item.findViewById(R.id.tv_email)).setText(userCustomReports.get(i));
                ((ImageView) item.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonPopup.simplePopup2(SpeedTaskMain.this, "Yakin menghapus " + list.get((int) item.getTag()) + " ?", new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                removeCustomUser(vi, (int) item.getTag());
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onOther() {
                            }
                        });
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 0);
                layUserSetting.addView(item, params);
            }
        }
    }

    /**
     * Shows the custom recipient block, lay_users0, only while repeat is checked, redrawing it and
     * wiring its add link each time it is shown. Hiding it keeps the entries in userCustomReports.
     */
    private void setUserReportView(View v, boolean isVisible) {
        LinearLayout layUserSetting = v.findViewById(R.id.lay_users0);
        if (isVisible) {
            layUserSetting.setVisibility(View.VISIBLE);
            populateCustomReportView(v, userCustomReports);
            TextView _tvAddUser = v.findViewById(R.id.tv_add_user);
            _tvAddUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addNewUserReport(v);
                }
            });
        } else {
            layUserSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Task entry dialog with a time picker that defaults to the next hour, a message field and a
     * repeat checkbox with recipients. The positive button gets a null listener and is rewired
     * after show(), so failed validation leaves the dialog open instead of closing it.
     */
    private void openDialogAddReminder() {
        final View v = LayoutInflater.from(this).inflate(R.layout.speedtask_input_task1, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.setTitle("Set Task");

        CheckBox _cbRepeat = v.findViewById(R.id.cb_repeat);
        setUserReportView(v, _cbRepeat.isChecked());
        _cbRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserReportView(v, _cbRepeat.isChecked());
            }
        });

        TextView _tv = v.findViewById(R.id.time_reminder_tx);
        LinearLayout _btnDialog = v.findViewById(R.id.time_reminder);
        final Calendar _default = Calendar.getInstance();
        _default.add(Calendar.HOUR_OF_DAY, 1);
        _btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePopup.timePicker2TxView(SpeedTaskMain.this, "Choose Time:", _tv, true, _default.get(Calendar.HOUR_OF_DAY), 0, null);
            }
        });
        TextView _tvPhoneM = v.findViewById(R.id.tv_phonem);
        _tvPhoneM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] items = {"Bahasa"};
                SimpleMenu.singleChoice(SpeedTaskMain.this, null, items, 0, new SimpleMenu.ChooserBuilderListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOK(int pos) {
                    }
                });
            }
        });
        final EditText msgTx = v.findViewById(R.id.message_reminder);

        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert = builder.show();
        alert.setCancelable(false);
        Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        final AlertDialog finalAlert = alert;
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getTime = _tv.getText().toString();
                // Uses the same character filter as the templates. The check for an empty message
                // runs after filtering, so a message made only of spaces passes.
                String getMsg = msgTx.getText().toString().replaceAll("[^a-zA-Z0-9\\s!@#$%^&*.,:<>?()]", " ");
                if (getTime.equals("--:--") || getMsg.equals("")) {
                    Toast.makeText(SpeedTaskMain.this, "Please fill!", Toast.LENGTH_SHORT).show();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // The picked time is applied to today, and a time not later than now moves to
                    // tomorrow. At 14:30, choosing 09:00 or 14:30 schedules it for tomorrow, while
                    // 15:00 stays today.
                    StaticTime.updateCalendarTime(calendar, StaticTime.getHour(getTime), StaticTime.getMinute(getTime), 0);
                    if (calendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()) //plus current day if time older from current time
                        calendar.add(Calendar.DATE, 1);
                    String strCal = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);
                    // A task already set at the same full date and time is refused, and the dialog
                    // stays open.
                    if (task.isExistTime(strCal))
                        Toast.makeText(SpeedTaskMain.this, "Time already exist!", Toast.LENGTH_SHORT).show();
                    else {
                        finalAlert.dismiss();

                        String chatId = null;
                        if (!userCustomReportIds.isEmpty()) {
                            // Custom recipients are attached as {"id_report":"12, 34"}; with none,
                            // chatId stays null.
                            chatId = "{\"id_report\":\"" + userCustomReportIds.toString().replace("[", "").replace("]", "").trim() + "\"}";
                        }
                        task.newTask(strCal, getMsg, "id", _cbRepeat.isChecked(), "", TaskClass2.TYPE_ALARM_EXACT, chatId);
                        updateView();
                    }
                }
            }
        });
        final AlertDialog finalAlert1 = alert;
        Button b2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert1.dismiss();
            }
        });
    }

    /**
     * Clears the stored tasks and passes the greeting uid along with the call.
     */
    private void removeAllTask() {
        task.resetListTaskExclude(UID_GREETING_TIME);
    }

    /**
     * Schedules each template entry as a repeating exact alarm for today at its time. In add mode,
     * a taken time moves forward one minute at a time until it is free, so an entry at 07:00 with
     * 07:00 and 07:01 taken lands at 07:02. In replace mode, tasks are cleared first apart from
     * the greeting, and an entry whose time is still taken is skipped.
     */
    private void populateTemplateList(ArrayList<TaskObject> list, boolean removeTask) {
        LoaderView lv = new LoaderView(this);
        if (removeTask)
            removeAllTask();
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < list.size(); i++) {
            Calendar calendar = StaticTime.updateCalendarTime2(today, StaticTime.getHour(list.get(i).TIME), StaticTime.getMinute(list.get(i).TIME), 0);
            String strCal = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);
            if (!removeTask) {
                // Times are compared in TIME_ONLY form, so any existing task at that clock time
                // counts as taken whatever its date.
                while (task.isExistTime(StaticTime.calendarToDateString(calendar, StaticTime.TIME_ONLY))) {
                    calendar.add(Calendar.MINUTE, 1);
                    strCal = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);
                }
                task.newTask(strCal, list.get(i).MESSAGE, "id", true, "", TaskClass2.TYPE_ALARM_EXACT, !list.get(i).AI_VALUE.isEmpty() ? list.get(i).AI_VALUE : null);
            } else {
                if (!task.isExistTime(StaticTime.calendarToDateString(calendar, StaticTime.TIME_ONLY)))
                    task.newTask(strCal, list.get(i).MESSAGE, "id", true, "", TaskClass2.TYPE_ALARM_EXACT, !list.get(i).AI_VALUE.isEmpty() ? list.get(i).AI_VALUE : null);
            }
        }
        lv.dismiss();
        updateView();
    }

    /**
     * One template entry. The fields default to empty strings so that AI_VALUE can be tested with
     * isEmpty without a null check.
     */
    public static class TaskObject {
        String TIME = "";
        String MESSAGE = "";
        String AI_VALUE = "";
    }
}
