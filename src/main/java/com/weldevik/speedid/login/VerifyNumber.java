/*
 * Verifies the phone number passed in the intent by Firebase SMS code, then logs the user into the
 * backend and sends them to the home screen or a region form. onCreate starts the resend countdown
 * and wires the phone-auth callbacks. It then either starts SMS verification or, when the
 * OPT_CHECK preference is not "1", waits on DelayHandler and goes straight to the backend login. A
 * Firebase sign-in, whether automatic or from the typed code, runs through updateUI to checkShared
 * and checkLogin; that request stores the returned profile and calls addToken, whose success picks
 * HomeLander or RegionForm. Callbacks set the fields mVerificationId, mResendToken, codeSent,
 * firebaseToken and userID, and later click handlers and network callbacks read them.
 */
package com.weldevik.speedid.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.InternetConnection;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.CekNull;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;

/**
 * Also acts as the click listener for the back, verify and resend views, and onClick tells them
 * apart by view id.
 */
public class VerifyNumber extends AppCompatActivity implements View.OnClickListener {
    TextView txtPhone, btnResend, txtCountDown;
    Button btnVerify;
    ImageView mvBack;
    EditText edtCode;
    /**
     * Filled in the background by getFirebaseToken; if it is still unset when the login succeeds,
     * checkLogin asks FirebaseMessaging for the token again.
     */
    String firebaseToken = "";
    /**
     * notelp is the phone number from the intent. email, namaPanggilan, telepon and foto are
     * loaded by checkShared, and namafix and fotofix are their encoded forms built into the login
     * URL.
     */
    String notelp, namaPanggilan, foto, email, telepon, fotofix, namafix;
    RequestQueue requestQueue;
    SharedPref sharedPref;
    CekNull cekNull;
    /**
     * Shared by the checkLogin and addToken responses; each overwrites it with the "error" flag of
     * its own JSON reply.
     */
    Boolean error;
    /**
     * Set from the login response and read by addToken, including its retry path.
     */
    String userID;
    LanguageManager langMan;
    /**
     * True only when LanguageManager reports "in"; it chooses between the Indonesian and English
     * text of the hard-coded messages.
     */
    private boolean isLangIndo;

    /**
     * Becomes true only in the STATE_CODE_SENT branch of updateUI. Until then the Verify button
     * shows a toast instead of building a credential, because mVerificationId has not been set
     * yet.
     */
    boolean codeSent = false;
    /**
     * Replaced on every countDown call and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;

    final String LABEL_VERIFY = "VerifyNumber";
    /**
     * Set by onCodeSent and paired with the typed code in verifyPhoneNumberWithCode.
     */
    private String mVerificationId;
    private ProgressDialog progressDialog;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Set by onCodeSent and handed to resendVerificationCode, so Firebase sends a fresh SMS for
     * the same number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    private FirebaseAuth mAuth;
    /**
     * These state values select a branch in updateUI.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;

    /**
     * 180000 ms is three minutes before the resend button appears. It matches the 180 s timeout
     * used when resending, while the first request uses 120 s.
     */
    private static final int COUNTDOWN_TIMER = 180000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        langMan = new LanguageManager(this);
        // Read before setContentView, so every hard-coded message chosen later already knows the
        // language.
        isLangIndo = langMan.getLanguage().equals("in");

        setContentView(R.layout.activity_verify_number);
        // Must run before the listeners are attached and before countDown, because both use the
        // views it looks up; it also creates the requestQueue that addToken needs.
        initLayout();
        sharedPref = new SharedPref(this);
        cekNull = new CekNull();

        mvBack.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        notelp = getIntent().getStringExtra("PHONE_NUMBER");
        txtPhone.setText(notelp);

        // Asynchronous; the token may arrive only after the login has finished, which is why
        // checkLogin has a fallback.
        getFirebaseToken();

        // The default FirebaseApp is initialised before FirebaseAuth.getInstance is asked for the
        // auth object.
        FirebaseApp.initializeApp(this);
        mAuth = FirebaseAuth.getInstance();
        // Runs in both branches below, so the resend button stays hidden for the first three
        // minutes.
        countDown();
        // Assigned before startPhoneNumberVerification and resendVerificationCode are called,
        // because both pass this reference into PhoneAuthOptions.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                updateUI(STATE_VERIFY_SUCCESS, credential);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    txtPhone.setText("Phone number not valid");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.quote_exceed),
                            Snackbar.LENGTH_LONG).show();
                }
                updateUI(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;

                updateUI(STATE_CODE_SENT);
            }
        };

        // "1" runs the real SMS check. Any other value skips Firebase entirely and goes on to log
        // in with the stored profile.
        if (sharedPref.getString(SharedPref.OPT_CHECK).equals("1")) {
            //start verify
            startPhoneNumberVerification(notelp);
        } else {
            // A dialog is created in this branch as well, so progressDialog is set whichever path
            // onCreate takes.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Verifying Phone number...");
            progressDialog.show();

            new DelayHandler(2000, new DelayHandler.OnDelayHandler() {
                @Override
                public void nextEvent() {
                    progressDialog.dismiss();
                    // Goes straight to the backend login with no Firebase sign-in.
                    checkShared(); //skip verify
                }
            });
        }
    }

    /**
     * Ticks every 1000 ms and formats the time left as mm:ss. For example, 125000 ms gives 2
     * minutes minus 0 hour-minutes, so 2, and 125 seconds minus 120, so 5, which shows "02:05".
     * Each tick also hides the resend button.
     */
    private void countDown() {
        countDownTimer = new CountDownTimer(COUNTDOWN_TIMER, 1000) {

            public void onTick(long millisUntilFinished) {
                btnResend.setVisibility(View.GONE);
                txtCountDown.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                // Leaves the resend prompt text; the button itself becomes visible on the next
                // line.
                String timer = isLangIndo ? "kirim ulang?" : "Now you can ";
                txtCountDown.setText(timer);
                btnResend.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    /**
     * Opens the wait dialog, which the phone-auth callbacks dismiss. It asks Firebase to verify
     * the number with a 120 s timeout, and the result arrives only through mCallbacks.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Verifying Phone number...");
        progressDialog.show();

        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)        // Phone number to verify
                        .setTimeout(120L, TimeUnit.SECONDS)
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build());

    }

    /**
     * Reuses progressDialog, which both onCreate branches have already created. The credential
     * comes either from onVerificationCompleted or from the typed code in
     * verifyPhoneNumberWithCode.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        progressDialog.setTitle(R.string.sync_data);
        progressDialog.show();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success goes on through updateUI to checkShared and then to the backend
                        // login.
                        if (task.isSuccessful()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            updateUI(STATE_SIGNIN_SUCCESS);
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Only an invalid-code error marks the input field; any other failure
                            // gets just the sign-in failure toast.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                String invalidCode = isLangIndo ? "Kesalahan kode" : "Invalid code.";
                                edtCode.setError(invalidCode);
                            }
                            updateUI(STATE_SIGNIN_FAILED);
                        }
                        // Dismisses again whichever branch ran, so the dialog never stays open
                        // after sign-in completes.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Combines the id saved by onCodeSent with the code the user typed.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Uses the same callbacks, so a new onCodeSent overwrites mVerificationId and mResendToken.
     * The token asks Firebase for a new SMS, and the timeout here is 180 s.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(180L, TimeUnit.SECONDS)
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(token)     // ForceResendingToken from callbacks
                        .build());
    }

    /**
     * Shortcut for the states that carry no credential.
     */
    private void updateUI(int uiState) {
        updateUI(uiState, null);
    }

    /**
     * Maps each verification state to its UI reaction; cred is read only in the
     * STATE_VERIFY_SUCCESS branch.
     */
    private void updateUI(int uiState, PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_INITIALIZED:
                // Initialized state
                Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();

                break;
            case STATE_CODE_SENT:
                // From here on, onClick accepts a typed code.
                codeSent = true;
                btnVerify.setClickable(true);
                Toast.makeText(this, getString(R.string.code_sended) + notelp, Toast.LENGTH_SHORT).show();
                break;
            case STATE_VERIFY_FAILED:
                // Dismisses again in case the dialog is still showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(this, R.string.verify_err, Toast.LENGTH_SHORT).show();
                break;
            case STATE_VERIFY_SUCCESS:
                // Verification has succeeded, proceed to firebase sign in
                Toast.makeText(this, R.string.verify_success, Toast.LENGTH_SHORT).show();

                // Set the verification text based on the credential
                if (cred != null) {
                    // Shows the auto-filled code when the credential has one; otherwise the field
                    // is cleared.
                    if (cred.getSmsCode() != null) {
                        edtCode.setText(cred.getSmsCode());
                    } else {
                        edtCode.setText(null);
                    }
                }
                break;
            case STATE_SIGNIN_FAILED:
                Toast.makeText(this, R.string.reg_fail, Toast.LENGTH_SHORT).show();
                break;
            case STATE_SIGNIN_SUCCESS:
                // Continues into the backend login flow.
                checkShared();
                break;
        }
    }

    private void initLayout() {
        txtPhone = findViewById(R.id.txtPhone);
        txtCountDown = findViewById(R.id.txtCountDown);
        btnVerify = findViewById(R.id.btnVerify);
        btnResend = findViewById(R.id.btnResend);
        // Hidden at start; only the countdown's onFinish shows it again.
        btnResend.setVisibility(View.GONE);
        mvBack = findViewById(R.id.mvBack);
        edtCode = findViewById(R.id.edtCode);
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Reads the four profile values stored earlier under literal keys, then starts the backend
     * login with them.
     */
    private void checkShared() {
        email = sharedPref.getString("_email");
        namaPanggilan = sharedPref.getString("_nama");
        telepon = sharedPref.getString("_telepon");
        foto = sharedPref.getString("_foto");
        checkLogin();
    }

    private void startHomeSpeedID() {
        Intent homeIntent = new Intent(VerifyNumber.this, HomeLander.class);
        // Clearing the task means Back cannot return to the verification screen.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Builds a GET URL with email, name, photo and phone as path segments. Email and name go
     * through Uri.encode, and the photo only has its slashes turned into %2F so it stays one
     * segment, for example "a/b.jpg" becomes "a%2Fb.jpg". The phone number is appended as it is.
     */
    private void checkLogin() {
        final LoaderView lv = new LoaderView(this);
        namafix = Uri.encode(namaPanggilan);
        fotofix = foto.replaceAll("/", "%2F");
        String url = "https://api.service.example:3000/login/" + Uri.encode(email) + "/" + namafix + "/" + fotofix + "/" + telepon;
        StringRequestMethod stringRequestMethod = new StringRequestMethod(VerifyNumber.this, url, "GET");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // The loader is dismissed in both the response and the error path.
                lv.dismiss();
                try {
                    // Expects "error" as a boolean and "data" as a string holding a JSON array,
                    // which is parsed a second time, and only the first element is read. data is
                    // parsed before error is checked, so a reply whose data does not parse ends in
                    // the catch block with the reg_fail toast.
                    JSONObject jsonObject = new JSONObject(response);
                    error = jsonObject.getBoolean("error");
                    Log.e("error", "" + error);
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject c = jsonArray.getJSONObject(0);

                    if (!error) {
                        userID = c.getString("_userID");
                        String foto = c.getString("_foto");
                        String nama = c.getString("_nama");
                        String telepon = c.getString("_telepon");
                        // Optional fields pass through cekNull. Required fields use getString,
                        // which throws JSONException when a key is missing and skips every save
                        // that follows it.
                        String tmpt = cekNull.cekNullString(c.getString("_tmptLahir"));
                        String tgl = cekNull.cekNullString(c.getString("_tglLahir"));
                        String jk = cekNull.cekNullString(c.getString("_jk"));
                        String kota = cekNull.cekNullString(c.getString("_kota"));
                        String fb = cekNull.cekNullString(c.getString("_fb"));
                        String ig = cekNull.cekNullString(c.getString("_ig"));
                        String wa = cekNull.cekNullString(c.getString("_wa"));
                        String tw = cekNull.cekNullString(c.getString("_tw"));
                        String status = c.getString("_statusUser");
                        String ktp = cekNull.cekNullString(c.getString("_ktp"));
                        String pin = cekNull.cekNullString(c.getString("_pin"));
                        // optString means missing district or province names do not throw;
                        // isRegionExist checks these saved names later.
                        String kab = c.optString("kab");
                        String prov = c.optString("prov");
                        sharedPref.setString(SharedPref.TAG_ID_SRESTO, c.getString("id_resto"));
                        Log.e("id_resto", c.getString("id_resto"));
                        sharedPref.setString(SharedPref.TAG_ID_SSALES, c.getString("id_sales"));
                        Log.e("id_sales", c.getString("id_sales"));
                        sharedPref.setString(SharedPref.TAG_NAME_DISTRICT, kab);
                        sharedPref.setString(SharedPref.TAG_NAME_PROV, prov);
                        sharedPref.setString(SharedPref.TAG_ID_PROV, c.getString("id_prov"));
                        sharedPref.setString(SharedPref.TAG_ID_DISTRICT, c.getString("id_kab"));
                        sharedPref.setString("id_kerja", c.getString("_pekerjaanID"));
                        sharedPref.setString("id_darah", c.getString("_golDarah"));
                        sharedPref.setString("id_status", c.getString("_kawin"));
                        sharedPref.setString("id_agama", c.getString("_agama"));
                        sharedPref.setString("status_kk", c.getString("_statusKK"));
                        sharedPref.setString("alamat", c.getString("_alamat"));
                        sharedPref.setString("kk", c.getString("_kk"));
                        sharedPref.setInt("voicenotif", c.getInt("_voice"));

                        // A non-empty PIN from the server is decrypted and stored under "_pin".
                        // Any crypto exception is only printed, the stored PIN is left as it was,
                        // and the login carries on.
                        if (pin != null && !pin.equals("")) {
                            Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY", "ENCRYPTION_SALT", new byte[16]);
                            try {
                                String pinDecrypt = encryption.decrypt(pin);
                                sharedPref.setString("_pin", pinDecrypt);
                            } catch (InvalidKeySpecException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (BadPaddingException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (InvalidKeyException e) {
                                e.printStackTrace();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            } catch (NoSuchPaddingException e) {
                                e.printStackTrace();
                            } catch (IllegalBlockSizeException e) {
                                e.printStackTrace();
                            }
                        }

                        // Profile fields are saved before the logined flag is set, so the flag is
                        // set only after the profile write has run.
                        sharedPref.saveAllPref(userID, foto, nama, tmpt, tgl, jk, telepon, kota, fb, ig, wa, tw);
                        sharedPref.setString("_ktp", ktp);
                        sharedPref.setBoolean("logined", true);
                        sharedPref.setString("_statusUser", status);
                        // Drops Picasso's cached image for the photo URL now stored under "_foto".
                        Picasso.get().invalidate(sharedPref.getString("_foto"));
                        // If getFirebaseToken has not produced a token yet, the token is fetched
                        // again. addToken runs even when that fetch fails, using whatever
                        // firebaseToken holds.
                        if (firebaseToken == null || firebaseToken.isEmpty()) {
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(@NonNull Task<String> task) {
                                            if (task.isSuccessful()) {
                                                firebaseToken = task.getResult();
                                                sharedPref.setString("fire_token", firebaseToken);
                                            }
                                            addToken(userID, firebaseToken);
                                        }
                                    });
                        } else {
                            addToken(userID, firebaseToken);
                        }
                    } else {
                        // When error is true, the server's message is shown and the flow stops
                        // here.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.reg_fail, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                InternetConnection.InternetConnListener listener = new InternetConnection.InternetConnListener() {
                    @Override
                    public void onRetry() {
                        checkLogin();
                    }
                };
                InternetConnection connection = new InternetConnection(VerifyNumber.this, listener, langMan.getLanguage());
            }
        });
        stringRequestMethod.call();
    }

    /**
     * False if the district id is empty or "0", or the district or province name is empty. For
     * example, a stored district id of "0" returns false, and addToken then opens RegionForm.
     */
    private boolean isRegionExist() {
        boolean isExist = true;
        if (sharedPref.getString(SharedPref.TAG_ID_DISTRICT).equals("")
                || sharedPref.getString(SharedPref.TAG_ID_DISTRICT).equals("0")
                || sharedPref.getString(SharedPref.TAG_NAME_DISTRICT).equals("")
                || sharedPref.getString(SharedPref.TAG_NAME_PROV).equals("")) {
            isExist = false;
        }
        Log.e("isRegionExist", "" + isExist);
        return isExist;
    }

    private void checkRegion() {
        // The nextPage extra passes the screen to open after the region is chosen, and this
        // activity finishes.
        Intent intent = new Intent(VerifyNumber.this, RegionForm.class);
        intent.putExtra("nextPage", "HomeLander");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
        finish();
    }

    /**
     * Registers the messaging token for the user as two raw path segments. It uses this activity's
     * Volley queue with a 10 s socket timeout and zero retries, so one failed attempt goes
     * straight to the error listener. Success then picks the home screen or the region form.
     */
    private void addToken(final String userId, final String token) {
        String url = "https://api.service.example:3000/add_token/" + userId + "/" + token;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    error = jsonObject.getBoolean("error");
                    // Route by whether the district and province preferences are filled.
                    if (!error) {
                        if (isRegionExist()) {
                            startHomeSpeedID();
                        } else {
                            checkRegion();
                        }

                    } else {
                        // Falls back to the reg_fail text when the reply has no message.
                        Toast.makeText(getApplicationContext(), jsonObject.optString("message", getString(R.string.reg_fail)), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the Volley message, then offers a retry prompt.
                Log.e(LABEL_VERIFY, "Login Error: " + error.getMessage());
                InternetConnection.InternetConnListener listener = new InternetConnection.InternetConnListener() {
                    @Override
                    public void onRetry() {
                        // The retry reads the userID field and the captured token.
                        addToken(userID, token);
                    }
                };
                InternetConnection connection = new InternetConnection(VerifyNumber.this, listener);
            }
        });
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        requestQueue.add(strReq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVerify:
                // Without a sent code there is no verification id, so only a reminder toast is
                // shown.
                if (codeSent) {
                    String code = edtCode.getText().toString();
                    // An empty code is rejected before any Firebase call is made.
                    if (code.isEmpty()) {
                        edtCode.setError(isLangIndo ? "Mohon cek code SMS" : "Please check your SMS code");
                        break;
                    }
                    verifyPhoneNumberWithCode(mVerificationId, code);
                } else {
                    String labelFillCode = isLangIndo ? "Mohon cek code SMS" : "Please check your SMS code";
                    Toast.makeText(this, labelFillCode, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mvBack:
                // Returns to number entry, clearing the task so this screen is not left behind it.
                Intent registerIntent = new Intent(VerifyNumber.this, RegisterNumber.class);
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(registerIntent);
                finish();
                break;
            case R.id.btnResend:
                // Hides the button and restarts the three-minute countdown before asking Firebase
                // again with the saved resend token.
                btnResend.setVisibility(View.GONE);
                countDown();
                resendVerificationCode(notelp, mResendToken);
                break;
        }
    }

    /**
     * On success the token is kept in the field and in the "fire_token" preference. On failure the
     * field keeps its earlier value.
     */
    public void getFirebaseToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        firebaseToken = task.getResult();

                        sharedPref.setString("fire_token", firebaseToken);

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update this activity's views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
