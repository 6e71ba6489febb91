/*
 * Verifies a phone number by SMS code through Firebase phone auth, then hands control to
 * DataLogin, whose callback opens HomeLander in a fresh task. In onCreate the OPT_CHECK string in
 * shared preferences picks the path: "1" or "2" ask Firebase to send an SMS, "0" skips
 * verification after a two second delay, and "3" posts the stored number straight to the server.
 * Firebase callbacks feed updateUI, which on sign-in success either posts the number to the server
 * (for "2" and "3") or saves it locally, and then calls checkLoginData. A three minute countdown
 * hides the resend button, and the avlBack and justExit flags decide what the back button does.
 */
package com.weldevik.speedid.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles the back image, the verify
 * button and the resend button by view id.
 */
public class OTPReq0 extends AppCompatActivity implements View.OnClickListener {

    TextView txtPhone, txtCountDown, btnResend;
    Button btnVerify;
    ImageView mvBack;
    EditText edtCode;
    /**
     * Phone number taken from the "PHONE_NUMBER" intent extra; it is shown on screen, sent to
     * Firebase on start and on resend, and saved under "_telepon" after a plain sign-in.
     */
    String notelp;
    /**
     * Set only in onCodeSent and paired with the typed code to build a credential; until then it
     * is null, which is why the verify button checks codeSent first.
     */
    private String mVerificationId;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Token from onCodeSent that is passed on resend to force a new SMS; if resend runs before any
     * code was sent it is still null.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    /**
     * State codes are only compared inside updateUI to pick a branch; FAILED1 is used for an
     * exceeded SMS quota and FAILED2 for a rejected phone number.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED1 = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;
    private static final int STATE_VERIFY_FAILED2 = 7;
    /**
     * Milliseconds, so with the 1000 ms tick in countDown the resend button stays hidden for 180
     * ticks.
     */
    private static final int COUNTDOWN_TIMER = 180000; // 3 menit
    /**
     * Becomes true only in the STATE_CODE_SENT branch and gates manual verification in onClick.
     */
    boolean codeSent = false;

    /**
     * False while a Firebase request is in flight; set true by every verification callback and
     * when the countdown ends, and read by onBackPressed.
     */
    private boolean avlBack = false;
    /**
     * Set once the user acknowledges the wait warning, after which the next back press offers to
     * close the app.
     */
    private boolean justExit = false;
    /**
     * Holds the current timer; countDown replaces it each time, and closeAndRestart and onDestroy
     * cancel it.
     */
    CountDownTimer tc = null;

    LanguageManager langMan;
    /**
     * True when the saved language is "in"; it picks the Indonesian or English text for the
     * hard-coded messages.
     */
    private boolean isLangIndo;
    /**
     * A new dialog is built each time verification starts or resend runs, and the callbacks
     * dismiss whichever one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * sharedPref holds user data and OPT_CHECK; spApps is a separate store read only for
     * PHONE_TMP.
     */
    SharedPref sharedPref, spApps;
    DataLogin dataLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        langMan = new LanguageManager(this);
        isLangIndo = langMan.getLanguage().equals("in");
        setContentView(R.layout.activity_verify_number);
        // Views are looked up here, before any listener is attached to them below.
        initLayout();

        dataLogin = new DataLogin(this);
        // Runs when DataLogin finishes checking the login; the NEW_TASK and CLEAR_TASK flags leave
        // HomeLander as the only activity, so back cannot return to this screen.
        dataLogin.setCallBack(new DataLogin.CallbackLogin() {
            @Override
            public void callback() {
                Intent intent = new Intent(OTPReq0.this, HomeLander.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        sharedPref = new SharedPref(this);
        spApps     = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        mvBack.setOnClickListener(this);

        notelp = getIntent().getStringExtra("PHONE_NUMBER");
        txtPhone.setText(notelp);
        btnVerify.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        // init firebase
        FirebaseApp.initializeApp(this);
        mAuth = FirebaseAuth.getInstance();

        // The countdown starts on every path, including those that never send an SMS.
        countDown();
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                avlBack = true;
                // Passing the credential lets updateUI put an auto-retrieved code into the input
                // field before sign-in starts.
                updateUI(STATE_VERIFY_SUCCESS, credential);
                if (progressDialog.isShowing()) progressDialog.dismiss();
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                avlBack = true;
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // A rejected number overwrites the displayed phone and ends in a closing popup; an
                // exceeded quota shows the system-busy popup; any other error only shows a toast,
                // so the user can still resend after the countdown.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    txtPhone.setText("Phone number not valid");
                    updateUI(STATE_VERIFY_FAILED2);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    updateUI(STATE_VERIFY_FAILED1);
                } else {
                    Toast.makeText(OTPReq0.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number
                avlBack = true;
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Both values are kept for the manual verify path and for a later resend.
                mVerificationId = verificationId;
                mResendToken = token;
                updateUI(STATE_CODE_SENT);

            }
        };

        // Any value not listed below matches no case, so only the countdown runs and the screen
        // waits for the user.
        String optCheck = sharedPref.getString(SharedPref.OPT_CHECK);
        switch (optCheck) {
            // "1" and "2" both request an SMS; they differ only later, in the sign-in success
            // branch of updateUI.
            case "1":
            case "2":
                Log.e("VERIFICATION PHONE!","true");
                startPhoneNumberVerification(notelp);
                break;
            case "0":
                // "0" needs no Firebase call: a dialog is shown for 2000 ms, then the number is
                // saved and the login check runs.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Verifying Phone number...");
                progressDialog.show();

                new DelayHandler(2000, new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        progressDialog.dismiss();
                        sharedPref.setString("_telepon", notelp);
                        finishIntent();
                    }
                });
                break;
            case "3":
                // "3" skips the SMS entirely and moves on only if the server accepts the number
                // update.
                updateOTPcheckStatus(new OnUpdateNumber() {
                    @Override
                    public void nextEvent() {
                        finishIntent();
                    }
                });

                break;
        }

    }

    /**
     * All successful paths end here, and DataLogin's callback set in onCreate then opens
     * HomeLander.
     */
    private void finishIntent() {
        dataLogin.checkLoginData();
    }

    /**
     * Each call builds and starts a new timer; onTick keeps the resend button hidden and onFinish
     * shows it again.
     */
    private void countDown() {

        tc = new CountDownTimer(COUNTDOWN_TIMER, 1000) {

            @Override
            public void onTick(long l) {
                btnResend.setVisibility(View.GONE);
                // Builds minutes and seconds from the remaining time: for l = 125000, toMinutes
                // gives 2 minus 0 for whole hours, and toSeconds gives 125 minus 120, so the label
                // reads "02:05".
                @SuppressLint("DefaultLocale") String time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(l) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                        TimeUnit.MILLISECONDS.toSeconds(l) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));
                txtCountDown.setText(time);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, back navigation is allowed even if no Firebase callback
                // has arrived yet.
                avlBack = true;
                String toReset = isLangIndo ? "kirim ulang?" : "Now you can ";
                txtCountDown.setText(toReset);
                btnResend.setVisibility(View.VISIBLE);
            }
        };
        tc.start();
    }

    // [START start_phone_auth]
    private void startPhoneNumberVerification(String phoneNumber) {
        // Back is blocked until one of the callbacks in mCallbacks fires.
        avlBack = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Verifying Phone number...");
        progressDialog.show();

        // The 120 second timeout limits how long Firebase waits for SMS auto-retrieval;
        // setActivity ties the callbacks to this activity.
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                    .setPhoneNumber(phoneNumber)        // Phone number to verify
                    .setTimeout(120L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(this)                        // Activity (for callback binding)
                    .setCallbacks(mCallbacks)           // OnVerificationStateChangedCallbacks
                    .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }
    // [END start_phone_auth]

    // [START sign_in_with_phone]
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Reuses the existing progressDialog instead of building a new one, so a dialog must
        // already have been created on this path.
        progressDialog.setTitle(R.string.sync_data);
        progressDialog.show();
        // Adding the listener with the activity means it is removed when the activity stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the flow continues in STATE_SIGNIN_SUCCESS. A wrong code only
                        // marks the input field so the user can retry, and any other failure opens
                        // the account-error popup.
                        if (task.isSuccessful()) {
                            if(progressDialog.isShowing()) progressDialog.dismiss();
                            // Sign in success, update UI with the signed-in user's information
                            updateUI(STATE_SIGNIN_SUCCESS);

                        } else {
                            if(progressDialog.isShowing()) progressDialog.dismiss();
                            // Sign in failed, display a message and update the UI
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                String wrongCode = isLangIndo ? "Kesalahan kode.": "Invalid code.";
                                edtCode.setError(wrongCode);
                            } else {
                                // Update UI
                                updateUI(STATE_SIGNIN_FAILED);
                            }
                        }
                        progressDialog.dismiss();
                    }
                });
    }
    // [END sign_in_with_phone]


    // for manually input OTP
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // [START verify_with_code]
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);

        // [END verify_with_code]
        signInWithPhoneAuthCredential(credential);
    }

    // [START resend_verification]
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {

        // Same request as startPhoneNumberVerification, but with the resend token and a 180 second
        // timeout that matches the countdown.
        avlBack = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Verifying Phone number...");
        progressDialog.show();

        PhoneAuthOptions options =
             PhoneAuthOptions.newBuilder(mAuth)
                    .setPhoneNumber(phoneNumber)       // Phone number to verify
                    .setTimeout(180L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(this)                 // Activity (for callback binding)
                    .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                    .setForceResendingToken(token)     // ForceResendingToken from callbacks
                    .build();
        PhoneAuthProvider.verifyPhoneNumber(options);

    }
    /**
     * Runs three independent checks, each in its own try block, so an exception in one is logged
     * and the next check still runs; it returns true at the first match.
     */
    static boolean isAndroidEmulator(Context context) {
        try {
            // The Build fields are joined and lowercased, so each marker below matches as a
            // case-insensitive substring anywhere in the combined text.
            String buildDetails = (Build.FINGERPRINT + Build.DEVICE + Build.MODEL
                    + Build.BRAND + Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE).toLowerCase();
            Log.e("using emulator","true "+buildDetails);
            if (buildDetails.contains("generic")
                    || buildDetails.contains("unknown")
                    || buildDetails.contains("emulator")
                    || buildDetails.contains("sdk")
                    || buildDetails.contains("genymotion")
                    || buildDetails.contains("x86")
                    || buildDetails.contains("goldfish")
                    || buildDetails.contains("test-keys"))

                return true;
        }catch (Throwable e){Log.e("er",e.getMessage());}

        try {
            // The second check compares the network operator name exactly with "android".
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = tm.getNetworkOperatorName().toLowerCase();
            if (carrierName.equals("android"))
                return true;
        }catch (Throwable e){Log.e("er",e.getMessage());}
        try {
            // The last check looks for the file at this fixed path; if no check matches, the
            // result is false.
            File goldfish = new File("/init.goldfish.rc");
            if (goldfish.exists())
                return true;
        }catch (Throwable e){Log.e("er",e.getMessage());}

        return false;
    }

    /**
     * Used by the callbacks that have no credential to pass along.
     */
    private void updateUI(int state) {
        updateUI(state, null);
    }

    /**
     * Each state maps to one UI reaction. Every error popup has a single button whose onOk
     * finishes the activity and ends the process with System.exit.
     */
    private void updateUI(int state, PhoneAuthCredential cred) {
        switch (state) {
            case STATE_INITIALIZED:
                Toast.makeText(OTPReq0.this, R.string.loading, Toast.LENGTH_SHORT).show();
                break;
            case STATE_CODE_SENT:
                // Code sent state, allow verifying the entered code
                codeSent = true;
                // Verification by typed code becomes possible only from this point.
                btnVerify.setClickable(true);
                Toast.makeText(OTPReq0.this, getString(R.string.code_sent,notelp), Toast.LENGTH_LONG).show();
                break;
            case STATE_VERIFY_FAILED1:
                // Verification has failed, tell the user and close the app
                if(progressDialog.isShowing()) progressDialog.dismiss();
                CommonPopup.customConfirmPopup(OTPReq0.this, null, getString(R.string.system_busy), -1, getString(R.string.close), null, null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });

                break;
            case STATE_VERIFY_FAILED2:
                // Verification has failed, tell the user and close the app
                if(progressDialog.isShowing()) progressDialog.dismiss();
                CommonPopup.customConfirmPopup(OTPReq0.this, null, getString(R.string.phone_number_not_valid),
                        -1, getString(R.string.close), null, null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
                break;
            case STATE_VERIFY_SUCCESS:
                // Verification has succeeded, proceed to firebase sign in
                Toast.makeText(OTPReq0.this, R.string.verify_success, Toast.LENGTH_SHORT).show();

                // Set the verification text based on the credential
                if (cred != null) {
                    // Instant verification can produce a credential with no SMS code, and in that
                    // case the input field is cleared instead of filled.
                    if (cred.getSmsCode() != null) {
                        edtCode.setText(cred.getSmsCode());
                    } else {
                        edtCode.setText(null);
                    }
                }
                break;
            case STATE_SIGNIN_FAILED:
                CommonPopup.customConfirmPopup(OTPReq0.this, getString(R.string.warning), getString(R.string.account_error),
                        -1, getString(R.string.close), null, null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        // Unlike the other error popups, this one also deletes the stored
                        // preferences before exiting.
                        sharedPref.deleteSharedPref();
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });


                break;
            case STATE_SIGNIN_SUCCESS:
                // For "2" and "3" the number must also be recorded on the server; the break inside
                // the if skips the local save, because updateOTPcheckStatus saves PHONE_TMP itself
                // when it succeeds.
                if(sharedPref.getString(SharedPref.OPT_CHECK).equals("2") || sharedPref.getString(SharedPref.OPT_CHECK).equals("3")){
                    updateOTPcheckStatus(new OnUpdateNumber() {
                        @Override
                        public void nextEvent() {
                            finishIntent();
                        }
                    });
                    break;
                }
                sharedPref.setString("_telepon", notelp);
                // Setting OPT_CHECK to "0" marks the number as verified, so the next visit takes
                // the delay-only path in onCreate.
                sharedPref.setString(SharedPref.OPT_CHECK, "0");
                finishIntent();
                break;
            default:
                // Reached by any state code that has no case above.
                CommonPopup.customConfirmPopup(OTPReq0.this, getString(R.string.warning), getString(R.string.something_wrong),
                        -1, getString(R.string.close), null, null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
                break;
        }
    }

    /**
     * Posts the user id and the PHONE_TMP number from spApps, not the notelp extra, and calls
     * listener only when the server reports success.
     */
    private void updateOTPcheckStatus(OnUpdateNumber listener){
        LoaderView loader = new LoaderView(OTPReq0.this);
        String url  = Server.UPDATE_OTP;
        String idUser = sharedPref.getString(SharedPref.TAG_USERID);

        // get phone number from shared apps
        final String phoneTmp = spApps.getString(SharedPref.PHONE_TMP);

        // The JSON is built by string concatenation; for example, idUser "A" and phoneTmp "B" give
        // {"id_user":"A", "nomor":"B"}.
        String jsonText = "{\"id_user\":\""+idUser+"\", \"nomor\":\""+phoneTmp+"\"}";
        StringRequestMethod reqUpdate = new StringRequestMethod(OTPReq0.this, url, "POST", jsonText);
        reqUpdate.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    // getBoolean throws JSONException when "success" is missing or is not a
                    // boolean, so a malformed reply also ends in closeAndRestart.
                    JSONObject jsonRes = new JSONObject(response);
                    boolean isSuccess = jsonRes.getBoolean("success");
                    if (isSuccess) {
                        // On success, the server-accepted number becomes "_telepon" and OPT_CHECK
                        // is reset to "0" before continuing.
                        sharedPref.setString("_telepon", phoneTmp);
                        sharedPref.setString(SharedPref.OPT_CHECK, "0");
                        listener.nextEvent();
                    } else {
                        Toast.makeText(OTPReq0.this, jsonRes.getString("message"), Toast.LENGTH_SHORT).show();
                        closeAndRestart();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    closeAndRestart();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loader.dismiss();
                // A network failure is not retried; it ends in the same closing popup.
                Toast.makeText(OTPReq0.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                closeAndRestart();
            }
        });
        reqUpdate.call();
    }

    /**
     * Single-method callback that runs after the server accepts the number update.
     */
    private interface OnUpdateNumber {
        void nextEvent();
    }

    private void closeAndRestart() {
        // Cancelling the timer stops it from updating the views while the popup is shown.
        if (tc != null) {
            tc.cancel();
        }
        // The popup's only button finishes the activity and ends the process.
        CommonPopup.customConfirmPopup(OTPReq0.this, null, getString(R.string.something_wrong),
                -1, getString(R.string.close), null, null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                finish();
                System.exit(0);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onOther() {
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels the timer so that it cannot tick against views of a destroyed activity.
        if (tc != null) {
            tc.cancel();
        }
        super.onDestroy();
    }

    private void initLayout(){
        txtPhone        = findViewById(R.id.txtPhone);
        txtCountDown    = findViewById(R.id.txtCountDown);
        btnVerify       = findViewById(R.id.btnVerify);
        btnResend       = findViewById(R.id.btnResend);
        // Resend stays hidden until the first countdown ends.
        btnResend.setVisibility(View.GONE);
        mvBack          = findViewById(R.id.mvBack);
        edtCode         = findViewById(R.id.edtCode);
    }

    @Override
    public void onBackPressed() {
        if (justExit){
            CommonPopup.customConfirmPopup(OTPReq0.this, getString(R.string.warning),
                    getString(R.string.are_you_sure_close_app), -1, "OK", getString(R.string.cancel),
                    null, new CommonPopup.OnEvent() {
                @Override
                public void onOk() {
                    finish();
                    System.exit(0);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onOther() {

                }
            });
        } else {
            if (!avlBack) {
                // The "OK" label is passed in the cancel slot, so pressing it fires onCancel,
                // which sets justExit.
                CommonPopup.customConfirmPopup(OTPReq0.this, getString(R.string.warning),
                        getString(R.string.wait_on_process),-1, null, "OK", null,
                        new CommonPopup.OnEvent() {
                    @Override
                    public void onCancel() {
                        justExit = true;
                    }

                    @Override
                    public void onOk() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
            } else {
                // CLEAR_TASK removes this activity's task, so OTPReq1 becomes the only screen.
                Intent intent = new Intent(this, OTPReq1.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                super.onBackPressed();
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The back image goes through onBackPressed, so the same avlBack and justExit rules apply
        // to it.
        switch (v.getId()){
            case R.id.mvBack:
                onBackPressed();
                break;
            case R.id.btnVerify:
                // Verification needs both a received verification id and a non-empty code;
                // otherwise only a hint is shown.
                if (codeSent) {
                    String code = edtCode.getText().toString();
                    if (code.isEmpty()) {
                        edtCode.setError(isLangIndo ? "Mohon cek kode SMS" : "Please check your SMS code");
                        break;
                    }
                    verifyPhoneNumberWithCode(mVerificationId, code);
                } else {
                    String cekKode = isLangIndo ? "Mohon cek kode SMS" : "Please check your SMS code";
                    Toast.makeText(OTPReq0.this, cekKode, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnResend:
                btnResend.setVisibility(View.GONE);
                // Restarting the countdown hides the button again for another three minutes before
                // the new SMS is requested with the stored token.
                countDown();

                resendVerificationCode(notelp, mResendToken);
                break;
        }
    }
}
