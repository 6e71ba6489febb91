/*
 * Runs the app's startup login sequence: checkLoginData reads stored SharedPref values, finds the
 * first missing item, fetches it over the network, stores it, and then calls itself again until
 * nothing is missing. The items are the OTP setting, the signed-in email, the server profile, the
 * region, the resto and sales ids, the push token, the face-check status and the service menu.
 * Each fetch helper posts a StringRequestMethod request, writes what it gets back to SharedPref,
 * and reports through OnData. On success checkLoginData runs the next round, and on error the app
 * usually closes behind a popup. Google sign-in starts in signInWithGoogleAcc and continues only
 * when the hosting Activity forwards its result to onActivityResult. A run ends by opening the
 * face-check, OTP or region screen, or by invoking CallbackLogin.
 */
package com.weldevik.speedid.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.fitures.wajahfikasi.WajahMain;
import com.weldevik.speedid.fitures.wajahfikasi.WajahScan3;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.encryption.CryptoHelper;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;

public class DataLogin
{
    /**
     * Request code that signInWithGoogleAcc passes to startActivityForResult; onActivityResult
     * ignores any other code, so the hosting Activity must forward the result with this same
     * value.
     */
    public static int LOGIN_GOOGLE_NUMBER = 12341;

    /**
     * Must be an Activity instance, because confirmExitApps, signInWithGoogleAcc and
     * firebaseAuthWithGoogle cast it to Activity to finish it, start sign-in or attach listeners.
     */
    Context context;
    /**
     * sharedPref is the default store and holds the profile fields and flow markers such as
     * OPT_CHECK. spApp is the separate SHAREDPREF_APPS store and holds the Firebase token, the
     * face-check status and the cached service menu.
     */
    SharedPref sharedPref, spApp;
    /**
     * lvCheckAll is created on the first checkLoginData call and reused on every later round, so
     * one loader shows the changing step messages. lvSignin is created only when no external
     * sign-in listener is set.
     */
    LoaderView lvSignin = null, lvCheckAll = null;
    /**
     * When set, checkLoginData hands the missing-email case to this listener instead of starting
     * the built-in Google sign-in, and lvSignin is then never created.
     */
    GoogleSignInListener googleSignInListener;
    LanguageManager languageManager;
    /**
     * Chooses the server's "message" or "messageEng" field when checkWajahfikasiStatus shows a
     * failure toast.
     */
    boolean isLangIndo = false;
    /**
     * sendingToken blocks a second token upload while one is in flight, because checkLoginData can
     * be entered again before the first upload calls back. wajahfikasiChecked records whether the
     * last face-status request succeeded.
     */
    boolean sendingToken = false, wajahfikasiChecked = false;
    /**
     * May be null; it is called only at the very end of a pass in which every item is present and
     * no face-check screen is opened.
     */
    CallbackLogin callbackLogin;

    /**
     * Leaves callbackLogin null; one can be attached later with setCallBack. isLangIndo is true
     * only when the stored language code is exactly "in".
     */
    public DataLogin(Context context) {
        this.context = context;
        sharedPref = new SharedPref(context);
        spApp = new SharedPref(context, SharedPref.SHAREDPREF_APPS);
        languageManager = new LanguageManager(context);
        isLangIndo = languageManager.getLanguage().equals("in") ? true : false;
        callbackLogin = null;
    }

    /**
     * Same setup as the one-argument constructor, but stores the completion callback right away.
     */
    public DataLogin(Context context, CallbackLogin callbackLogin) {
        this.context = context;
        sharedPref = new SharedPref(context);
        spApp = new SharedPref(context, SharedPref.SHAREDPREF_APPS);
        languageManager = new LanguageManager(context);
        isLangIndo = languageManager.getLanguage().equals("in") ? true : false;
        this.callbackLogin = callbackLogin;
    }

    public void setCallBack(CallbackLogin callbackLogin)
    {
        this.callbackLogin = callbackLogin;
    }

    public void setGoogleLoginListener(GoogleSignInListener googleSignInListener)
    {
        this.googleSignInListener = googleSignInListener;
    }

    /**
     * Shows the exit popup with the generic "close and reopen" text instead of a specific error
     * message.
     */
    private void confirmExitApps()
    {
        confirmExitApps(null);
    }

    /**
     * Shows a popup with a single close button, displaying the given error or, when it is null,
     * the generic reopen text. Only onOk acts: it finishes the Activity and ends the process.
     * Dismissing the popup any other way does nothing.
     */
    private void confirmExitApps(String error)
    {
        CommonPopup.simplePopup2(context, languageManager.getLanguage(), 0, (error == null ? context.getString( R.string.close_reopen_apps) : error), context.getString( R.string.close), null, null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                ((Activity) context).finish();
                // Ends the whole process, not only the current Activity, so the whole login
                // sequence runs again from the start on the next launch.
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

    /**
     * Works as a re-entrant state machine: each branch handles one missing item, and asynchronous
     * branches call checkLoginData again from their success callback. The order of the checks
     * matters, because later checks depend on values stored by earlier ones, such as the user id
     * saved by checkLogin. A run stops only at a branch that opens another screen, invokes
     * callbackLogin, or shows the exit popup.
     */
    public void checkLoginData()
    {
        // The loader is created once and kept in the field, so repeated rounds update its message
        // instead of stacking new loaders.
        if(lvCheckAll == null) lvCheckAll = new LoaderView(context);

        // An empty OPT_CHECK means the server's OTP setting has not been fetched yet.
        // doInitParamCheck stores it, and the recursive call then moves past this branch.
        if(sharedPref.getString( SharedPref.OPT_CHECK ).equals( "" )) {
            Log.e("checkOTPinit", "true");
            lvCheckAll.setMessage( "Checking Mobile..." );
            DataLogin.doInitParamCheck(context, new OnData() {
                @Override
                public void onData(String data)
                {
                    checkLoginData();
                }

                @Override
                public void onError(String error)
                {
                    // Only the onError path dismisses the shared loader before the exit popup; on
                    // a network failure doInitParamCheck closes the app by itself.
                    lvCheckAll.dismiss();
                    // Jika exception akan kekeluar dari aplikasi
                    Toast.makeText( context, R.string.failed_reopen, Toast.LENGTH_SHORT ).show();
                    confirmExitApps(error);
                }
            });
        }
        else
        if(sharedPref.getString( SharedPref.TAG_EMAIL).equals("")) {
            // No stored email means the user has not finished Google sign-in.
            // firebaseAuthWithGoogle writes TAG_EMAIL, and onActivityResult then calls
            // checkLoginData to continue from here.
            lvCheckAll.dismiss();
            Log.e("signInWithGoogleAcc", "true");
            if(googleSignInListener != null) googleSignInListener.onSet();
            else signInWithGoogleAcc();
        }
        else {
            // OPT_CHECK decides the route. Only "0" together with a stored phone number enters the
            // profile checks; any other value, such as "2" or "3" written by checkSpeedIDServices,
            // or an empty phone number, falls to the OTP screen at the end.
            Log.e("OTP", ":"+sharedPref.getString( SharedPref.OPT_CHECK ));
            if (sharedPref.getString( SharedPref.OPT_CHECK ).equals( "0" ) && !sharedPref.getString( SharedPref.TAG_TELEPON ).equals( "" )) {
                if (sharedPref.getString( SharedPref.TAG_USERID ).equals( "" ) || (sharedPref.getString( SharedPref.TOKEN_REQUEST_URL ).equals( "" ) ||
                        !sharedPref.getString(SharedPref.VERSION_NAME).equals("1.3.6") || !sharedPref.getString(SharedPref.VERSION_BUILD_ID).equals("84"))) {
                    lvCheckAll.setMessage( "Load data..." );
                    DataLogin.checkLogin( context, new OnData() {
                        @Override
                        public void onData(String data) {
                            // The version markers are written only after a successful profile
                            // load, so a failed load leaves them old and the next launch tries
                            // again.
                            sharedPref.setString(SharedPref.VERSION_NAME, "1.3.6");
                            sharedPref.setString(SharedPref.VERSION_BUILD_ID, "84");
                            checkLoginData();
                        }

                        @Override
                        public void onError(String error) {
                            // Any profile-load failure, whether parse, server flag or network,
                            // ends in the exit popup with the error text from checkLogin.
                            confirmExitApps(error);
                        }
                    });
                }
                else if(sharedPref.getInt(SharedPref.LIVING_COUNTRY_ID ) <= 0 || sharedPref.getInt(SharedPref.TAG_COUNTRY_ID) <= 0)
                {
                    // checkLogin stores both country ids with getInt, so zero or a negative value
                    // means the region is not set. The region form clears the task and this run
                    // stops, since no callback comes back here.
                    lvCheckAll.dismiss();
                    Log.e("region check", "true");
                    DataLogin.checkRegion(context);
                }
                else if(sharedPref.getString(SharedPref.TAG_ID_SRESTO).equals(""))
                {
                    // An empty resto id means the account link has not been checked yet;
                    // checkSpeedResto stores the id, and the next round moves on to the sales id.
                    lvCheckAll.setMessage("Load services data..");
                    Log.e("checkSpeedResto check", "true");
                    checkSpeedResto(context, new OnData() {
                        @Override
                        public void onData(String data) {
                            checkLoginData();
                        }

                        @Override
                        public void onError(String error) {
                            confirmExitApps(error);
                        }
                    });
                }
                else if(sharedPref.getString(SharedPref.TAG_ID_SSALES).equals(""))
                {
                    // Same pattern for the sales id. It is reached only once the resto id is
                    // stored, because the branches are checked in order.
                    lvCheckAll.setMessage("Load services data..");
                    Log.e("checkSpeedSales check", "true");
                    checkSpeedSales(context, new OnData() {
                        @Override
                        public void onData(String data) {
                            checkLoginData();
                        }

                        @Override
                        public void onError(String error) {
                            confirmExitApps(error);
                        }
                    });
                }
                else if(!sharedPref.getString(SharedPref.TAG_USERID).equals("") && !spApp.getString(SharedPref.TOKEN_FIREBASE).equals("") && !spApp.getString(SharedPref.TOKEN_FIREBASE).equals(sharedPref.getString("fire_token")) && sharedPref.getString("fire_token").equals("") && !sendingToken)
                {
                    // Reached only when a user id exists, spApp holds a Firebase token, and no
                    // token has been recorded as uploaded ("fire_token" empty). The flag is set
                    // before the request so that a re-entry meanwhile cannot start a second
                    // upload. sendDataToken stores fire_token on success, so the next round skips
                    // this branch.
                    sendingToken = true;

                    lvCheckAll.setMessage("Sending Token...");
                    sendDataToken(context, spApp.getString(SharedPref.TOKEN_FIREBASE), new OnData() {
                        @Override
                        public void onData(String data) {
                            // The flag is cleared before recursing, so the branch condition
                            // depends only on the stored fire_token and not on a stale guard.
                            sendingToken = false;
                            checkLoginData();
                        }

                        @Override
                        public void onError(String error) {
                            // The flag is also cleared on failure, but the exit popup follows, so
                            // no retry happens in this run.
                            sendingToken = false;
                            confirmExitApps();
                        }
                    });
                }
                else if((spApp.getString("wajahfikasi_sts").equals("") && !sharedPref.getString(SharedPref.TAG_USERID).equals("")))
                {
                    // The face status is fetched only when spApp has none stored and a user id
                    // exists. checkWajahfikasiStatus writes the status into spApp before calling
                    // back, so the recursive call falls through to the final branch.
                    lvCheckAll.setMessage("Loading...");
                    checkWajahfikasiStatus(context, new OnData() {
                        @Override
                        public void onData(String data) {
                            lvCheckAll.hide();

                            wajahfikasiChecked = true;

                            checkLoginData();
                        }

                        @Override
                        public void onError(String error) {
                            lvCheckAll.dismiss();

                            wajahfikasiChecked = false;

                            // A failed face-status request closes the app with the specific error
                            // text rather than the generic one.
                            confirmExitApps(error);
                        }
                    });
                }
                else
                {
                    // The service menu is cached in spApp as a JSON array string.
                    // checkSpeedIDServices returns a fallback list on server, parse and network
                    // errors, so this onError runs only when no user id is stored.
                    if (spApp.getString( SharedPref.SPEEDID_MENU_SERVICES ).equals( "" )) {
                        Log.e("SpeedIDServices check", "true");
                        lvCheckAll.setMessage( "Loading..." );
                        checkSpeedIDServices( context, new OnData() {
                            @Override
                            public void onData(String data) {
                                // The menu is stored before recursing; otherwise the same fetch
                                // would repeat on every round.
                                spApp.setString( SharedPref.SPEEDID_MENU_SERVICES, data );
                                checkLoginData();
                            }

                            @Override
                            public void onError(String error) {
                                confirmExitApps();
                            }
                        } );
                    }
                    else {
                        // From here the stored face status must be a numeric string, because
                        // Integer.parseInt throws NumberFormatException on any other text,
                        // including an empty value.
                        Log.e("FACE DETECTION LOGIN", ":" + spApp.getString("wajahfikasi_sts"));
                        // A status above the ignore threshold opens the face-check screen. An
                        // exact match with the skip-page status adds skipable=true, an exact match
                        // with the no-skip status adds skipable=false, and any other value above
                        // the threshold adds no skipable extra.
                        if (Integer.parseInt( spApp.getString("wajahfikasi_sts") ) > WajahScan3.WAJAHFIKASI_STATUS_IGNORE) {
                            lvCheckAll.dismiss();
                            Intent intent = new Intent( context, WajahMain.class );
                            // NEW_TASK with CLEAR_TASK replaces the current back stack, so the
                            // user cannot go back into the login screens from the face-check
                            // screen.
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                            intent.putExtra( "backIntent", "login" );

                            if (Integer.parseInt( spApp.getString("wajahfikasi_sts") ) == WajahScan3.WAJAHFIKASI_STATUS_OPEN_SKIP_PAGE) {
                                intent.putExtra( "skipable", true );
                            }

                            if (Integer.parseInt( spApp.getString("wajahfikasi_sts") ) == WajahScan3.WAJAHFIKASI_STATUS_OPEN_NOSKIP_PAGE) {
                                intent.putExtra( "skipable", false );
                            }

                            context.startActivity( intent );
                        } else {
                            // Every item is present and no face check is required, so control
                            // passes to the owner through the callback; nothing else happens when
                            // it is null.
                            lvCheckAll.dismiss();
                            if(callbackLogin != null) callbackLogin.callback();
                        }
                    }
                }
            }
            else {
                // The OTP request screen is opened without clearing the task, unlike the region
                // and face-check screens.
                lvCheckAll.dismiss();
                Intent intent = new Intent( context, OTPReq1.class );
                context.startActivity( intent );
            }
        }
    }

    /**
     * Fetches the server's OTP setting with a GET request and shows its own loader, separate from
     * lvCheckAll. When "success" is true, the "otp" field is stored as OPT_CHECK and onData(null)
     * is called; optString stores "" when the field is missing. When "success" is false, onError
     * gets "OTP failed!".
     */
    private static void doInitParamCheck(final Context context, final OnData listener)
    {
        final SharedPref sharedPref = new SharedPref( context );
        final LoaderView loaderView = new LoaderView( context );
        loaderView.setMessage( context.getString( R.string.please_wait ) );
        final String url = Server.URL_OTP_CHECK;
        final StringRequestMethod sr = new StringRequestMethod( context, url, "GET" );
        sr.setCustomListener( new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String result) {
                loaderView.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject( result );
                    if (jsonObject.getBoolean( "success" )) {
                        sharedPref.setString( SharedPref.OPT_CHECK, jsonObject.optString( "otp" ) );
                        listener.onData(null);
                    } else {
                        listener.onError("OTP failed!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loaderView.dismiss();
                Toast.makeText( context, R.string.failed_reopen, Toast.LENGTH_SHORT ).show();
                // On a network error the listener is not called; instead the app shows a toast,
                // waits 2000 ms, then finishes the Activity and ends the process by itself.
                new DelayHandler( 2000, new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        ((Activity) context).finish();
                        System.exit( 0 );
                    }
                } );
            }
        } );
        sr.call();
    }

    /**
     * Sends the stored email, name, photo and phone to the login endpoint, and on success copies
     * the returned profile into SharedPref. If encrypting the email throws, the error is reported
     * and no request is sent.
     */
    private static void checkLogin(final Context context, final OnData listener)
    {
        final SharedPref sharedPref = new SharedPref( context );
        String telp = sharedPref.getString( "_telepon" );
        final String email = sharedPref.getString( "_email" );
        String emailEnc = "";
        try {
            emailEnc = CryptoHelper.encrypt( "YOUR_EMAIL_ENCRYPTION_KEY", email );
            Log.e("emailEnc", email + ", " + emailEnc);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("email encrypt", "failed");
            listener.onError("email encrypt failed");
            return;
        }
        // The body is built by string concatenation. JSONObject.quote adds the surrounding quotes
        // and escapes each value, which keeps the JSON valid for any stored text. An empty stored
        // name is sent as the four-letter string "null", so name "" gives "nama":"null".
        String data = "{\"email\":" + JSONObject.quote( emailEnc ) + ", \"nama\":" + JSONObject.quote( sharedPref.getString( "_nama" ).equals( "" ) ? "null" : sharedPref.getString( "_nama" ) ) + ", \"foto\":" + JSONObject.quote( sharedPref.getString( "_foto" ) ) + ", \"hp\":" + JSONObject.quote( telp ) + "}";
        StringRequestMethod p = new StringRequestMethod( context, "https://api.backend.example/login_new/", "POST", data );
        p.setCustomListener( new StringRequestMethod.CustomStrReqListener() {

            @Override
            public void onResponseCall(final String result) {
                try {
                    // The "data" field is a string holding a JSON array, and its first element is
                    // the profile. Both are read before the "error" flag is checked, so a response
                    // that lacks them goes to the JSONException branch rather than the
                    // server-message toast.
                    JSONObject jsonObject = new JSONObject( result );
                    String data = jsonObject.getString( "data" );
                    JSONArray jsonArray = new JSONArray( data );
                    JSONObject jsonObject1 = jsonArray.getJSONObject( 0 );
                    if (!jsonObject.getBoolean( "error" )) {
                        String _userID = "", _foto = "", _token = "", _telp = "", _tglLahir = "", _wa = "", _ktp = "";
                        String _name_kab = "", _pin = "", _name_prov = "";

                        // The request token is stored first. If a later getString throws, the
                        // token and any fields already written stay stored while the rest keep
                        // their old values.
                        _token = jsonObject.getString( "token" );
                        sharedPref.setString( SharedPref.TOKEN_REQUEST_URL, _token );
                        _userID = jsonObject1.getString( "_userID" );
                        _foto = jsonObject1.getString( "_foto" );
                        String _Name = jsonObject1.getString( "_nama" );
                        _telp = jsonObject1.getString( "_telepon" );
                        String _tempatLahir = jsonObject1.getString( "_tmptLahir" );
                        _tglLahir = jsonObject1.getString( "_tglLahir" );
                        String _gender = jsonObject1.getString( "_jk" );
                        String _city = jsonObject1.getString( "_kota" );

                        _wa = jsonObject1.getString( "_wa" );
                        // optString stores "" for a missing key, while the getString and getInt
                        // calls throw JSONException on a missing key and stop the save partway.
                        _ktp = jsonObject1.optString( "_ktp" );

                        _pin = jsonObject1.optString( "_pin" );
                        _name_kab = jsonObject1.optString( "kab" );
                        _name_prov = jsonObject1.optString( "prov" );
                        sharedPref.setString( SharedPref.TAG_USERID, _userID );
                        sharedPref.setString( SharedPref.TAG_GENDER, _gender );
                        sharedPref.setString( SharedPref.TAG_USERNAME, _Name );
                        sharedPref.setString( SharedPref.TAG_PHOTO, _foto );
                        // Drops any cached image for the stored photo URL and clears the local
                        // copy path, so the new profile photo is loaded fresh.
                        Picasso.get().invalidate(sharedPref.getString( SharedPref.TAG_PHOTO ));
                        sharedPref.setString( SharedPref.TAG_PHOTO_LOCAL, "");
                        sharedPref.setString( SharedPref.TAG_TEMPAT_LAHIR, _tempatLahir );
                        sharedPref.setString( SharedPref.TAG_TGL_LAHIR, _tglLahir );
                        sharedPref.setString( SharedPref.TAG_KOTA, _city );
                        sharedPref.setString( SharedPref.TAG_WA, _wa );
                        sharedPref.setString( SharedPref.TAG_TELEPON, _telp );
                        sharedPref.setString( SharedPref.TAG_ID_SRESTO, jsonObject1.getString( "id_resto" ) );
                        sharedPref.setString( SharedPref.TAG_ID_SSALES, jsonObject1.getString( "id_sales" ) );

                        // These two ids feed the region check in checkLoginData, where a value of
                        // zero or less sends the user to the region form.
                        sharedPref.setInt( SharedPref.LIVING_COUNTRY_ID, jsonObject1.getInt("id_negara"));
                        sharedPref.setInt( SharedPref.TAG_COUNTRY_ID, jsonObject1.getInt("_id_negara_asal"));
                        sharedPref.setString( SharedPref.TAG_NAME_DISTRICT, _name_kab );
                        sharedPref.setString( SharedPref.TAG_NAME_PROV, _name_prov );
                        // The province and district ids are stored twice, as strings under the TAG
                        // keys and as ints under the LIVING keys. A non-numeric value makes getInt
                        // throw, which ends the save.
                        sharedPref.setString( SharedPref.TAG_ID_PROV, jsonObject1.getString("id_prov") );
                        sharedPref.setString( SharedPref.TAG_ID_DISTRICT, jsonObject1.getString("id_kab") );

                        sharedPref.setInt( SharedPref.LIVING_PROV_ID, jsonObject1.getInt("id_prov"));
                        sharedPref.setInt( SharedPref.LIVING_KAB_ID, jsonObject1.getInt("id_kab"));
                        sharedPref.setString( SharedPref.LIVING_PROV_NAME, jsonObject1.optString("prov"));
                        sharedPref.setString( SharedPref.LIVING_KAB_NAME, jsonObject1.optString("kab"));

                        sharedPref.setString(SharedPref.KAB_LATITUDE,jsonObject1.optString("kab_lat") );
                        sharedPref.setString(SharedPref.KAB_LONGITUDE, jsonObject1.optString("kab_long") );

                        sharedPref.setString( "id_kerja", jsonObject1.getString( "_pekerjaanID" ) );
                        sharedPref.setString( "id_darah", jsonObject1.getString( "_golDarah" ) );
                        sharedPref.setString( "id_status", jsonObject1.getString( "_kawin" ) );
                        sharedPref.setString( SharedPref.TAG_RELIGION_ID, jsonObject1.getString( "_agama" ) );
                        sharedPref.setString( SharedPref.TAG_STATUS_KK, jsonObject1.getString( "_statusKK" ) );
                        sharedPref.setString( SharedPref.TAG_ADDRESS, jsonObject1.getString( "_alamat" ) );
                        sharedPref.setString( SharedPref.TAG_KK, jsonObject1.getString( "_kk" ) );
                        sharedPref.setInt( "voicenotif", jsonObject1.getInt( "_voice" ) );
                        sharedPref.setString( "_ktp", _ktp );
                        // The PIN is decrypted only when the server sent a non-empty value, using
                        // the se.simbio Encryption defaults with a fixed key, a fixed salt and a
                        // 16-byte IV array. The plaintext is stored under "_pin".
                        if (_pin != null) {
                            if (!_pin.equals( "" )) {
                                byte[] iv = new byte[16];

                                Encryption encryption = Encryption.getDefault("YOUR_PIN_KEY", "YOUR_PIN_SALT", iv);
                                try {
                                    String pinDecrypt = encryption.decrypt( _pin );
                                    sharedPref.setString( "_pin", pinDecrypt );
                                }catch (InvalidKeySpecException e) {
                                    Log.e("InvalidKeySpecException", e.getMessage());
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("Unsupported", e.getMessage());
                                    e.printStackTrace();
                                } catch (BadPaddingException e) {
                                    Log.e("BadPaddingException", e.getMessage());
                                    e.printStackTrace();
                                } catch (NoSuchAlgorithmException e) {
                                    Log.e("NoSuchAlgorithm", e.getMessage());
                                    e.printStackTrace();
                                } catch (InvalidKeyException e) {
                                    Log.e("InvalidKeyException", e.getMessage());
                                    e.printStackTrace();
                                } catch (InvalidAlgorithmParameterException e) {
                                    Log.e("InvalidAlgorithmParam", e.getMessage());
                                    e.printStackTrace();
                                } catch (NoSuchPaddingException e) {
                                    Log.e("NoSuchPaddingException", e.getMessage());
                                    e.printStackTrace();
                                } catch (IllegalBlockSizeException e) {
                                    sharedPref.setString( "_pin", "" );
                                    Log.e("IllegalBlockSizeExcep", e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Called only after every field has been written, so checkLoginData's next
                        // round sees the complete profile.
                        listener.onData(null);

                    } else {
                        // When the server sets "error", its message is shown as a toast and
                        // checkLoginData receives the generic "Login error!", which then appears
                        // in the exit popup.
                        Toast.makeText( context, jsonObject.getString( "message" ), Toast.LENGTH_LONG ).show();
                        listener.onError("Login error!");
                    }
                } catch (JSONException e) {
                    // A parse failure shows the parse-error text both as a toast and, through
                    // onError, in the exit popup.
                    Toast.makeText( context, context.getString( R.string.error_parsing_data ), Toast.LENGTH_LONG ).show();
                    e.printStackTrace();
                    listener.onError(context.getString( R.string.error_parsing_data ));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText( context, context.getString( R.string.con_failed_retry ), Toast.LENGTH_SHORT ).show();
                listener.onError(context.getString( R.string.con_failed_retry ));
            }
        } );
        p.call();
    }

    /**
     * Opens the region form as a new task, clearing the current one. Nothing calls back, so the
     * check run ends here.
     */
    private static void checkRegion(Context context)
    {
        Intent intent = new Intent(context, RegionForm12.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        context.startActivity(intent);
    }

    /**
     * Reads the face-check status for the stored user id. When "success" is true, the status is
     * stored in spApp and passed to onData; a missing "cek_face_recognition" key is treated as
     * "0", which is then compared with the ignore threshold in checkLoginData. When "success" is
     * false, the server message is shown in the current language and onError gets a fixed text.
     */
    private void checkWajahfikasiStatus(final Context context, final OnData listener)
    {
        String url = "https://api.backend.example/Get_Face_Recognition_Status/" + new SharedPref( context ).getString( "_userID" );
        StringRequestMethod s = new StringRequestMethod( context, url, "GET");
        s.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String result) {
                try {
                    JSONObject jsonObject = new JSONObject( result );
                    if (jsonObject.getBoolean( "success" )) {
                        String status = "0";
                        if (jsonObject.has("cek_face_recognition")) {
                            status = jsonObject.getString( "cek_face_recognition" );
                        }

                        spApp.setString( "wajahfikasi_sts", status );

                        listener.onData(status);
                    } else {
                        // With isLangIndo true, "message" is read, otherwise "messageEng"; if the
                        // chosen key is missing, getString throws and the parse-error path reports
                        // instead.
                        String message = jsonObject.getString( ( isLangIndo ? "message" : "messageEng" ) );
                        Toast.makeText( context, message, Toast.LENGTH_LONG ).show();
                        listener.onError("Face recognition failed!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(context.getString( R.string.error_parsing_data ));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText( context, context.getString( R.string.con_failed ), Toast.LENGTH_LONG ).show();
                listener.onError(context.getString( R.string.con_failed ));
            }
        });

        s.call();
    }

    /**
     * Posts the user id, email, name and phone, quoted the same way as in checkLogin, to check the
     * resto account link. When "success" is true, the returned "id_resto" is stored and
     * onData(null) is called; when it is false, a parse-error toast is shown and onError is
     * called.
     */
    private void checkSpeedResto(final Context context, final OnData listener)
    {
        final SharedPref sharedPref = new SharedPref( context );
        String data = "{\"userId\":" + JSONObject.quote( sharedPref.getString( "_userID" ) ) + ", \"email\":" + JSONObject.quote( sharedPref.getString( "_email" ) ) + ", \"nama\":" + JSONObject.quote( sharedPref.getString( "_nama" ) ) + ",\"hp\":" + JSONObject.quote( sharedPref.getString( "_telepon" ) ) + "}";
        StringRequestMethod srl = new StringRequestMethod( context, "https://api.backend.example/cek_akun_resto", "POST", data );
        srl.setCustomListener( new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String result) {
                try {
                    JSONObject jsonObject = new JSONObject( result );
                    if (jsonObject.getBoolean( "success" )) {
                        sharedPref.setString( SharedPref.TAG_ID_SRESTO, jsonObject.optString( "id_resto" ) );

                        listener.onData(null);
                    } else {
                        Toast.makeText( context, context.getString( R.string.error_parsing_data ), Toast.LENGTH_LONG ).show();
                        listener.onError("Login Error!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(context.getString( R.string.error_parsing_data ));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText( context, context.getString( R.string.con_failed ), Toast.LENGTH_LONG ).show();
                listener.onError(context.getString( R.string.con_failed ));
            }
        } );
        srl.call();
    }

    /**
     * Same request shape as checkSpeedResto but for the sales account. Success requires both
     * "success" true and an "id_sales" key; a success response without that key is reported as an
     * error and leads to the exit popup.
     */
    private void checkSpeedSales(final Context context, final OnData listener)
    {
        final SharedPref sharedPref = new SharedPref( context );
        String data = "{\"userId\":" + JSONObject.quote( sharedPref.getString( "_userID" ) ) + ", \"email\":" + JSONObject.quote( sharedPref.getString( "_email" ) ) + ", \"nama\":" + JSONObject.quote( sharedPref.getString( "_nama" ) ) + ",\"hp\":" + JSONObject.quote( sharedPref.getString( "_telepon" ) ) + "}";
        StringRequestMethod srl = new StringRequestMethod( context, "https://api.backend.example/cek_akun_sales", "POST", data );
        srl.setCustomListener( new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String result) {
                try {
                    JSONObject jsonObject = new JSONObject( result );
                    if (jsonObject.getBoolean( "success" ) && jsonObject.has("id_sales")) {
                        sharedPref.setString( SharedPref.TAG_ID_SSALES, jsonObject.getString( "id_sales" ) );

                        checkLoginData();

                        listener.onData(null);
                    } else {
                        Toast.makeText( context, context.getString( R.string.error_parsing_data ), Toast.LENGTH_LONG ).show();
                        listener.onError("Error login!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(context.getString( R.string.error_parsing_data ));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText( context, context.getString( R.string.con_failed ), Toast.LENGTH_LONG ).show();
                listener.onError(context.getString( R.string.con_failed ));
            }
        } );
        srl.call();
    }

    /**
     * Uploads the Firebase token for the stored user id. With an empty user id, nothing is sent
     * and neither callback runs. Any HTTP success counts as uploaded, because the response body is
     * not read, and the token is then recorded as "fire_token". The request uses the application
     * context, and the listener may be null.
     */
    private static void sendDataToken(final Context context, final String token, final OnData listener)
    {
        final SharedPref sharedPref = new SharedPref( context );
        String userId = sharedPref.getString( "_userID" );
        if (!userId.equals( "" )) {
            final String data = "{\"id_user\":" + JSONObject.quote( userId ) + ", \"token\":" + JSONObject.quote( token ) + "}";
            Log.e("URL send token", "https://api.backend.example/add_token_new/");
            StringRequestMethod srl = new StringRequestMethod( context.getApplicationContext(), "https://api.backend.example/add_token_new/", "POST", data );
            srl.setCustomListener( new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String result) {
                    sharedPref.setString( "fire_token", token );
                    if (listener != null) listener.onData(null);
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    if (listener != null) listener.onError(context.getString( R.string.con_failed ));
                }
            } );
            srl.call();
        }
    }

    /**
     * Loads the per-user service menu and passes it on as a compact JSON array string. A missing
     * user id gives a toast and onError. A false "success", a parse failure or a network error all
     * call onData with the same fixed fallback list of twelve entries, so a caller that has a user
     * id always receives a menu.
     */
    public static void checkSpeedIDServices(final Context context, final OnData listener)
    {
        final SharedPref sharedPref = new SharedPref( context );
        String userId = sharedPref.getString( SharedPref.TAG_USERID );
        if (userId.equals( "" )) {
            Toast.makeText( context, context.getString( R.string.account_error ), Toast.LENGTH_SHORT ).show();
            listener.onError("userID null");
            return;
        }

        StringRequestMethod sm = new StringRequestMethod( context, Server.GET_SPEEDID_MENU_SERVICES + "/" + userId, "GET" );
        sm.setCustomListener( new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String result) {
                try {
                    JSONObject jsonObject = new JSONObject( result );

                    if(!jsonObject.getBoolean( "success" )) {
                        listener.onData("[{\"id\":\"3\", \"name\":\"SpeedQ\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"4\", \"name\":\"SpeedNews\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"5\", \"name\":\"SpeedReport\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"7\", \"name\":\"SpeedParking\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"9\", \"name\":\"SpeedSOS\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"8\", \"name\":\"SpeedMeter\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"2\", \"name\":\"SpeedResto\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"1\", \"name\":\"SpeedSales\",  \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"10\", \"name\":\"SpeedOrder\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"11\", \"name\":\"SpeedTask\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"12\", \"name\":\"SpeedEdu\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"14\", \"name\":\"SpeedTour\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"}]");

                        return;
                    }
                    // The two flag checks together rewrite OPT_CHECK when "verify_ulang" is 1:
                    // "cek_otp" 1 stores "2" and "cek_otp" 0 stores "3". Either value sends
                    // checkLoginData to the OTP screen on its next round. If either key is
                    // missing, OPT_CHECK is left unchanged.
                    if (jsonObject.has( "verify_ulang" ) &&  jsonObject.getInt( "verify_ulang" ) == 1 && jsonObject.has( "cek_otp" ) && jsonObject.getInt( "cek_otp" ) == 1) {
                        sharedPref.setString( SharedPref.OPT_CHECK, "2" );
                    }
                    if (jsonObject.has( "verify_ulang" ) &&  jsonObject.getInt( "verify_ulang" ) == 1 && jsonObject.has( "cek_otp" ) && jsonObject.getInt( "cek_otp" ) == 0) {
                        sharedPref.setString( SharedPref.OPT_CHECK, "3" );
                    }

                    // Each server item is renamed into the cached shape: id_aplikasi becomes id,
                    // layanan becomes name, status_tampil becomes show, status_aktif becomes
                    // active, and pesan and pesan_eng become message and messageEng. The last two
                    // default to "" when absent.
                    JSONArray jsonArray = jsonObject.getJSONArray( "data" );
                    StringBuilder data = new StringBuilder( "[" );
                    // An empty server array produces "[]", which is still stored as the cached
                    // menu, so checkLoginData does not fetch it again.
                    if (jsonArray.length() > 0) {
                        String id, name, show, active, message = "", messageEng="";
                        for (int inc = 0; inc < jsonArray.length(); inc++) {
                            id = jsonArray.getJSONObject( inc ).getString( "id_aplikasi" );
                            active = jsonArray.getJSONObject( inc ).getString( "status_aktif" );
                            if (id.equals( "8" )) { // speedmeter
                                // Besides building the menu, these two entries set city-support
                                // flags: active "1" gives true and any other value gives false.
                                // For example, id "9" with status_aktif "0" stores
                                // citySupportSOS=false.
                                sharedPref.setBoolean( "citySupportMeter", (active.equals( "1" ) ? true : false) );
                            }

                            if (id.equals( "9" )) { // speedsos
                                sharedPref.setBoolean( "citySupportSOS", (active.equals( "1" ) ? true : false) );
                            }

                            message = jsonArray.getJSONObject( inc ).has( "pesan" ) ? jsonArray.getJSONObject( inc ).getString( "pesan" ) : "";
                            messageEng= jsonArray.getJSONObject( inc ).has( "pesan_eng" ) ? jsonArray.getJSONObject( inc ).getString( "pesan_eng" ) : "";
                            data.append("{\"id\":\"")
                                    .append(id)
                                    .append("\", ")
                                    .append("\"name\":\"")
                                    .append(jsonArray.getJSONObject( inc ).getString( "layanan" ))
                                    .append("\", ")
                                    .append("\"show\":\"")
                                    .append(jsonArray.getJSONObject( inc ).getString( "status_tampil" ))
                                    .append("\", ")
                                    .append("\"active\":\"")
                                    .append(active)
                                    .append("\", ")
                                    .append("\"message\":\"")
                                    .append(message)
                                    .append("\", ")
                                    .append("\"messageEng\":\"")
                                    .append(messageEng)
                                    .append("\"}");

                            // The separator is added only between items. With three items, commas
                            // follow indexes 0 and 1 and the last item is followed directly by
                            // "]".
                            if (inc < (jsonArray.length() - 1)) data.append(", ");
                        }
                    }
                    data.append( "]" );

                    listener.onData(data.toString());
                } catch (JSONException e) {
                    // A parse failure anywhere above, including a missing "data" array, falls back
                    // to the same fixed list, and any flags already written for earlier items stay
                    // stored.
                    listener.onData("[{\"id\":\"3\", \"name\":\"SpeedQ\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"4\", \"name\":\"SpeedNews\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"5\", \"name\":\"SpeedReport\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"7\", \"name\":\"SpeedParking\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"9\", \"name\":\"SpeedSOS\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"8\", \"name\":\"SpeedMeter\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"2\", \"name\":\"SpeedResto\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"1\", \"name\":\"SpeedSales\",  \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"10\", \"name\":\"SpeedOrder\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"11\", \"name\":\"SpeedTask\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"12\", \"name\":\"SpeedEdu\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"14\", \"name\":\"SpeedTour\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"}]");
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText( context, context.getString( R.string.con_failed_retry ), Toast.LENGTH_SHORT ).show();
                listener.onData("[{\"id\":\"3\", \"name\":\"SpeedQ\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"4\", \"name\":\"SpeedNews\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"5\", \"name\":\"SpeedReport\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"7\", \"name\":\"SpeedParking\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"9\", \"name\":\"SpeedSOS\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"8\", \"name\":\"SpeedMeter\", \"show\":\"1\", \"active\":\"0\", \"message\":\"\", messageEng:\"\"},{\"id\":\"2\", \"name\":\"SpeedResto\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"1\", \"name\":\"SpeedSales\",  \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"10\", \"name\":\"SpeedOrder\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"11\", \"name\":\"SpeedTask\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"12\", \"name\":\"SpeedEdu\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"},{\"id\":\"14\", \"name\":\"SpeedTour\", \"show\":\"1\", \"active\":\"1\", \"message\":\"\", messageEng:\"\"}]");
            }
        } );
        sm.call();
    }

    /**
     * Configures Google sign-in to request an ID token, a server auth code and the email for the
     * configured web client id, then sets the Firebase UI language to the stored language code. It
     * starts the sign-in screen with LOGIN_GOOGLE_NUMBER. The result returns through the
     * Activity's onActivityResult, which has to call this class's onActivityResult.
     */
    public void signInWithGoogleAcc()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestServerAuthCode(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        LanguageManager languageManager = new LanguageManager(context);
        FirebaseAuth.getInstance().setLanguageCode(languageManager.getLanguage());

        // The built-in loader is shown only when no external sign-in listener is set; the dismiss
        // calls later check for null because lvSignin stays null otherwise.
        if(googleSignInListener == null)
        {
            Log.e("googleSignInListener", "null");
            lvSignin = new LoaderView( context );
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, LOGIN_GOOGLE_NUMBER);
    }

    /**
     * Handles only LOGIN_GOOGLE_NUMBER and ignores any other request code. It turns the returned
     * intent into a sign-in task and registers complete, failure and cancel listeners on it. On
     * success it goes on to firebaseAuthWithGoogle.
     */
    public void onActivityResult( final int requestCode, final Intent data, final OnData listener)
    {
        if (requestCode == LOGIN_GOOGLE_NUMBER) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            task.addOnCompleteListener( new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task)
                {
                    try {
                        // getResult with ApiException.class rethrows a failed sign-in as an
                        // ApiException carrying the status code that the catch block below
                        // inspects.
                        final GoogleSignInAccount account = task.getResult( ApiException.class );
                        DataLogin.this.firebaseAuthWithGoogle( context, account, new OnSignInEvent() {
                            @Override
                            public void onSignIn() {
                                // The external listener is told first, then checkLoginData runs
                                // again and now passes the email check, because
                                // firebaseAuthWithGoogle has stored TAG_EMAIL.
                                if(listener != null) listener.onData(null);

                                checkLoginData();
                            }

                            @Override
                            public void onFailed() {
                                if(listener != null) listener.onError("firebase failed");
                            }
                        });
                    } catch (ApiException e) {
                        e.printStackTrace();

                        Log.e("err", "er " + e.getMessage());

                        if (lvSignin != null) lvSignin.dismiss();

                        // A user cancellation shows a cancelled toast, a developer-configuration
                        // error is only logged, and any other status shows a generic toast. All
                        // three then report "firebase API error".
                        if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                        {
                            Toast.makeText( context, R.string.Canceled, Toast.LENGTH_LONG ).show();
                        }
                        else if (e.getStatusCode() == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
                            Log.e("error login", "firebase API error 10 SHA key don't match");
                        } else {
                            Log.e("error login", e.getMessage());
                            Toast.makeText( context, R.string.something_wrong, Toast.LENGTH_LONG ).show();
                        }

                        if(listener != null) listener.onError("firebase API error");
                    } catch (Exception e) {
                        Log.e("err", "er " + e.getMessage());

                        if (lvSignin != null) lvSignin.dismiss();

                        if(listener != null) listener.onError("firebase API error");
                    }
                }
            } );

            // Runs when the sign-in task fails; the complete listener above also runs for that
            // task, and this one adds the generic toast and error report.
            task.addOnFailureListener( new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (lvSignin != null) lvSignin.dismiss();

                    if(listener != null) listener.onError("firebase API error");
                    Log.e("error", e.getMessage());
                    Toast.makeText( context, R.string.something_wrong, Toast.LENGTH_LONG ).show();
                }
            } );

            // Runs only when the task is cancelled; it reports "cancelled" without showing any
            // toast.
            task.addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.e("cancelled", "true");
                    if (lvSignin != null) lvSignin.dismiss();

                    if(listener != null) listener.onError("cancelled");
                }
            });
        }
    }

    // Signs in to Firebase with the Google account and stores its email, name and photo
    private void firebaseAuthWithGoogle(final Context context, final GoogleSignInAccount acct, final OnSignInEvent listener) {
        // The Firebase credential is built from the account's ID token alone, with no access
        // token.
        final SharedPref sharedPref = new SharedPref( context );
        AuthCredential credential = GoogleAuthProvider.getCredential( acct.getIdToken(), null );
        FirebaseAuth.getInstance().signInWithCredential( credential )
                .addOnCompleteListener( (Activity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            String email = acct.getEmail();
                            String name = acct.getDisplayName();
                            Uri propic = acct.getPhotoUrl();

                            // An empty display name is treated like a missing one. In that case
                            // only a re-login toast appears: nothing is stored and neither
                            // onSignIn nor onFailed is called.
                            name = (name == null || name.equals( "" ) ? null : name);
                            if (name == null) {
                                Toast.makeText( context, R.string.relogin, Toast.LENGTH_LONG ).show();
                            } else {
                                // A missing email or photo is stored as the literal text "null".
                                // Such an email is non-empty, so checkLoginData still counts it as
                                // signed in.
                                email = (email == null ? "null" : email);
                                propic = (propic == null ? Uri.parse( "null" ) : propic);
                                sharedPref.setString( SharedPref.TAG_EMAIL, email );
                                sharedPref.setString( SharedPref.TAG_USERNAME, name );
                                sharedPref.setString( SharedPref.TAG_PHOTO, propic.toString() );

                                // The loader is dismissed before onSignIn, because onSignIn starts
                                // another checkLoginData round that shows its own loader.
                                if (lvSignin != null) lvSignin.dismiss();

                                listener.onSignIn();
                            }
                        } else {
                            Toast.makeText( context, context.getString( R.string.signin_fail ), Toast.LENGTH_LONG ).show();
                            listener.onFailed();
                        }
                    }
                } )
                .addOnFailureListener( new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (lvSignin != null) lvSignin.dismiss();
                        Toast.makeText( context, context.getString( R.string.signin_fail ), Toast.LENGTH_LONG ).show();
                        listener.onFailed();
                    }
                } );
    }

    /**
     * Signs out of Firebase first, then out of a Google sign-in client built with web_client_id.
     * The completion of the Google sign-out is not acted on.
     */
    public static void firebaseSignOut(Context context)
    {
        FirebaseAuth.getInstance().signOut();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestIdToken(context.getString(R.string.web_client_id))
                .requestServerAuthCode(context.getString(R.string.web_client_id))
                .requestEmail()
                .build());
        mGoogleSignInClient.signOut()
                .addOnCompleteListener( new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                } );
    }

    /**
     * Reports the Firebase sign-in result to onActivityResult: onSignIn after the account data is
     * stored, onFailed after a failed sign-in.
     */
    public interface OnSignInEvent
    {
        void onSignIn();
        void onFailed();
    }

    /**
     * Callback for every fetch step. onData carries the payload, or null when the step only writes
     * SharedPref; onError carries the text that checkLoginData usually shows in the exit popup.
     */
    public interface OnData
    {
        void onData(String data);
        void onError(String error);
    }

    /**
     * Invoked once checkLoginData finds every item present and no face check required.
     */
    public interface CallbackLogin
    {
        void callback();
    }

    /**
     * Lets the host replace the built-in Google sign-in; onSet is called whenever checkLoginData
     * finds no stored email.
     */
    public interface GoogleSignInListener
    {
        void onSet();
    }
}
