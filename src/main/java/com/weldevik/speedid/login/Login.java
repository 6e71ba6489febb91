package com.weldevik.speedid.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;

/**
 * Entry screen of the login flow. It hands itself to DataLogin, which runs the login steps
 * (checkLoginData) and opens the screens each step needs; when all steps pass, the callback opens
 * HomeLander in a new task. When an account is needed, the Google sign-in button is shown.
 */
public class Login extends AppCompatActivity {

    DataLogin dataLogin;
    Button btnGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        btnGoogle = findViewById(R.id.btn_google);
        btnGoogle.setVisibility(View.GONE);
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGoogle.setVisibility(View.GONE);
                dataLogin.signInWithGoogleAcc();
            }
        });

        dataLogin = new DataLogin(this, new DataLogin.CallbackLogin() {
            @Override
            public void callback() {
                Intent intent = new Intent(Login.this, HomeLander.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        dataLogin.setGoogleLoginListener(new DataLogin.GoogleSignInListener() {
            @Override
            public void onSet() {
                btnGoogle.setVisibility(View.VISIBLE);
            }
        });
        dataLogin.checkLoginData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success DataLogin stores the account and continues with checkLoginData itself.
        dataLogin.onActivityResult(requestCode, data, new DataLogin.OnData() {
            @Override
            public void onData(String data) {
            }

            @Override
            public void onError(String error) {
                btnGoogle.setVisibility(View.VISIBLE);
            }
        });
    }
}
