// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, com.google.android.gms.auth.api.signin), written from this app's callers; Play services can't be had here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.UUID;

/**
 * The account is the one typed on SignInActivity (email and name). It is kept in the app's
 * SharedPreferences file "gms_signin_standin" until GoogleSignInClient.signOut(). Its id token is an
 * unsigned JWT ({"alg":"none"}) whose payload holds sub, email and name; the Firebase Auth stand-in
 * reads it back from a GoogleAuthProvider credential. The photo URL is null.
 * GoogleSignInAccount and GoogleSignInOptions are served by play-services-base and used as they are.
 */
public final class GoogleSignIn {

    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "name";

    private static final String PREFS = "gms_signin_standin";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The result of SignInActivity: the account, or SIGN_IN_CANCELLED when nothing was signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME)));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences sp = prefs(context);
        String email = sp.getString(EXTRA_EMAIL, null);
        return email == null ? null : account(email, sp.getString(EXTRA_NAME, null));
    }

    static void save(Context context, String email, String name) {
        prefs(context).edit().putString(EXTRA_EMAIL, email).putString(EXTRA_NAME, name).apply();
    }

    static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount account(String email, String name) {
        String id = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(UTF8)).toString();
        long expirySeconds = System.currentTimeMillis() / 1000 + 3600;
        // play-services-base's public factory: id, idToken, email, displayName, givenName,
        // familyName, photoUrl, expiration (s), obfuscated id, granted scopes
        return GoogleSignInAccount.zaa(id, idToken(id, email, name), email, name, null, null, null,
                expirySeconds, id, new HashSet<Scope>());
    }

    private static String idToken(String id, String email, String name) {
        try {
            JSONObject payload = new JSONObject().put("sub", id).put("email", email).put("name", name);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(UTF8), flags) + "."
                    + Base64.encodeToString(payload.toString().getBytes(UTF8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
