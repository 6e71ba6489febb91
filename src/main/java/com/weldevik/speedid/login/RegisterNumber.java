/*
 * Collects the user's phone number before OTP verification. The field is filled from the
 * "_telepon" key, and Next needs at least 10 characters before a confirmation dialog appears.
 * Confirming turns a leading 0 into +62, saves the number and starts VerifyNumber with it in the
 * "PHONE_NUMBER" extra. Back returns to Login and wipes all of SharedPref.
 */
package com.weldevik.speedid.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.bumptech.glide.Glide;
import com.libizo.CustomEditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class RegisterNumber extends AppCompatActivity {

    private CustomEditText txtPhoneNumber;
    private Button btnNext;
    private ImageView mvBack;
    private boolean isLangIndo;
    SharedPref sharedPref;
    /**
     * Normalized number. Each method that sets it recomputes it from the field's current text.
     */
    String phonefixed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = new LanguageManager(this).getLanguage();
        isLangIndo = language.equals("in");
        language.equals("in");

        setContentView(R.layout.activity_register_number);

        sharedPref = new SharedPref(this);
        // Writes "appLanguage" only when the key is absent, so a value stored earlier is kept.
        if (!sharedPref.isContain("appLanguage")) {
            sharedPref.setString("appLanguage", language);
        }

        initLayout();
    }

    private void popupPhoneVerify() {
        String paramPhone = txtPhoneNumber.getText().toString().trim();

        // local numbers starting with 0 are converted to the +62 country prefix
        if (paramPhone.startsWith("08")) {
            // Only an "08" prefix is rewritten here: "08123456789" becomes "+628123456789". The
            // dialog below shows the trimmed text exactly as typed.
            phonefixed = "+62" + paramPhone.substring(1);
        } else {
            phonefixed = paramPhone;
        }

        final String title = getString(R.string.title_phone_verify);
        final String msg = getString(R.string.msg_phone_verify);
        View inflatedView = LayoutInflater.from(RegisterNumber.this)
                .inflate(R.layout.info_phone_verify, null);

        final AlertDialog dialog = new AlertDialog.Builder(RegisterNumber.this,
                R.style.versionAlertDialog)
                .create();
        dialog.setView(inflatedView);

        ((TextView) inflatedView.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) inflatedView.findViewById(R.id.tvMsg)).setText(msg);
        ((TextView) inflatedView.findViewById(R.id.tvMsg_phone)).setText(txtPhoneNumber.getText().toString().trim());

        TextView btnOk = (TextView) inflatedView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, because checkWithOTP finishes this activity.
                dialog.dismiss();
                checkWithOTP();
            }
        });

        TextView btnCancel = (TextView) inflatedView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (!RegisterNumber.this.isFinishing()) {
            dialog.show();
        }
    }

    private void checkWithOTP() {
        Intent intent = new Intent(this, VerifyNumber.class);
        // Clearing the task means back from VerifyNumber does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String phone = txtPhoneNumber.getText().toString().trim();

        // Unlike popupPhoneVerify, this rewrites any leading "0", not only "08".
        // For example, "0211234567" becomes "+62211234567".
        if (phone.startsWith("0")) {
            phonefixed = "+62" + phone.substring(1);
        } else {
            phonefixed = phone;
        }
        intent.putExtra("PHONE_NUMBER", phonefixed);

        // Saves the number before leaving, so a later visit fills the field with the "+62" form.
        savePhone();
        startActivity(intent);
        finish();
    }

    private void initLayout() {
        btnNext = (Button) findViewById(R.id.btnNext);
        mvBack = (ImageView) findViewById(R.id.mvBack);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length is counted on the untrimmed text. "0812345678" (10 characters) passes,
                // and a 9-character entry gets the toast.
                if (!txtPhoneNumber.getText().toString().equals("") && txtPhoneNumber.getText().toString().length() >= 10) {
                    popupPhoneVerify();
                } else {
                    String msg = isLangIndo ? "Isi Nomor WA/HP!" : "Enter Whatsapp/Phone Number!";
                    Toast.makeText(RegisterNumber.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPage();
            }
        });

        CircleImageView imgUser = (CircleImageView) findViewById(R.id.imgUser);

        txtPhoneNumber = (CustomEditText) findViewById(R.id.txtPhoneNumber);
        // Pre-fills the field with the number saved by savePhone, if any.
        txtPhoneNumber.setText(sharedPref.getString("_telepon"));

        String userName = sharedPref.getString("_nama");

        String imgProfile = sharedPref.getString("_foto");
        TextView txtUser = (TextView) findViewById(R.id.txtUser);
        txtUser.setText(userName);

        // The stored value is compared with the literal text "null". Any other value is loaded as
        // an image source, and otherwise the bundled profile drawable is shown.
        if (!imgProfile.equals("null")) {
            Glide.with(this).load(imgProfile).into(imgUser);
        } else {
            Glide.with(this).load(R.drawable.profile).into(imgUser);
        }

        TextView tvTermService = (TextView) findViewById(R.id.term_services_tv);
        tvTermService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTerm();
            }
        });
    }

    private void savePhone() {
        String phone = txtPhoneNumber.getText().toString().trim();
        if (phone.startsWith("0")) {
            phonefixed = "+62" + phone.substring(1);
        } else {
            phonefixed = phone;
        }

        // The same rule as checkWithOTP, so the stored value matches the extra sent to
        // VerifyNumber.
        sharedPref.setString("_telepon", phonefixed);
    }

    private void openTerm() {
        String url = "https://regionapp.example/term_id.html";
        // Opens the terms page in whatever app handles ACTION_VIEW for the URL.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Starts Login, then deletes every SharedPref entry, including the saved name, phone and
     * appLanguage, before finishing.
     */
    public void backPage() {
        startActivity(new Intent(this, Login.class));
        String msg = isLangIndo ? "Dibatalkan." : "Canceled";
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        sharedPref.deleteSharedPref();

        finish();
    }

    @Override
    public void onBackPressed() {
        backPage();
    }
}
