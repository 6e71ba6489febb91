/*
 * Checks and confirms the phone number before the OTP step. onCreate greets the user and pre-fills
 * the field, and the Next button runs confirmPhone, which validates and normalizes the number and
 * then asks the user to confirm it before handing off. Back asks before closing the whole app.
 */
package com.weldevik.speedid.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.CommonPopup;

/**
 * Phone number entry of the login flow. The number (a leading 0 becomes +62) is kept in
 * "phone_tmp" of the app store, which OTPReq0 sends when it updates the number, and handed to
 * OTPReq0 as PHONE_NUMBER.
 */
public class OTPReq1 extends AppCompatActivity {

    EditText edPhone;
    SharedPref sharedPref, spApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_req1_activity);

        // Two stores are used: the default one holds the profile (username, phone) and the
        // SHAREDPREF_APPS one holds phone_tmp.
        sharedPref = new SharedPref(this);
        spApps = new SharedPref(this, SharedPref.SHAREDPREF_APPS);

        TextView tvUser = findViewById(R.id.tv_user);
        tvUser.setText(getString(R.string.hi_people) + " " + sharedPref.getString(SharedPref.TAG_USERNAME));

        edPhone = findViewById(R.id.ed_phone);
        String lastPhone = spApps.getString(SharedPref.PHONE_TMP);
        // A number confirmed earlier on this screen takes priority; the profile's TAG_TELEPON is
        // shown only when phone_tmp is empty.
        edPhone.setText(lastPhone.equals("") ? sharedPref.getString(SharedPref.TAG_TELEPON) : lastPhone);

        Button btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPhone();
            }
        });
    }

    private void confirmPhone() {
        String phone = edPhone.getText().toString().trim();
        // Only the trimmed length is checked, before normalization, so any entry of 9 characters
        // or fewer is rejected and no digit check is made.
        if (phone.length() < 10) {
            Toast.makeText(this, getString(R.string.please_fill_mobile_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only one leading 0 is replaced: "0812345678" becomes "+62812345678", while a number
        // already starting with "+62" passes unchanged.
        final String phoneFixed = phone.startsWith("0") ? "+62" + phone.substring(1) : phone;

        CommonPopup.customConfirmPopup(this, getString(R.string.title_phone_verify),
                getString(R.string.msg_phone_verify) + "\n\n" + phoneFixed, getString(R.string.ok), getString(R.string.cancel),
                new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        // The number is stored before OTPReq0 starts so it is pre-filled next
                        // time; finish takes this screen off the back stack.
                        spApps.setString(SharedPref.PHONE_TMP, phoneFixed);
                        Intent intent = new Intent(OTPReq1.this, OTPReq0.class);
                        intent.putExtra("PHONE_NUMBER", phoneFixed);
                        startActivity(intent);
                        finish();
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
    public void onBackPressed() {
        CommonPopup.customConfirmPopup(this, getString(R.string.warning), getString(R.string.are_you_sure_close_app),
                getString(R.string.ok), getString(R.string.cancel), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        // finishAffinity closes every activity in this task, so back on this
                        // screen leaves the app instead of returning to an earlier login screen.
                        finishAffinity();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
    }
}
