/*
 * Lets a signed-in user choose a province and district through RegionMenu, then POSTs that choice
 * to the server and keeps a local copy in SharedPref. The province and district labels show
 * "Loading..." while RegionMenu works. A cancel puts back the previous text and a failure blanks
 * the label. The OK button sends the request only when both IDs are nonzero. A successful response
 * stores the selection and shows a welcome dialog whose button opens the activity named by the
 * "nextPage" extra, clearing the task.
 */
package com.weldevik.speedid.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.RegionMenu;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

public class RegionForm extends AppCompatActivity {

    ImageView ivBack;
    Button btnOk;
    TextView tvCountry, tvProv, tvDistrict, txtUser;
    /**
     * nextPage is a class name relative to the com.weldevik.speedid package, read from the launch
     * extras.
     */
    String nextPage, crLang;
    RegionMenu regionMenu;
    /**
     * True only when LanguageManager reports "in"; it picks between the two hard-coded texts of
     * each message.
     */
    Boolean isLangIndo=false;
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_region);
        crLang = new LanguageManager(this).getLanguage();
        isLangIndo=crLang.equals("in");
        Bundle bundle = getIntent().getExtras();

        // Without extras nextPage stays null, so the class lookup in proceedOk throws
        // ClassNotFoundException, which is caught there.
        if(bundle !=null){
            nextPage = bundle.getString("nextPage");
        }

        sharedPref = new SharedPref(this);
        // RegionMenu holds the current selection (IDs, names, photo URL). This activity only reads
        // it and reflects it in the labels.
        regionMenu = new RegionMenu(this, crLang);

        // Runs after sharedPref and regionMenu are set, because the listeners and the greeting
        // built here use both.
        initLayout();
    }

    @Override
    public void onBackPressed() {
        // Confirming finishes the activity and then ends the process with System.exit. Cancelling
        // does nothing, so the screen stays.
        String msg = isLangIndo ? "Tutup aplikasi SpeedID?" : "Do you want to close SpeedID?";
        CommonPopup.simplePopup2(this, "in", msg,
                new CommonPopup.OnEvent(){
                    @Override
                    public void onOk() {
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void initLayout() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        // The back icon goes through the same exit confirmation as the hardware back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtUser = (TextView) findViewById(R.id.txtUser);
        txtUser.setText(getString(R.string.hi_people) + " " + sharedPref.getString("_nama"));

        tvCountry = (TextView) findViewById(R.id.tvCountry);
        // The country label is fixed text. Its tap hands off to selectCountry with no callback, so
        // nothing here changes the label afterwards.
        tvCountry.setText("Indonesia");
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionMenu.selectCountry();
            }
        });

        tvProv = (TextView) findViewById(R.id.tvProv);
        tvProv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the previous label for onCancel. If the label still reads "Loading..."
                // from an earlier tap that has not returned, it saves "" so a cancel never
                // restores the placeholder.
                final String last = tvProv.getText().toString().equals("Loading...") ? "" : tvProv.getText().toString();
                tvProv.setText("Loading...");
                regionMenu.selectProvince(new RegionMenu.OnProvince() {
                    @Override
                    public void onProvince(String id, String name) {
                        tvProv.setText(name);

                        // After a province change, the district label is cleared when RegionMenu
                        // reports no district, so a district name shown earlier is removed.
                        if(regionMenu.isEmptyDistrict())
                            tvDistrict.setText("");
                    }

                    @Override
                    public void onFailed() {
                        // A failed lookup blanks the label instead of restoring the old name.
                        tvProv.setText("");
                    }

                    @Override
                    public void onCancel() {
                        tvProv.setText(last);
                    }
                });
            }
        });

        tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        tvDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save-and-restore pattern as the province label, for the district.
                final String last = tvDistrict.getText().toString().equals("Loading...") ? "" : tvDistrict.getText().toString();
                tvDistrict.setText("Loading...");
                regionMenu.selectDistrict(new RegionMenu.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String name) {
                        tvDistrict.setText(name);
                    }

                    @Override
                    public void onFailed() {
                        tvDistrict.setText("");
                    }

                    @Override
                    public void onCancel() {
                        tvDistrict.setText(last);
                    }
                });
            }
        });

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ID of 0 counts as not selected. For example, with a province chosen and
                // district ID 0, only the toast appears and no request is sent.
                if (regionMenu.getDistrictID() == 0 || regionMenu.getProvinceID() == 0) {
                    String msg = isLangIndo ? "Mohon isi wilayah" : "Please select your region";
                    Toast.makeText(RegionForm.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    proceedOk();
                }
            }
        });
    }

    /**
     * Shows a LoaderView, then POSTs userId, provId and kabId. Both callbacks dismiss the loader.
     * Only the success path stores anything locally.
     */
    private void proceedOk() {
        final LoaderView loader = new LoaderView(this);
        // Each value is inserted into the JSON text by concatenation as a quoted string; province
        // ID 32 becomes "provId":"32".
        StringRequestMethod method = new StringRequestMethod(this, "https://id.regionapp.example:3000/update_kab_front", "POST",
                "{" +
                        "\"userId\":\"" + sharedPref.getString(SharedPref.TAG_USERID) + "\", " +
                        "\"provId\":\"" + regionMenu.getProvinceID() + "\", " +
                        "\"kabId\":\"" + regionMenu.getDistrictID() + "\"" +
                        "}");
        method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String rs) {
                loader.dismiss();

                // The selection reaches SharedPref only in the response callback, after the server
                // has replied.
                sharedPref.setString(SharedPref.TAG_ID_PROV, String.valueOf(regionMenu.getProvinceID()));
                sharedPref.setString(SharedPref.TAG_NAME_PROV, String.valueOf(regionMenu.getProvinceName()));
                sharedPref.setString(SharedPref.TAG_ID_DISTRICT, String.valueOf(regionMenu.getDistrictID()));
                sharedPref.setString(SharedPref.TAG_NAME_DISTRICT, regionMenu.getDistrictName());

                // The title takes the district name back from SharedPref, where it was just
                // written.
                final String title = getString(R.string.title_welcome_smartcity,sharedPref.getString(SharedPref.TAG_NAME_DISTRICT));
                final String msg = getString(R.string.message_welcome_smartcity);

                View inflatedView = LayoutInflater.from(RegionForm.this)
                        .inflate(R.layout.info_smartcity, null);

                final AlertDialog dialog = new AlertDialog.Builder(RegionForm.this,
                        R.style.versionAlertDialog)
                        .create();
                // Not cancelable, so the dialog's own button is the only way forward.
                dialog.setCancelable(false);
                dialog.setView(inflatedView);

                ((TextView) inflatedView.findViewById(R.id.tvTitle)).setText(title);
                ((TextView) inflatedView.findViewById(R.id.tvMsg)).setText(msg);

                Log.e("logo URL",regionMenu.getPhotoURL());
                // The photo is loaded only for a non-empty URL; otherwise the layout's default
                // image stays. Returning false from both listener methods lets Glide still set the
                // image, or ic_profile on error; the listener only hides the spinner.
                if(!regionMenu.getPhotoURL().equals("")){
                    final ProgressBar pbPhoto = (ProgressBar) inflatedView.findViewById(R.id.pbPhoto);
                    CircleImageView ivPhoto = (CircleImageView) inflatedView.findViewById(R.id.ivPhoto);
                    Glide.with(RegionForm.this).load(regionMenu.getPhotoURL())
                            .error(R.drawable.ic_profile)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    pbPhoto.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pbPhoto.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(ivPhoto);
                }

                TextView btnOk = (TextView) inflatedView.findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // For example, a nextPage of "x.Y" resolves to "com.weldevik.speedid.x.Y".
                        // NEW_TASK with CLEAR_TASK empties the back stack, so back does not return
                        // here.
                        Class nextClass = null;
                        try {
                            // nextPage names an activity class relative to the app package
                            nextClass = Class.forName("com.weldevik.speedid." + nextPage);
                            Intent i = new Intent(RegionForm.this, nextClass);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                            finish();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Skips showing the dialog if the activity is finishing by the time the response
                // arrives.
                if (!RegionForm.this.isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // The stored selection is unchanged, so the user can press OK again to retry.
                Toast.makeText(RegionForm.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                loader.dismiss();
            }
        });

        // Sends the request. The callbacks above run later, when the response or error arrives.
        method.call();
    }
}
