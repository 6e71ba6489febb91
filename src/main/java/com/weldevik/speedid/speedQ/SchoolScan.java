/*
 * Runs the steps that follow a scanned school attendance code. The constructor parses the scanned
 * JSON into office, counter, location and a scan status, and initScan uses that status to open an
 * attendance dialog, a parent-email registration dialog or an error dialog. The attendance dialog
 * preselects in or out from the status and date saved in SharedPref for each office/counter pair,
 * and the permission and ill choices also require a reason and uploaded photos. A successful
 * submit stores the new status and date, shows a greeting, may speak it, and reports back through
 * OnSchoolScan. The host forwards activity and permission results so the photo picker works.
 */
package com.weldevik.speedid.speedQ;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.HorizPhotoManager;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.weldevik.speedid.utils.tts.ToWord;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolScan {
    Context context;
    SharedPref sp;
    View viewDialog;

    /**
     * Stays null until the asynchronous CallingManager4 callback succeeds, so any greeting before
     * then is not spoken.
     */
    CallingManager4 cm;

    boolean isLangIndo;
    String status = "in";
    /**
     * Index into listOption: 0 in, 1 out, 2 permission, 3 ill. It is also sent as status_checkin
     * and passed to onOk.
     */
    int slcOpt = 0;
    String[] listOption;

    /**
     * Created the first time a permission or ill option is laid out and reused after that, so
     * photos survive switching options.
     */
    HorizPhotoManager photoAdd = null;

    String jsoData;
    int idOffice = -1, idCounter = -1;
    String officeName = "", counterName = "";
    String descPermit = "";
    /**
     * Set by smartStatus and stored after a successful sendData, so the attendance dialog must
     * have run before sendData for the saved date to be right.
     */
    String currDate = "";

    /**
     * Keeps -1 when jsoData is empty or has no scan_school_sts, and initScan then cancels.
     */
    int SCAN_STS = -1;
    String info = "";

    /**
     * Left at 0.0 unless the scanned JSON has both lat and long.
     */
    double lat = 0.0, longt = 0.0;

    TextView tvStatus;
    ImageView ivStatus;
    LinearLayout layReason;
    EditText edReason;

    /**
     * An empty _jsoData skips parsing, and every field keeps its default.
     */
    public SchoolScan(Context context, String _jsoData) {
        jsoData = _jsoData;
        this.context = context;
        sp = new SharedPref(context);
        isLangIndo = new LanguageManager(context).getLanguage().equals("in");

        listOption = new String[]{
                context.getString(R.string.in),
                context.getString(R.string.out),
                context.getString(R.string.permission),
                context.getString(R.string.ill)
        };

        // The manager arrives through a callback. Indonesian voice is chosen when supported,
        // otherwise English if supported. onError does nothing, so cm stays null.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cm) {
                SchoolScan.this.cm = cm;
                if (SchoolScan.this.cm.SUPPORT_INDO) {
                    SchoolScan.this.cm.useIndo(true);
                    SchoolScan.this.cm.useEnglish(false);
                } else {
                    if (SchoolScan.this.cm.SUPPORT_ENG) {
                        SchoolScan.this.cm.useEnglish(true);
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        });

        if (!_jsoData.equals("")) {
            try {
                JSONObject object = new JSONObject(_jsoData);
                if (object.has("nama")) {
                    officeName = object.getString("nama");
                }
                if (object.has("nama_counter")) {
                    counterName = object.getString("nama_counter");
                }
                if (object.has("info")) {
                    info = object.getString("info");
                } else {
                    // With no info key, the error dialog shown for scan status 3 gets a generic
                    // message.
                    info = context.getString(R.string.something_wrong);
                }
                if (object.has("lat") && object.has("long")) {
                    lat = object.getDouble("lat");
                    longt = object.getDouble("long");
                }
                if (object.has("siteId")) {
                    idOffice = object.getInt("siteId");
                }

                if (object.has("counter")) {
                    idCounter = object.getInt("counter");
                }
                // This is read with getInt and no has check, so a missing key throws. Fields
                // parsed before it keep their values and SCAN_STS stays -1.
                SCAN_STS = object.getInt("scan_school_sts");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Key for the per-site saved status and date, e.g. site 5 and counter 3 give "5_3". Unparsed
     * ids give "-1_-1".
     */
    private String getIdName() {
        return idOffice + "_" + idCounter;
    }

    // Suggests "out" (1) when the last saved status for today is "in" (0), otherwise "in".
    private int smartStatus() {
        // -1 means no status was saved for this site and counter.
        int sts = -1;
        if (sp.isContain(SharedPref.SCHOOL_LAST_STATUS, getIdName())) {
            sts = sp.getInt(SharedPref.SCHOOL_LAST_STATUS, getIdName());
        }

        boolean isSame = false;
        currDate = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, "yyyy-MM-dd", StaticTime.getCurrentDateTime());

        // With no saved date, lastDate falls back to today, so diff is 0. With sts still -1 the
        // result is then 0 (in).
        String lastDate = !sp.getString(SharedPref.SCHOOL_LAST_DATE, getIdName()).equals("") ?
                sp.getString(SharedPref.SCHOOL_LAST_DATE, getIdName()) : currDate;
        long diff = StaticTime.getDateDifference("yyyy-MM-dd", lastDate, currDate);
        isSame = diff == 0;
        // Worked cases: saved 0 yesterday gives 0; saved 0 today gives 1; saved 1, 2 or 3 today
        // gives 0.
        return !isSame ? 0 : (sts == 0 ? 1 : 0);
    }

    RecyclerView rv;

    /**
     * Shown for scan status 2. OK sends the email only after it is non-empty and passes
     * Misc.checkEmailValidity. Cancel reports onCancel.
     */
    public void openRegistrationDialog(final OnSchoolScan listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.speedq_school_reg_inflater, null);
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        TextView tvOfficeName = (TextView) view.findViewById(R.id.tv_officename);
        if (!officeName.equals("")) {
            tvOfficeName.setVisibility(View.VISIBLE);
            tvOfficeName.setText(officeName);
        } else {
            tvOfficeName.setVisibility(View.GONE);
        }


        TextView tvCounterName = (TextView) view.findViewById(R.id.tv_countername);
        if (!counterName.equals("")) {
            tvCounterName.setVisibility(View.VISIBLE);
            tvCounterName.setText(counterName);
        } else {
            tvCounterName.setVisibility(View.GONE);
        }

        final EditText edEmailParent = (EditText) view.findViewById(R.id.ed_email_parent);

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edEmailParent.getText().toString().equals("")) {
                    Toast.makeText(context, context.getString(R.string.please_fill), Toast.LENGTH_SHORT).show();
                } else if (!Misc.checkEmailValidity(edEmailParent.getText().toString())) {
                    Toast.makeText(context, context.getString(R.string.email_not_valid), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog closes before the request starts, and the result comes through
                    // setSuccess or setError.
                    dialog.dismiss();
                    sendDataReg(listener, edEmailParent.getText().toString());
                }
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Dispatches on the scan status parsed in the constructor. Any value other than 1, 2 or 3,
     * including the default -1, ends in onCancel.
     */
    public void initScan(final OnSchoolScan listener) {
        switch (SCAN_STS) {
            case 1:
                openAttendanceDialog(listener);
                break;
            case 2:
                openRegistrationDialog(listener);
                break;
            case 3:
                setError(info, listener);
                break;
            default:
                listener.onCancel();
                break;
        }
    }

    public void openAttendanceDialog(final OnSchoolScan listener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.speedq_school_info_inflater, null);
        // Kept so setLayout can find the reason field and photo list in this dialog's view later.
        viewDialog = view;
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        final TextView tvOfficeName = (TextView) view.findViewById(R.id.tv_officename);
        if (!officeName.equals("")) {
            tvOfficeName.setVisibility(View.VISIBLE);
            tvOfficeName.setText(officeName);
        } else {
            tvOfficeName.setVisibility(View.GONE);
        }


        TextView tvCounterName = (TextView) view.findViewById(R.id.tv_countername);
        if (!counterName.equals("")) {
            tvCounterName.setVisibility(View.VISIBLE);
            tvCounterName.setText(counterName);
        } else {
            tvCounterName.setVisibility(View.GONE);
        }

        LinearLayout layStatus = (LinearLayout) view.findViewById(R.id.lay_status);
        ivStatus = (ImageView) view.findViewById(R.id.iv_status);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        layReason = (LinearLayout) view.findViewById(R.id.lay_reason);

        layStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-choice menu with the current choice preselected. Picking one
                // updates slcOpt and relays out the dialog.
                SimpleMenu.singleChoice(context, tvStatus, listOption, slcOpt, new SimpleMenu.ChooserBuilderListener() {
                    @Override
                    public void onOK(int which) {
                        slcOpt = which;
                        setLayout(slcOpt);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        final Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only permission (2) and ill (3) need extra input. In and out submit at once.
                if (slcOpt > 1) {
                    if (edReason.getText().toString().trim().equals("")) {
                        Toast.makeText(context, context.getString(R.string.please_fill_reason), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Stored untrimmed, although the empty check above trims.
                        descPermit = edReason.getText().toString();

                        // Blocks submit while a photo is still uploading, and while no uploaded
                        // photo name is present yet.
                        if (photoAdd.isLoadingData()) {
                            Toast.makeText(context, context.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (photoAdd.getListPhotoString().equals("")) {
                            Toast.makeText(context, context.getString(R.string.please_add_photos), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                sendData(listener);
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });

        // Must come after the views above are found, because setLayout writes to tvStatus,
        // ivStatus and layReason.
        slcOpt = smartStatus();
        setLayout(slcOpt);

        dialog.show();
    }

    /**
     * xpos must be 0 to 3 because it indexes listOption. It shows the reason area only for 2 and 3
     * and sets the icon and status word for the choice.
     */
    private void setLayout(int xpos) {
        layReason.setVisibility(xpos > 1 ? View.VISIBLE : View.GONE);
        if (xpos > 1) {
            // Looked up only when needed, so edReason stays null until a permission or ill option
            // has been laid out. The OK handler reads it only in that case.
            edReason = (EditText) viewDialog.findViewById(R.id.ed_reason);

            rv = (RecyclerView) viewDialog.findViewById(R.id.container);
            if (photoAdd == null) {
                // The photo manager is given the dialog's RecyclerView and the number 2, with
                // cropping turned on.
                photoAdd = new HorizPhotoManager(context, rv, 2);
                photoAdd.setCropImageSource(true);
            }
        }

        Drawable d = null;
        if (xpos == 0) {
            // Below Lollipop d stays null, and Glide is handed null for the icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = context.getDrawable(R.drawable.absen_in);
            }
            status = "in";
        } else if (xpos == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = context.getDrawable(R.drawable.absen_out);
            }
            status = "out";
        } else if (xpos == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = context.getDrawable(R.drawable.absen_izin);
            }
            status = "permission";
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = context.getDrawable(R.drawable.absen_sick);
            }
            // Index 3 is labelled from R.string.ill but stored as "sick".
            status = "sick";
        }
        tvStatus.setText(listOption[xpos]);
        Glide.with(context).load(d).centerInside().into(ivStatus);
    }

    /**
     * Posts the parent email, user id and counter id. Success shows greeting option 4. A false
     * success flag or an unparsable reply goes to setError, and a network failure cancels with a
     * retry toast.
     */
    public void sendDataReg(final OnSchoolScan listener, String emailParent) {
        final LoaderView lv = new LoaderView(context);
        String url = "https://api.attendance.example/Add_Member";
        try {
            JSONObject postObj = new JSONObject();

            postObj.put("email_ortu", emailParent);
            postObj.put("id_user", sp.getString(SharedPref.TAG_USERID));
            postObj.put("counter", idCounter);

            StringRequestMethod srm = new StringRequestMethod(context, url, "POST", postObj.toString());
            srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String response) {
                    lv.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        String ms = "";
                        // The language-specific text is read only when a message key exists.
                        // Otherwise ms stays empty.
                        if (object.has("message")) {
                            if (isLangIndo) {
                                ms = object.getString("message");
                            } else {
                                ms = object.getString("messageEng");
                            }
                        }
                        if (object.getBoolean("success")) {
                            String warn = context.getString(R.string.success_reg_class, sp.getString(SharedPref.TAG_USERNAME), counterName);
                            // An empty server message is replaced with the local registration
                            // text, so the greeting dialog always has a title.
                            if (ms.equals("")) {
                                ms = warn;
                            }
                            setSuccess(4, ms, listener);
                        } else {
                            setError(ms, listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setError(context.getString(R.string.something_wrong), listener);
                    }
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    lv.dismiss();
                    listener.onCancel();
                    Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            });
            srm.call();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * opt 0 to 3 match the attendance choices and 4 is registration. The chosen text becomes the
     * greeting, and message becomes the title.
     */
    public void setSuccess(int opt, String message, OnSchoolScan listener) {
        String warn = "";
        String title = "";
        String txt = "";
        switch (opt) {
            case 0:
                // Only the user name is bolded. The Indonesian line below replaces this text when
                // isLangIndo is set.
                txt = "Good " + ToWord.timeToWord(isLangIndo) + " <b>" + sp.getString(SharedPref.TAG_USERNAME) + "</b>. Thank You.";
                txt = isLangIndo ? "Selamat " + ToWord.timeToWord(isLangIndo) + " <b>" + sp.getString(SharedPref.TAG_USERNAME) + "</b>. Terima Kasih" : txt;
                warn = txt;
                break;
            case 1:
                txt = context.getString(R.string.thank_you_see_you, sp.getString(SharedPref.TAG_USERNAME));
                warn = txt;
                break;
            case 2:
                txt = context.getString(R.string.ok_good_luck, sp.getString(SharedPref.TAG_USERNAME));
                warn = txt;
                break;
            case 3:
                txt = context.getString(R.string.get_well_soon, sp.getString(SharedPref.TAG_USERNAME));
                warn = txt;
                break;
            case 4:
                txt = context.getString(R.string.success_reg_class, sp.getString(SharedPref.TAG_USERNAME), counterName);
                warn = txt;
                break;
        }
        title = message;

        // JSONObject.quote escapes both strings so the dialog gets valid JSON. An opt outside 0 to
        // 4 passes an empty string.
        String info = (opt >= 0 && opt <= 4) ? "{\"greeting\":" + JSONObject.quote(warn) + ", \"title\":" + JSONObject.quote(title) + "}" : "";
        final int idx = opt;
        final OnSchoolScan fin1 = listener;
        AbsentInfoDialog aid = new AbsentInfoDialog(context, info, new AbsentInfoDialog.OnClose() {
            @Override
            public void onClose() {
                // The caller learns the outcome only when the dialog closes, receiving the same
                // opt, e.g. 3 after an ill submit.
                fin1.onOk(idx);
            }
        });

        // Speech also needs the voicenotif preference set to 1.
        if (sp.getInt("voicenotif") == 1) {
            // The bold tags are stripped before speaking. The text is joined in without escaping,
            // so a double quote in it makes the parse throw, and the catch below then skips
            // speaking.
            String textToSpeak = "{\"tag\":\"04_standard\", \"callText\":\"" + txt.replaceAll("<b>", "").replaceAll("</b>", "") + "\"}";
            try {
                JSONObject object = new JSONObject(textToSpeak);
                if (cm != null) {
                    cm.addSpeak(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener's onError runs when the warning dialog is closed.
     */
    public void setError(String message, OnSchoolScan listener) {
        InvalidInfoDialog iid = new InvalidInfoDialog(context, context.getString(R.string.warning), message, new InvalidInfoDialog.OnClose() {
            @Override
            public void onClose() {
                listener.onError();
            }
        });
    }


    /**
     * Starts from the scanned JSON, so every scanned field is sent too, and adds the choice, user,
     * site, reason, location, photo names and today's date. An empty or invalid jsoData throws
     * here and reports onError.
     */
    public void sendData(final OnSchoolScan listener) {
        final LoaderView lv = new LoaderView(context);
        String url = "https://api.attendance.example/Absensi";
        try {
            JSONObject postObj = new JSONObject(jsoData);

            postObj.put("status_checkin", slcOpt);
            postObj.put("id_user", sp.getString(SharedPref.TAG_USERID));
            postObj.put("nama_site", officeName);
            postObj.put("id_site", idOffice);
            postObj.put("nama_user", sp.getString(SharedPref.TAG_USERNAME));
            // The reason and photo list are sent only for permission and ill. Other choices send
            // empty strings, and photoAdd is not touched.
            postObj.put("keterangan", slcOpt > 1 ? descPermit : "");
            postObj.put("lati", lat);
            postObj.put("longti", longt);
            postObj.put("imgadd", slcOpt > 1 ? photoAdd.getListPhotoString() : "");
            postObj.put("tanggal", StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, "yyyy-MM-dd", StaticTime.getCurrentDateTime()));

            StringRequestMethod srm = new StringRequestMethod(context, url, "POST", postObj.toString());
            srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String response) {
                    lv.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        String ms = "";
                        if (object.has("message")) {
                            if (isLangIndo) {
                                ms = object.getString("message");
                            } else {
                                ms = object.getString("messageEng");
                            }
                        }
                        if (object.getBoolean("success")) {
                            // Saving the status and date only on success lets smartStatus suggest
                            // out after a successful in later the same day.
                            sp.setInt(SharedPref.SCHOOL_LAST_STATUS, getIdName(), slcOpt);
                            sp.setString(SharedPref.SCHOOL_LAST_DATE, getIdName(), currDate);
                            setSuccess(slcOpt, ms, listener);
                        } else {
                            setError(ms, listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setError(context.getString(R.string.something_wrong), listener);
                    }
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    lv.dismiss();
                    listener.onCancel();
                    Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            });
            srm.call();
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Marks the photo as uploading so the OK button waits. On success it records the server file
     * name for that photo id. On a network failure the photo is removed.
     */
    private void uploadPhotos(byte[] input, final int id) {
        if (photoAdd != null) {
            photoAdd.setUploadSts(true, id);
        }
        StringRequestMethod srm = new StringRequestMethod(context, "https://queue.attendance.example/q/photoAntre.php", "POST", input);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // photoAdd is used here without a null check, but it must exist already since this
                // upload was started from its own bitmap callback.
                photoAdd.setUploadSts(false, id);
                try {
                    JSONObject data = new JSONObject(response);
                    // A true error flag shows the server's error_msg, and the photo keeps no
                    // server name.
                    if (!data.getBoolean("error")) {
                        if (photoAdd != null) {
                            photoAdd.setParam1(id, data.getString("nama"));
                        }
                    } else {
                        Toast.makeText(context, data.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if (photoAdd != null) {
                    photoAdd.setUploadSts(false, id);
                    photoAdd.deletePhotoWithoutList(id);
                }
                Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    /**
     * The bitmap listener is attached before the result is passed on, so each picked image is
     * turned into bytes and uploaded. Results are ignored while photoAdd is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoAdd != null) {
            photoAdd.setNextOnBitmapListener(new HorizPhotoManager.OnBitmapNextEvent() {
                @Override
                public void onBitmapNextEvent(Bitmap bitmap, Uri uri, int id) {
                    uploadPhotos(ImageSaver14a.getByteDataFromBitmap(bitmap), id);
                }
            });
            photoAdd.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Passed to the photo manager only after it exists.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (photoAdd != null) {
            photoAdd.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onOk gets the chosen status (0 to 3) or 4 for registration. onCancel covers cancel buttons,
     * network failures and unknown scan statuses. onError fires after a warning dialog closes or
     * when the request cannot be built.
     */
    public interface OnSchoolScan {
        void onCancel();

        void onError();

        void onOk(int stsIn);
    }
}
