// Stand-in for Google Sign-In's account picker screen (play-services-auth), written from this app's callers; Play services can't be had here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screen behind GoogleSignInClient.getSignInIntent(): the user types the account's email
 * (android:id/text1) and name (android:id/text2), then "Sign in" (android:id/button1) signs that
 * account in and returns RESULT_OK; "Cancel" (android:id/button2) and Back return RESULT_CANCELED.
 */
public class SignInActivity extends Activity {

    private EditText email, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView info = new TextView(this);
        info.setText("Type the email and name of the account to sign in with.");
        root.addView(info);

        email = new EditText(this);
        email.setId(android.R.id.text1);
        email.setHint("Email");
        email.setSingleLine(true);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email);

        name = new EditText(this);
        name.setId(android.R.id.text2);
        name.setHint("Name");
        name.setSingleLine(true);
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        root.addView(name);

        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        root.addView(signIn);

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);

        setContentView(root);
    }

    private void signIn() {
        String e = email.getText().toString().trim();
        String n = name.getText().toString().trim();
        // Any trimmed address that matches Patterns.EMAIL_ADDRESS, paired with a non-blank name,
        // is accepted and saved as the signed-in account, with no check that such an account
        // exists; Google's own sign-in screen instead has the user choose or authenticate a real
        // Google account.
        if (!Patterns.EMAIL_ADDRESS.matcher(e).matches()) {
            email.setError("Enter an email address");
            return;
        }
        if (n.isEmpty()) {
            name.setError("Enter a name");
            return;
        }
        GoogleSignIn.save(this, e, n);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, e).putExtra(GoogleSignIn.EXTRA_NAME, n));
        finish();
    }
}
