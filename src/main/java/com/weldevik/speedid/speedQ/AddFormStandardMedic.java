/*
 * Runs a queue-booking form for a medical spot: it collects patient type, ID number, name, birth
 * date, address, payment method with its card fields, a note, and up to five photos, then posts
 * them as one JSON body. Each photo slot goes camera, then crop, then upload, and the server name
 * that comes back is kept in imgName while imgUploaded blocks submitting during an upload. The
 * tapped slot is held in imagePos between the crop launch and its result. deletedPhoto gathers
 * server names of replaced or deleted photos; they travel with the booking or, on back, go to a
 * cancel request with every uploaded name.
 */
package com.weldevik.speedid.speedQ;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.utils.dialog.DateSelect2TxView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFormStandardMedic extends AppCompatActivity {

    /**
     * Default title for the screen, used when the starting intent carries no "info" extra.
     */
    private static final String NOTE_HEADER = "Note";

    /**
     * All four come from intent extras in onCreate. addPhotoSts picks the photo mode: "1" needs a
     * photo, "0" hides the photo section, any other value makes photos optional.
     */
    private String userId, spotId, addPhotoSts, dateIn;
    /**
     * Forwarded unchanged into the booking as apply_priority and jumlah_priority.
     */
    private int reserveSts, reserveCount;

    private EditText patientTypeTx;
    /**
     * patientType is the 1-based code that is sent. patientTypeSelection is the 0-based dialog
     * index, and -1 means the dialog opens with nothing checked.
     */
    private int patientType;
    private int patientTypeSelection = -1;
    /**
     * Filled in initLayout with labels in the chosen language; the index order fixes the codes
     * sent, so New Patient is 1 and Registered Patient is 2.
     */
    private String[] listPatientType;

    //Birth data
    private EditText edBirthDate;
    /**
     * birthDateSend holds the picked date as yyyy-MM-dd for the server, while the field on screen
     * shows dd-MM-yyyy.
     */
    private String birthDate, birthDateSend;

    /**
     * Shown as the screen title in initLayout.
     */
    private String info = NOTE_HEADER;
    /**
     * Sent as static_form.
     */
    private int formID;

    private EditText edAdressTx, edAddInfoTx, edNameTx, edPatientNIK;
    private boolean isLangIndo;

    //PAYMENT METHOD
    private EditText edPaymentMethod;
    /**
     * Order is relied on elsewhere: index 1 is IKS and index 2 is BPJS in getIDKartu,
     * getNamaKartu, showSubPaymentMethod, and in the text checks of validateSubmit.
     */
    private final String[] listPaymentMethods = {"General (Umum)", "IKS (Asuransi Lain)", "BPJS"};
    /**
     * paymentMethod is the selection index plus one and is sent as tipe_bayar, so General is 1,
     * IKS is 2, BPJS is 3; the selection stays -1 until a choice is made.
     */
    private int paymentMethod, paymentMethodSelection = -1;
    /**
     * Card-detail sections, shown by showSubPaymentMethod and hidden again by clearSubPayMethod.
     */
    private LinearLayout addBPJSLayout, addIKSLayout;

    /**
     * edIKSNo and edIKSNama belong to the IKS section and edBPJSNo to the BPJS section; which ones
     * are read for the booking depends on paymentMethodSelection.
     */
    private EditText edBPJSNo, edIKSNo, edIKSNama; //Sub Payment method

    private HorizontalScrollView scroll;
    private ImageView ivImg1, ivImg2, ivImg3, ivImg4, ivImg5,
            ivDelete1, ivDelete2, ivDelete3, ivDelete4, ivDelete5;
    private ProgressBar pbImgLoading1, pbImgLoading2, pbImgLoading3,
            pbImgLoading4, pbImgLoading5;

    /**
     * Absolute path of the camera output file for each slot, written by createImageFile and read
     * back in onActivityResult to start cropping.
     */
    private String imageFilePath1, imageFilePath2, imageFilePath3, imageFilePath4, imageFilePath5;

    /**
     * Server file name per slot, index = slot number minus one; an empty string marks a slot with
     * no uploaded photo.
     */
    private final String[] imgName = {"", "", "", "", ""};
    /**
     * False only while that slot's upload is in flight; empty slots start true so they never block
     * submitting.
     */
    private final boolean[] imgUploaded = {true, true, true, true, true};
    /**
     * Server names of photos that were replaced or removed; they are sent as gambardel on submit
     * and as part of the cancel request on back.
     */
    private final List<String> deletedPhoto = new ArrayList<>();

    /**
     * paddingPhoto is the pixel padding of the add-photo placeholder. imagePos is the 1-based slot
     * of the last tap and is 0 before any tap.
     */
    private int paddingPhoto, imagePos = 0;

    /**
     * Created once on the first submit and reused for later attempts.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks Indonesian texts when the stored language code is "in"; every in-code label below
        // switches on this flag.
        isLangIndo = new LanguageManager(this).getLanguage().equals("in");
        setContentView(R.layout.speedq_medic_form_standard);

        addPhotoSts = getIntent().getStringExtra("addPhoto");
        reserveSts = getIntent().getIntExtra("reserveSts", 0);
        Log.e("reserveSts", "" + reserveSts);
        reserveCount = getIntent().getIntExtra("reserveCount", 0);
        Log.e("reserveSts", "" + reserveCount);
        spotId = getIntent().getStringExtra("spotId");
        userId = getIntent().getStringExtra("userId");
        dateIn = getIntent().getStringExtra("dateIn");
        formID = getIntent().getIntExtra("formId", 0);
        // Falls back to NOTE_HEADER when the extra is absent, so info is never null.
        info = getIntent().getStringExtra("info") != null
                ? getIntent().getStringExtra("info") : NOTE_HEADER;
        // Converts 25 dp to pixels, rounding to nearest: at density 2.0 this gives 50.5, cast to
        // 50; at density 1.5 it gives 38.0, so 38.
        paddingPhoto = (int) ((25 * getResources().getDisplayMetrics().density) + 0.5f);

        // Must run after the extras are read, because initLayout reads addPhotoSts and info.
        initLayout();
    }

    /**
     * Opens a single-choice dialog with the current pick checked, stores both the index and the
     * 1-based code, and writes the label into the field. Picking "Registered Patient" (index 1)
     * sets patientType to 2.
     */
    private void selectItemPatientType(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isLangIndo? "Pilih :" : "Choose :");
        builder.setSingleChoiceItems(listPatientType, patientTypeSelection,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        patientTypeSelection = i;
                        patientType = patientTypeSelection+1;
                        patientTypeTx.setText(listPatientType[i]); //Set text tipe
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Same pattern as the patient-type dialog, and it also opens the card section for the chosen
     * method. The click handler has already run clearSubPayMethod, so the section of any earlier
     * choice is already hidden.
     */
    private void selectPaymentMethod(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isLangIndo? "Pilih :" : "Choose :");
        builder.setSingleChoiceItems(listPaymentMethods, paymentMethodSelection,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        paymentMethodSelection = i;
                        paymentMethod = paymentMethodSelection+1;
                        edPaymentMethod.setText(listPaymentMethods[i]); //Set text method
                        // Passes the 0-based index, which is the value showSubPaymentMethod
                        // switches on.
                        showSubPaymentMethod(i);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Only makes a section visible: index 0 (General) shows none, 1 shows IKS, 2 shows BPJS.
     * Hiding is left to clearSubPayMethod.
     */
    private void showSubPaymentMethod(int Idx){
        switch (Idx){
            default:
                break;
            case 1:
                setupIKSLayout();
                break;
            case 2:
                setupBPJSLayout();
                break;
        }
    }

    private void setupBPJSLayout(){
        addBPJSLayout.setVisibility(View.VISIBLE);
    }

    private void setupIKSLayout(){
        addIKSLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The date dialog shows its result in edBirthDate using the dd-MM-yyyy pattern, and the
     * callback stores a separate server copy.
     */
    private void showCalenderBirth(){
        new DateSelect2TxView(this, edBirthDate, "dd-MM-yyyy",
                        -1, true, new DateSelect2TxView.OnDateSelected() {
            @Override
            public void onSet(Calendar selectedDate) {
                // 5 March 1990 gives "1990-03-05". Until a date is picked this field stays null.
                birthDateSend = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate.getTime());
            }
        });
    }

    /**
     * Same steps as onBackPressed, used by the toolbar back button: uploaded photos are queued for
     * cancel before the screen closes.
     */
    private void backPressed() {
        cancelAdd();
        finish();
    }

    /**
     * Cancels pending photos through cancelAdd before finishing, so leaving the form asks the
     * server to drop every photo uploaded here.
     */
    @Override
    public void onBackPressed() {
        cancelAdd();
        finish();
    }

    /**
     * Builds the booking body as JSON text by concatenation. User-typed fields go through
     * JSONObject.quote, which adds the surrounding quotes and escapes quotes and backslashes.
     * Numeric codes, dates and photo lists are placed inside literal quotes, so the server
     * receives them as strings, for example patientType 2 becomes "tipe_pasien":"2".
     */
    private String addPatientData(){
        String data = "{\"nik\":" + JSONObject.quote(edPatientNIK.getText().toString()) + ",";
        data += "\"nama\":" + JSONObject.quote(edNameTx.getText().toString()) + ",";
        data += "\"tipe_pasien\":\"" + patientType + "\",";
        data += "\"tgl_lahir\":\"" + birthDateSend + "\",";
        data += "\"alamat\":" + JSONObject.quote(edAdressTx.getText().toString()) + ",";
        data += "\"static_form\":\"" + formID + "\",";
        //Payment
        data += "\"tipe_bayar\":\"" + paymentMethod + "\",";
        // Card number and insurer name depend on the selected method index, so General sends two
        // empty strings.
        data += "\"no_kartu\":" + JSONObject.quote(getIDKartu(paymentMethodSelection)) + ",";
        data += "\"asuransi\":" + JSONObject.quote(getNamaKartu(paymentMethodSelection)) + ",";
        data += "\"apply_priority\":\"" + reserveSts + "\",";
        data += "\"jumlah_priority\":\"" + reserveCount + "\",";
        data += "\"dateIn\":\"" + dateIn + "\",";
        // Comma-joined server names of the current photos, built from imgName in slot order.
        data += "\"gambar\":\"" + getFoto() + "\",";
        data += "\"gambardel\":\"" + getDeleteFoto() + "\",";
        data += "\"keterangan\":" + JSONObject.quote(edAddInfoTx.getText().toString());
        data += "}";

        return data;
    }

    /**
     * Index 1 returns the IKS number and 2 the BPJS number. Any other index, including 0 for
     * General and -1 for none, returns an empty string.
     */
    private String getIDKartu(int Idx){
        switch (Idx){
            case 1: //IKS
                return edIKSNo.getText().toString();
            case 2: //BPJS
                return edBPJSNo.getText().toString();
        }
        return "";
    }

    /**
     * Only IKS has an insurer name; every other index returns an empty string.
     */
    private String getNamaKartu(int Idx){
        switch (Idx){
            case 1: //IKS
                return edIKSNama.getText().toString();
        }
        return "";
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, putting an error on that
     * field and moving focus to it. Only when every field passes does it look at the photo slots.
     */
    private void validateSubmit(){
        clearFocusAll();
        if (patientTypeTx.getText().toString().equals("")){
            patientTypeTx.setError(getString(R.string.please_choose));
            patientTypeTx.findFocus();
            patientTypeTx.requestFocus();
        }
        else if (edPatientNIK.getText().toString().equals("")){
            edPatientNIK.setError(getString(R.string.please_fill));
            edPatientNIK.findFocus();
            edPatientNIK.requestFocus();
        }
        else if ((edPatientNIK.getText().toString().length() > 17 ||
                edPatientNIK.getText().toString().length() < 7) &&
                edPatientNIK.getText().toString().length() != 0){
            // The empty case was caught just above, so this rejects IDs shorter than 7 or longer
            // than 17 characters: 16 characters pass, 6 fail.
            edPatientNIK.setError(getString(R.string.incorect_id));
            edPatientNIK.findFocus();
            edPatientNIK.requestFocus();
        }
        else if (edNameTx.getText().toString().equals("")){
            edNameTx.setError(getString(R.string.please_fill));
            edNameTx.findFocus();
            edNameTx.requestFocus();
        }
        else if (edBirthDate.getText().toString().equals("")){
            edBirthDate.setError(getString(R.string.please_fill));
            edBirthDate.findFocus();
            edBirthDate.requestFocus();
        }
        else if (edAdressTx.getText().toString().equals("")){
            edAdressTx.findFocus();
            edAdressTx.requestFocus();
            edAdressTx.setError(getString(R.string.please_fill));
        }
        else if (edPaymentMethod.getText().toString().equals("")){
            edPaymentMethod.findFocus();
            edPaymentMethod.requestFocus();
            edPaymentMethod.setError(getString(R.string.please_choose));
        }
        else if (edPaymentMethod.getText().toString().equals(listPaymentMethods[1])
                && edIKSNo.getText().toString().equals("")){
            // The IKS and BPJS checks compare the displayed method text with the list entries, so
            // they apply only while that method's label is in the field.
            edIKSNo.findFocus();
            edIKSNo.requestFocus();
            edIKSNo.setError(getString(R.string.please_fill));
        }
        else if (edPaymentMethod.getText().toString().equals(listPaymentMethods[1])
                && edIKSNama.getText().toString().equals("")){
            edIKSNama.findFocus();
            edIKSNama.requestFocus();
            edIKSNama.setError(getString(R.string.please_fill));
        }
        else if (edPaymentMethod.getText().toString().equals(listPaymentMethods[2])
                && edBPJSNo.getText().toString().equals("")){
            edBPJSNo.findFocus();
            edBPJSNo.requestFocus();
            edBPJSNo.setError(getString(R.string.please_fill));
        }
        else {
            // Any slot with an upload in flight stops the submit here with a toast, before the
            // photo-requirement check.
            boolean isImagePhoto = false;
            for (int i = 0; i < imgUploaded.length; i++)
                if (!imgUploaded[i]) {
                    Toast.makeText(this, isLangIndo ? "Mohon tunggu upload photo" : "Please wait for photo upload", Toast.LENGTH_LONG).show();
                    return;
                }

            // A slot counts as holding a photo only when it has a server name, so a failed or
            // reset upload does not count.
            for (int i = 0; i < imgName.length; i++) {
                if (!imgName[i].equals(""))
                    isImagePhoto = true;
            }
            // "1" makes a photo mandatory: at least one slot must hold a server name. A slot still
            // uploading has already stopped the submit above.
            if (addPhotoSts.equals("1")) {
                if (isImagePhoto)
                    submitFormIntent();
                else
                    Toast.makeText(this, isLangIndo ? "Mohon Isi photo" : "Fill photo", Toast.LENGTH_LONG).show();
            }
            else {
                submitFormIntent();
            }
        }
    }

    /**
     * Drops focus from the free-text fields before errors and focus are set on the field that
     * fails.
     */
    private void clearFocusAll(){
        edNameTx.clearFocus();
        edAdressTx.clearFocus();
        edAddInfoTx.clearFocus();
    }

    /* Submit here */
    private void submitFormIntent()
    {
        // The JSON text built by addPatientData is parsed again and extended in addAntreFromForm.
        addAntreFromForm(addPatientData());
    }

    /**
     * Shows a progress dialog, stamps the current local time, adds the spot, user and time to the
     * parsed body and posts it. The reply goes to responseAddAntre and a network error becomes a
     * toast, and both paths dismiss the dialog first.
     */
    private void addAntreFromForm(String dataPatient){
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        String titleProgress = isLangIndo ? "Booking antrian" : "Booking queue";
        String descProgress = isLangIndo ? "Harap tunggu" : "Please wait a moment";
        progressDialog.setTitle(titleProgress);
        progressDialog.setMessage(descProgress);
        progressDialog.show();

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Builds HH:mm with zero padding: 9:05 gives "09:05", and 14 hours 7 minutes gives
        // "14:07".
        String jam = "";
        if (hour < 10)
            jam = "0"+hour+":"+(minute<10?"0":"")+minute;
        else
            jam = hour+":"+(minute<10?"0":"")+minute;
        String url = "https://id.isn-speed.com:3000/add_antre";
        try {
            // Parsing the concatenated text turns it back into a JSONObject so the extra keys can
            // be added with put.
            JSONObject parameter = new JSONObject(dataPatient);
            parameter.put("spotId", spotId);
            parameter.put("userId", userId);
            parameter.put("jam", jam);

            StringRequestMethod strRequest = new StringRequestMethod(this, url,
                    "POST", parameter);
            strRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String data) {
                    progressDialog.dismiss();
                    responseAddAntre(data);
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            strRequest.call();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the booking reply. When the "error" flag is false it opens the ticket screen as a
     * fresh task. Otherwise it toasts the server message, and two exact messages get a dialog
     * each. A missing key or bad JSON only prints a stack trace.
     */
    private void responseAddAntre(String json){
        try {
            JSONObject obj = new JSONObject(json);
            if(!obj.getBoolean("error")){
                Intent i = new Intent(this, SpeedQTicketMain.class);
                // CLEAR_TASK with NEW_TASK removes this form and the screens under it, so back
                // from the ticket screen cannot return here. finish is called directly instead of
                // through cancelAdd, so the booked photos are not sent for cancel.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
            else {
                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                // Matched against the exact English server text; any other message gets only the
                // toast.
                if (obj.getString("message").equals("Your Name is Registered, Please Check or Change Your Name")) {
                    AlertDialog ad = new AlertDialog.Builder(this).create();
                    String aTitle = isLangIndo ? "Registrasi Gagal" : "Registration Fail";
                    String aMessage = isLangIndo ? "Mohon gunakan nama lain" : "Please register using other name";
                    ad.setTitle(aTitle);
                    ad.setMessage(aMessage);
                    ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String tEdit = isLangIndo ? "gunakan nama lain" : "use other name";
                            edNameTx.setError(tEdit);
                        }
                    });
                    // Skips showing the dialog when the activity is already finishing, because a
                    // dialog cannot be attached to a window that is going away.
                    if (!isFinishing()){
                        ad.show();
                    }
                }
                else if (obj.getString("message").equals("Queue in this Spot is Full")) {
                    AlertDialog ad = new AlertDialog.Builder(this).create();
                    String aTitle = isLangIndo ? "Registrasi Gagal" : "Registration Fail";
                    String aMessage = isLangIndo ? "Maaf, Antrian penuh" : "Queue in this Spot is Full";
                    ad.setTitle(aTitle);
                    ad.setMessage(aMessage);
                    // Not cancelable, so the only way out of this dialog is OK, which leaves for
                    // the ticket screen.
                    ad.setCancelable(false);
                    ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(AddFormStandardMedic.this, SpeedQTicketMain.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        }
                    });
                    if (!isFinishing()){
                        ad.show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, fills the localized patient-type labels, sets the estimation and title
     * texts, picks the photo-section mode, and attaches the listeners. Field order matters: the
     * card fields are bound here before any payment dialog can call clearSubPayMethod.
     */
    private void initLayout() {
        listPatientType = new String[]{ isLangIndo ? "Pasien Baru" : "New Patient",
                isLangIndo ? "Pasien Lama" : "Registered Patient" };

        addBPJSLayout = findViewById(R.id.add_BPJS);
        addIKSLayout = findViewById(R.id.add_IKS);
        edBPJSNo = findViewById(R.id.edIdBPJS);
        edIKSNo = findViewById(R.id.edIKSNo);
        edIKSNama = findViewById(R.id.edIKSNama);

        // The estimation extra is appended as text after the localized label.
        String eT = getString(R.string.estimation_time)+getIntent().getStringExtra("estimation");
        ((TextView) findViewById(R.id.tv_estimation)).setText(eT);
        ((TextView) findViewById(R.id.tv_title)).setText(info);

        TextView tvPhotoTitle = findViewById(R.id.add_photo_title);
        scroll = findViewById(R.id.container_photo);

        // "1" titles the section "Photo", "0" hides the title and the photo strip, and any other
        // value shows the optional-photo title.
        if (addPhotoSts.equals("1"))
            tvPhotoTitle.setText("Photo");
        else if (addPhotoSts.equals("0")){
            tvPhotoTitle.setVisibility(View.GONE);
            scroll.setVisibility(View.GONE);
        }
        else
            tvPhotoTitle.setText(getString(R.string.photo_optional));

        findViewById(R.id.mvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        findViewById(R.id.mvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateSubmit();
            }
        });

        // The ID and name fields are emptied when the screen is built. Each text watcher clears
        // that field's error on the next edit, so an error from validateSubmit disappears as soon
        // as the user types.
        edPatientNIK = findViewById(R.id.edPatientNIK);
        edPatientNIK.clearFocus();
        edPatientNIK.setText("");
        edPatientNIK.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edPatientNIK.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        edNameTx = findViewById(R.id.edPatientName);
        edNameTx.clearFocus();
        edNameTx.setText("");
        edNameTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edNameTx.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The type field works as a button: tapping clears its error and opens the choice dialog.
        patientTypeTx = findViewById(R.id.patientTypeTx);
        patientTypeTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientTypeTx.setError(null);
                selectItemPatientType();
            }
        });

        // Tapping opens the date dialog, which writes the visible date and sets birthDateSend.
        edBirthDate = findViewById(R.id.edBirthDate);
        edBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edBirthDate.setError(null);
                showCalenderBirth();
            }
        });

        // Every tap clears the method text, all card fields and both sections before the dialog
        // opens, so a new choice never keeps numbers typed for the previous one.
        edPaymentMethod = findViewById(R.id.edPaymentMethod);
        edPaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSubPayMethod();
                selectPaymentMethod();
            }
        });

        edAdressTx = findViewById(R.id.edAdressTx);
        edAdressTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edAdressTx.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edAddInfoTx = findViewById(R.id.edAddInfoTx);
        edAddInfoTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edAddInfoTx.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Photo views are bound last; the slot listeners rely on fields set in this method and in
        // onCreate.
        setCameraListener();
    }

    /**
     * Moves every uploaded name into deletedPhoto, joins the whole list with commas, clears all
     * photo state, then sends the list as the last path segment of a GET. With imgName
     * {"a","","b","",""} and deletedPhoto ["c"], the list becomes c,a,b.
     */
    private void cancelAdd(){
        StringBuilder urlGetParam = new StringBuilder();
        for (String s : imgName)
            if (!s.equals("")) {
                deletedPhoto.add(s);
            }

        // A comma is added only once the builder is non-empty, so there is no leading comma.
        for (int i = 0; i < deletedPhoto.size(); i++) {
            if (!urlGetParam.toString().equals("")) {
                urlGetParam.append(",").append(deletedPhoto.get(i));
            }
            else {
                urlGetParam.append(deletedPhoto.get(i));
            }
        }

        //Reset image data
        for (int i = 0; i < imgName.length; i++)
            imgName[i] = "";
        // State is cleared before the request is sent, so a second call with no new photos sends
        // nothing. The request result is only logged.
        deletedPhoto.clear();
        //End reset

        if (!urlGetParam.toString().equals("")) {
            // Nothing is sent when neither current nor deleted photos exist.
            String url = "https://id.isn-speed.com:3000/canceldel/" + urlGetParam;

            StringRequestMethod strRequest = new StringRequestMethod(this, url, "GET");
            strRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String data) {
                    Log.i("Delete image", "Success");
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    Log.i("Delete image", "Error: " + error.getMessage());
                }
            });
            strRequest.call();
        }
    }

    /**
     * Joins deletedPhoto with commas, for example ["p","q"] gives "p,q"; an empty list gives "".
     */
    private String getDeleteFoto() {
        StringBuilder foto = new StringBuilder();
        for (int i = 0; i < deletedPhoto.size(); i++) {
            if (i == 0) {
                foto = new StringBuilder(deletedPhoto.get(i));
            } else {
                foto.append(",").append(deletedPhoto.get(i));
            }
        }
        return foto.toString();
    }

    /**
     * Joins the non-empty slot names in slot order and skips gaps, so {"a","","b","",""} gives
     * "a,b".
     */
    private String getFoto() {
        StringBuilder foto = new StringBuilder();
        for (String s : imgName) { //{img1 ... imgN}
            if (!s.equals("")) {
                if (foto.toString().equals(""))
                    foto.append(s);
                else
                    foto.append(",").append(s);
            }
        }
        return foto.toString();
    }

    //Upload
    private void upload(final byte[] byteImage, final int num){
        // num is the 1-based slot. Marking it false here makes validateSubmit refuse to submit
        // until onResponseUpload or onErrorUpload sets it back to true.
        imgUploaded[num-1] = false;

        // Hides the delete icon and shows the spinner for the slot while its bytes are posted.
        switch (num){
            case 1:
                ivDelete1.setVisibility(View.INVISIBLE);
                pbImgLoading1.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivDelete2.setVisibility(View.INVISIBLE);
                pbImgLoading2.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivDelete3.setVisibility(View.INVISIBLE);
                pbImgLoading3.setVisibility(View.VISIBLE);
                break;
            case 4:
                ivDelete4.setVisibility(View.INVISIBLE);
                pbImgLoading4.setVisibility(View.VISIBLE);
                break;
            case 5:
                ivDelete5.setVisibility(View.INVISIBLE);
                pbImgLoading5.setVisibility(View.VISIBLE);
                break;
        }

        String url = "https://antri.isn-speed.com/q/photoAntre.php";
        // Posts the raw JPEG bytes; the reply is routed by slot number to onResponseUpload or
        // onErrorUpload.
        StringRequestMethod strRequest = new StringRequestMethod(this, url, "POST", byteImage);
        strRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String data) {
                onResponseUpload(data, num);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onErrorUpload(num);
            }
        });
        strRequest.call();
    }

    /**
     * Puts the slot back to the add-photo placeholder with isDeleted false, so no server name is
     * queued for deletion, hides its spinner and toasts a retry hint. resetImage also sets the
     * upload flag back to true, which unblocks submitting.
     */
    private void onErrorUpload(int num){
        switch (num) {
            case 1:
                resetImage(ivImg1, 1, false, imgName[0]);
                pbImgLoading1.setVisibility(View.GONE);
                break;
            case 2:
                resetImage(ivImg2, 2, false, imgName[1]);
                pbImgLoading2.setVisibility(View.GONE);
                break;
            case 3:
                resetImage(ivImg3, 3, false, imgName[2]);
                pbImgLoading3.setVisibility(View.GONE);
                break;
            case 4:
                resetImage(ivImg4, 4, false, imgName[3]);
                pbImgLoading4.setVisibility(View.GONE);
                break;
            case 5:
                resetImage(ivImg5, 5, false, imgName[4]);
                pbImgLoading5.setVisibility(View.GONE);
                break;
        }
        Toast.makeText(this, isLangIndo ? "Kesalahan upload, mohon ulangi!" : "Error upload image, please retry!", Toast.LENGTH_SHORT).show();
    }

    /**
     * On a reply whose "error" is false, stores the returned "nama" for the slot, shows its delete
     * icon, restores full opacity and hides the spinner. A server error toasts "error_msg" and
     * resets the slot, and unparsable JSON resets it too.
     */
    private void onResponseUpload(String json, int num){
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.getBoolean("error")){
                imgUploaded[num-1] = true;
                switch (num){
                    case 1:
                        ivDelete1.setVisibility(View.VISIBLE);
                        imgName[0] = obj.getString("nama");
                        ivImg1.setAlpha(1);
                        pbImgLoading1.setVisibility(View.GONE);
                        break;
                    case 2:
                        ivDelete2.setVisibility(View.VISIBLE);
                        imgName[1] = obj.getString("nama");
                        ivImg2.setAlpha(1);
                        pbImgLoading2.setVisibility(View.GONE);
                        break;
                    case 3:
                        ivDelete3.setVisibility(View.VISIBLE);
                        imgName[2] = obj.getString("nama");
                        ivImg3.setAlpha(1);
                        pbImgLoading3.setVisibility(View.GONE);
                        break;
                    case 4:
                        ivDelete4.setVisibility(View.VISIBLE);
                        imgName[3] = obj.getString("nama");
                        ivImg4.setAlpha(1);
                        pbImgLoading4.setVisibility(View.GONE);
                        break;
                    case 5:
                        ivDelete5.setVisibility(View.VISIBLE);
                        imgName[4] = obj.getString("nama");
                        ivImg5.setAlpha(1);
                        pbImgLoading5.setVisibility(View.GONE);
                        break;
                }
            }
            else {
                Toast.makeText(getApplicationContext(), obj.getString("error_msg"), Toast.LENGTH_SHORT).show();
                onErrorUpload(num);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onErrorUpload(num);
        }
    }

    /**
     * Opens the crop screen with guidelines, a rectangle shape and multi-touch; its result arrives
     * in onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(Uri picUri) {
        CropImage.activity(picUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setMultiTouchEnabled(true)
                        .start(this);
    }

    /**
     * Checks only the camera permission.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shrinks the image so its longer side is at most 1280 px, keeping the aspect ratio, then
     * encodes JPEG at quality 70. 4000x3000 becomes 1280x960, 3000x4000 becomes 960x1280, and a
     * square 2000x2000 takes the else branch and becomes 1280x1280.
     */
    private byte[] getFileDataFromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 1280 || height > 1280) {
            float ratio = (float) width / height;
            int newWidth = 1280;
            int newHeight = 1280;
            if (ratio > 1) {
                newHeight = (int) (1280 / ratio);
            } else {
                newWidth = (int) (1280 * ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Changes margins only when the view's layout params support margins, then requests a layout
     * so the change takes effect.
     */
    private static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Drops the placeholder padding, scales the preview to the view's current height keeping the
     * aspect ratio, scrolls the strip toward the slot and dims it to 0.4 until the upload
     * succeeds.
     */
    private void setBitmap(Bitmap bitmap, ImageView ivImg, int num) {
        ivImg.setPadding(0, 0, 0, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newHeight = ivImg.getHeight();
        // A 1280x960 bitmap in a view 300 px high gives 1280/960*300 = 400 px wide.
        double newWidth = Math.round((double)width / height * newHeight);

        ivImg.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int) newWidth, newHeight, true));

        // Only the first slot has its margins zeroed, and it scrolls 150 px short of its right
        // edge; other slots scroll to their right edge.
        if (num == 1) {
            setMargins(ivImg1, 0, 0, 0, 0);
            scroll.scrollTo(ivImg.getRight()-150, 0);
        } //Change margin & padding imageview
        else {
            scroll.scrollTo(ivImg.getRight(), 0);
        }
        ivImg.setAlpha((float) 0.4);
    }

    /**
     * Handles the two steps of a photo. A crop result shows, records and uploads the image for
     * slot imagePos. A plain RESULT_OK from the camera, with request code 101 to 105, sends that
     * slot's saved file to cropping.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = result.getUri();
            try {
                // Loads the cropped image at full size; both the preview and the upload bytes are
                // made from this bitmap.
                Bitmap selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                switch (imagePos){
                    case 1:
                        setBitmap(selectedImage, ivImg1, imagePos);
                        // Each filled slot reveals the next one, so slots fill in order up to the
                        // fifth.
                        ivImg2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        setBitmap(selectedImage, ivImg2, imagePos);
                        ivImg3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        setBitmap(selectedImage, ivImg3, imagePos);
                        ivImg4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        setBitmap(selectedImage, ivImg4, imagePos);
                        ivImg5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        setBitmap(selectedImage, ivImg5, imagePos);
                        break;
                }
                // When a slot already held an uploaded photo, its name moves to deletedPhoto so
                // the server can drop it on submit or cancel, and the empty name keeps it out of
                // getFoto.
                if (!imgName[imagePos-1].equals("")) {
                    deletedPhoto.add(imgName[imagePos-1]);
                    imgName[imagePos-1] = "";
                }
                //Upload image crop
                upload(getFileDataFromBitmap(selectedImage), imagePos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (resultCode == Activity.RESULT_OK) {
            // Camera results come back under codes 101 to 105, one per slot, matching the codes
            // passed to showCameraAct.
            Log.e("Capture OK!", "next!");
            File f;
            Uri imageUri;
            switch (requestCode) {
                case 101:
                    Log.e("try crop!", "next!");
                    //Crop image
                    f = new File(imageFilePath1);
                    // The camera wrote full size into this file through the FileProvider URI, so
                    // the cropper reads it from the stored path.
                    imageUri = Uri.fromFile(f);
                    performCrop(imageUri);
                    break;
                case 102:
                    //Crop image
                    f = new File(imageFilePath2);
                    imageUri = Uri.fromFile(f);
                    performCrop(imageUri);
                    break;
                case 103:
                    //Crop image
                    f = new File(imageFilePath3);
                    imageUri = Uri.fromFile(f);
                    performCrop(imageUri);
                    break;
                case 104:
                    //Crop image
                    f = new File(imageFilePath4);
                    imageUri = Uri.fromFile(f);
                    performCrop(imageUri);
                    break;
                case 105:
                    //Crop image
                    f = new File(imageFilePath5);
                    imageUri = Uri.fromFile(f);
                    performCrop(imageUri);
                    break;
            }
        }
    }
    /**
     * With the camera permission it creates the slot's output file and starts the camera writing
     * to it through a FileProvider URI. Without the permission it only requests it with code 1001
     * and the camera is not started on this call.
     */
    private void showCameraAct(final Integer CAMERA_PICK_REQUEST, int num){
        if (checkIfAlreadyhavePermission()) {
            // When no app can handle the capture intent, nothing happens and no file is created.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //Handling camera
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {

                // A file-creation failure shows a toast and leaves photoFile null, so the camera
                // is not started.
                File photoFile = null;
                try {
                    photoFile = createImageFile(num);
                } catch (IOException ex) {
                    Toast.makeText(this, isLangIndo ? "Kesalahan kamera" : "Camera Error", Toast.LENGTH_LONG).show();
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority must match the provider declared for this app, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.weldevik.speedid.fileprovider",
                            photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(cameraIntent, CAMERA_PICK_REQUEST);
                }
            }
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
        }
    }

    /**
     * Creates an empty .jpg in the app's external pictures folder; createTempFile appends digits
     * after the timestamped prefix so names stay unique. The absolute path is stored for the slot
     * number given, and numbers outside 1 to 5 store nothing.
     */
    private File createImageFile(int number) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "SpeedID_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // These paths are what onActivityResult opens for cropping, so each slot keeps its own
        // file.
        if (number == 1) {
            imageFilePath1 = image.getAbsolutePath();
            Log.e("inidia 1", imageFilePath1);
        }
        else if (number == 2){
            imageFilePath2 = image.getAbsolutePath();
            Log.e("inidia 2", imageFilePath2);
        }
        else if (number == 3)
            imageFilePath3 = image.getAbsolutePath();
        else if (number == 4)
            imageFilePath4 = image.getAbsolutePath();
        else if (number == 5)
            imageFilePath5 = image.getAbsolutePath();
        return image;
    }

    /**
     * Binds the five slot images, delete icons and spinners, then wires the taps. Each slot tap
     * stores imagePos before starting the camera, because the crop result carries no slot and is
     * routed by imagePos.
     */
    private void setCameraListener() {
        //Init ImageView
        ivImg1 = findViewById(R.id.img1);
        ivImg2 = findViewById(R.id.img2);
        ivImg3 = findViewById(R.id.img3);
        ivImg4 = findViewById(R.id.img4);
        ivImg5 = findViewById(R.id.img5);

        //Init DeleteView
        ivDelete1 = findViewById(R.id.delete1);
        ivDelete2 = findViewById(R.id.delete2);
        ivDelete3 = findViewById(R.id.delete3);
        ivDelete4 = findViewById(R.id.delete4);
        ivDelete5 = findViewById(R.id.delete5);

        //Init Image loader
        pbImgLoading1 = findViewById(R.id.pb_loading1);
        pbImgLoading2 = findViewById(R.id.pb_loading2);
        pbImgLoading3 = findViewById(R.id.pb_loading3);
        pbImgLoading4 = findViewById(R.id.pb_loading4);
        pbImgLoading5 = findViewById(R.id.pb_loading5);

        // Request codes 101 to 105 pair with slots 1 to 5; onActivityResult uses them to pick the
        // file to crop.
        ivImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 1;
                showCameraAct(101, 1);
            }
        });
        ivImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 2;
                showCameraAct(102, 2);
            }
        });
        ivImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 3;
                showCameraAct(103, 3);
            }
        });
        ivImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 4;
                showCameraAct(104, 4);
            }
        });
        ivImg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 5;
                showCameraAct(105, 5);
            }
        });

        //Delete photo listener
        ivDelete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot's name is read at click time, so the server name current then is the
                // one queued for deletion.
                resetImage(ivImg1, 1, true, imgName[0]);
            }
        });
        ivDelete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg2, 2, true, imgName[1]);
            }
        });
        ivDelete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg3, 3, true, imgName[2]);
            }
        });
        ivDelete4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg4, 4, true, imgName[3]);
            }
        });
        ivDelete5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg5, 5, true, imgName[4]);
            }
        });
    }

    /**
     * Returns a slot to the empty placeholder: the flag is true so submit is not blocked, the name
     * is cleared, opacity and padding are restored and the delete icon is hidden. With isDeleted
     * true and a non-empty name, that server name joins deletedPhoto.
     */
    private void resetImage(ImageView ivImage, int num, boolean isDeleted, String imgNameDel){
        imgUploaded[num-1] = true;
        imgName[num-1] = "";
        ivImage.setAlpha(1);
        ivImage.setPadding(paddingPhoto, paddingPhoto, paddingPhoto, paddingPhoto);
        ivImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_photo));
        // num selects the matching delete icon by index, so num must be 1 to 5.
        new ImageView[]{ivDelete1, ivDelete2, ivDelete3, ivDelete4, ivDelete5}[num-1].setVisibility(View.INVISIBLE);
        if (isDeleted && !imgNameDel.equals(""))
            deletedPhoto.add(imgNameDel);
    }
    //End Upload here

    private void clearSubPayMethod(){
        // Resets the method text and all card fields and hides both sections.
        // paymentMethodSelection and paymentMethod keep their old values, so the emptied text is
        // what validateSubmit checks to force a new choice.
        edPaymentMethod.setText("");
        edPaymentMethod.setError(null);
        edIKSNo.setText("");
        edIKSNo.setError(null);
        edIKSNama.setText("");
        edIKSNama.setError(null);
        edBPJSNo.setText("");
        edBPJSNo.setError(null);
        addBPJSLayout.setVisibility(View.GONE);
        addIKSLayout.setVisibility(View.GONE);
    }
}
