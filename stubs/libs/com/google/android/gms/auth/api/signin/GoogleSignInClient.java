// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth), written from this app's callers; Play services can't be had here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Opens SignInActivity, where the user types the account's email and name. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }
}
