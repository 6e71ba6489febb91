/*
 * Lets the user pick an incident category and send a located emergency report. Tapping a category
 * tile records its server code in idMasalah and its label index in catSelected, and highlights the
 * tile. The SOS button is gated first on the district flag and then on a category being chosen.
 * After the user confirms, a location is captured through CommonGPS and posted as JSON; success
 * shows a notice that leads to the history screen. Location-timeout retries change the GPS
 * settings held in fields, so they carry over between attempts within this activity instance.
 */
package com.weldevik.speedid.speedSOS;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.gps.CommonGPS;
import com.weldevik.speedid.utils.gps.MapIntentCustom;
import com.weldevik.speedid.utils.loader.LoaderView;

import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity extends AppCompatActivity {

    private CircleImageView btnSOS;
    private LinearLayout btnkecelakaan, btnBencana, btnKriminal, btnTunaWisma,
            btnKebakaran, btnHewanliar, btnCovid19, btnSakit,btnOther;
    /**
     * Filled in initLayout in the same order as catList, so position i is the tile whose label
     * index is i; setHilightColor loops over it.
     */
    private LinearLayout[] btnCategories;
    private boolean isLangIndo;
    LanguageManager langMan;
    /**
     * Set by any category choice and never cleared, so after one pick the SOS button always goes
     * on to confirmation.
     */
    private boolean isCategoryReady = false;
    /**
     * Index into catList and catListEng, not the server code; -1 until a tile is chosen, and it is
     * only read once isCategoryReady is true.
     */
    private int catSelected = -1;
    /**
     * Free text typed for the "Other" category; only used when catSelected is 8.
     */
    private String catOther = "";
    private SharedPref sharedPref;
    private String userId = "";
    /**
     * Position i must match the on-screen label view "tx"+i and the tile order in btnCategories;
     * index 8 is the free-text category.
     */
    private final String[] catList = {
            "Covid-19", "Kecelakaan", "Kebakaran", "Kriminal","Sakit/Ambulance", "Hewan Liar", "Orang Gila/Terlantar", "Bencana Alam", "Lainnya"
    };
    /**
     * English labels in the same order as catList; shown when the stored language is not "in".
     */
    private final String[] catListEng = {
            "Covid-19", "Accident", "Fire", "Criminal","Illness/Ambulance", "Wild Animal", "Homeless", "Disaster", "Other"
    };
    /**
     * Distance argument for CommonGPS.getLocation; raised from 5 to 15 after the first timeout.
     */
    private int minDistanceGPS = 5;
    /**
     * Counts location attempts; starts at 1 and goes up once per timeout.
     */
    private int tryCapture = 1;
    /**
     * Passed to CommonGPS on each attempt; true only on the attempt right after the first timeout.
     */
    private boolean usingGPS = false;
    private CommonGPS commonGPS;
    /**
     * Created fresh in checkGPSLocation and dismissed from the GPS and network callbacks, so those
     * callbacks rely on checkGPSLocation having run first.
     */
    LoaderView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedsos_main);

        sharedPref = new SharedPref(this);
        commonGPS = new CommonGPS(this);
        userId = sharedPref.getString("_userID");
        langMan = new LanguageManager(this);
        // Only the exact code "in" picks the Indonesian texts; any other language value falls back
        // to English.
        isLangIndo = langMan.getLanguage().equals("in");
        initLayout();
    }

    /**
     * Passing null matches no tile, so every tile gets the normal background, which is how
     * initLayout resets them.
     */
    private void setHilightColor(LinearLayout id) {
        for (LinearLayout layout: btnCategories) {
            if(id==layout) {
                layout.setBackground(getResources().getDrawable(R.drawable.btn_sos_cathi));
                // The SOS button gets its active image the first time any tile is chosen and keeps
                // it after that.
                setHilightSOSColor();
            }else{
                layout.setBackground(getResources().getDrawable(R.drawable.btn_sos_cat0));
            }
        }
    }

    private void setHilightSOSColor() {
        btnSOS.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos));
    }

    private void initLayout() {
        btnBencana = findViewById(R.id.lay_7);
        btnHewanliar = findViewById(R.id.lay_5);
        btnKebakaran = findViewById(R.id.lay_2);
        btnkecelakaan = findViewById(R.id.lay_1);
        btnTunaWisma = findViewById(R.id.lay_6);
        btnKriminal = findViewById(R.id.lay_3);
        btnSakit = findViewById(R.id.lay_4);
        btnCovid19 = findViewById(R.id.lay_0);
        btnOther = findViewById(R.id.lay_8);

        btnSOS = findViewById(R.id.btn_sos);
        // The inactive image is shown until a category is chosen.
        btnSOS.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos0));

        for (int i=0;i<catList.length;i++){
            String id = "tx"+i;
            // Label views are looked up by name, so the layout must contain ids tx0 to tx8, one
            // per catList entry, or findViewById returns null here.
            int resId = getResources().getIdentifier(id, "id", getPackageName());
            TextView tx = (TextView) findViewById(resId);
            tx.setText(isLangIndo ? catList[i] : catListEng[i]);
        }

        ImageView iv_history = findViewById(R.id.iv_history);

        // Must be built before the setHilightColor call below, which iterates over it.
        btnCategories = new LinearLayout[]{
          btnCovid19, btnkecelakaan, btnKebakaran, btnKriminal, btnSakit, btnHewanliar, btnTunaWisma, btnBencana, btnOther
        };

        setHilightColor(null);
        btnkecelakaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idMasalah is the code sent to the server and catSelected is the label index, and
                // the two differ: this tile sends "1" and uses label 1, while Covid-19 sends "10"
                // with label 0.
                idMasalah = "1";
                catSelected = 1;
                isCategoryReady = true;
                setHilightColor(btnkecelakaan);
            }
        });
        btnKebakaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "2";
                catSelected = 2;
                isCategoryReady = true;
                setHilightColor(btnKebakaran);
            }
        });
        btnKriminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "3";
                catSelected = 3;
                isCategoryReady = true;
                setHilightColor(btnKriminal);
            }
        });
        btnCovid19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example of the mismatch: Covid-19 sends server code "10" but shows catList[0],
                // "Covid-19".
                idMasalah = "10";
                catSelected = 0;
                isCategoryReady = true;
                setHilightColor(btnCovid19);
            }
        });
        btnSakit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "5";
                catSelected = 4;
                isCategoryReady = true;
                setHilightColor(btnSakit);
            }
        });
        btnHewanliar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "8";
                catSelected = 5;
                isCategoryReady = true;
                setHilightColor(btnHewanliar);
            }
        });
        btnTunaWisma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Homeless sends server code "4" while its label is at index 6.
                idMasalah = "4";
                catSelected = 6;
                isCategoryReady = true;
                setHilightColor(btnTunaWisma);
            }
        });
        btnBencana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "7";
                catSelected = 7;
                isCategoryReady = true;
                setHilightColor(btnBencana);
            }
        });
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Other" tile only becomes selected once the dialog accepts a non-empty
                // description.
                dialogInputOther();
            }
        });
        btnSOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district flag is read on each tap, so a value stored later in SharedPref
                // takes effect without restarting the screen.
                boolean isCitySupport = sharedPref.getBoolean("citySupportSOS");
                if (isCitySupport) {
                    if (!isCategoryReady){
                        String toastInfo = (isLangIndo) ?
                                "Mohon pilih Kejadian!" : "Please select Incident!";
                        Toast.makeText(MainActivity.this, toastInfo, Toast.LENGTH_SHORT).show();
                    } else {
                        confirmationSubmit();
                    }
                }else{
                    cityNotSupportFeatures();
                }
            }
        });
        iv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed(){
        // Instead of the default finish, the home screen is started with NEW_TASK and CLEAR_TASK,
        // which clears the existing task, this activity included.
        Intent h = new Intent(this,HomeLander.class);
        h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(h);
    }
    private void openHistory() {
        Intent sosActHistoryMain = new Intent(MainActivity.this, SOSHistoryMain.class);
        startActivity(sosActHistoryMain);
    }

    private void cityNotSupportFeatures() {
        String cityName = sharedPref.getString(SharedPref.TAG_NAME_DISTRICT);
        String message = isLangIndo ?
                "Maaf " + cityName + " belum memiliki fitur ini. Ayo daftarkan kota Anda."
                : cityName + " not support this feature yet. Let's register your city."
                ;
        CommonPopup.simplePopup2(MainActivity.this,
                langMan.getLanguage(),
                R.style.SpeedIDDialogTheme,
                message,
                getString(R.string.more_info),
                getString(R.string.cancel),
                new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        // OK opens an external browser page; Cancel just closes the popup.
                        Misc.openBrowser(MainActivity.this, "https://cityapp.example/smartcity.php");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void cityNotSupportFeatures2() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainActivity.this, R.style.SpeedIDDialogTheme);
        String cityName = sharedPref.getString(SharedPref.TAG_NAME_DISTRICT);
        String message = isLangIndo ?
                "Maaf " + cityName + " belum mendukung fitur ini." : cityName + " not support this feature yet."
        ;
        builderSingle.setMessage(message);
        builderSingle.setNegativeButton(isLangIndo ? "Tutup" : "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.create().show();
    }

    private void confirmationSubmit() {
        // View
        String confirmationTitle = isLangIndo ? "Konfirmasi": "Confirmation";
        String usrName = isLangIndo ? "Nama: " + sharedPref.getString("_nama") :
                "Name: " + sharedPref.getString("_nama");
        String usrNoWa = (isLangIndo ? "Whatsapp: " : "Whatsapp: ")+ sharedPref.getString("_telepon");
        // A typed "Other" description is shown as it was typed; otherwise the label follows the
        // current language.
        String cat = (catSelected==8)? catOther : (isLangIndo) ? catList[catSelected] : catListEng[catSelected];
        String category = (isLangIndo) ? "Kejadian: "+cat : "Incident: "+cat;
        String doubleConfirmation = (isLangIndo) ?
                "Pastikan berada di lokasi kejadian." : "Make sure you're at the scene.";

        // Each part goes on its own line, with a blank line before the reminder to be at the
        // scene.
        String confirmMessage = usrName + "\n" + usrNoWa + "\n" +
                category + "\n" +"\n" + doubleConfirmation +"\n";
        String positive = (isLangIndo) ? "KIRIM" : "SEND";
        String negative = (isLangIndo) ? "BATAL" : "CANCEL";

        // Dialog
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(confirmationTitle)
                .setMessage(confirmMessage)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The location search starts only after the user confirms; cancelling
                        // sends nothing.
                        checkGPSLocation();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void infoNoLocationFound() {
        String message = (isLangIndo) ?
                "Lokasi tidak ditemukan. Ulangi lagi!" : "Location not found. Try Again!";
        String close = (isLangIndo) ? "Tutup" : "Close";
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setMessage(message);
        builderSingle.setNegativeButton(close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.create().show();
    }

    /**
     * A new loader is created on each attempt and must be set before getLocation runs, because
     * both callbacks dismiss it.
     */
    private void checkGPSLocation() {
        lv = new LoaderView(MainActivity.this);
        String location = (isLangIndo) ? "Mencari lokasi.." : "Finding location..";
        lv.setMessage(location);

        // When permission is missing the loader is closed and nothing is sent here;
        // onRequestPermissionsResult retries after a grant if a category is already chosen.
        if (commonGPS.isPermitted()) {
            // 15000 is passed as the timeout argument, with the distance and GPS mode taken from
            // the retry fields.
            commonGPS.getLocation(15000, minDistanceGPS, usingGPS, new CommonGPS.OnLocationListener() {
                @Override
                public void onLocationResult(Location location) {
                    submitSOS(location);
                }

                @Override
                public void onTimeOut(Location location) {
                    // Retry tuning: the first timeout makes tryCapture 2, so the next attempt uses
                    // GPS with distance 15; later timeouts (3, 4, …) turn GPS off again but keep
                    // distance 15.
                    tryCapture++;
                    if (tryCapture == 2) {
                        usingGPS = true;
                        minDistanceGPS = 15;
                    } else {
                        usingGPS = false;
                    }
                    lv.dismiss();
                    // No automatic retry; the user must press SOS again, and the new attempt uses
                    // the updated settings.
                    infoNoLocationFound();
                }
            });
        }else{
            lv.dismiss();
        }
    }

    /**
     * Server code of the chosen category; set together with catSelected by each tile listener and
     * by the "Other" dialog.
     */
    String idMasalah = "";
    /**
     * Turns a location into a POST request and reports success or failure to the user, closing the
     * loader in both cases.
     */
    private void submitSOS(Location location) {
        Address mAddress = MapIntentCustom.getAddress(this,
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude())
        );
        // The reverse-geocoded address is only logged and is not included in the request body.
        if (mAddress != null) {
            String alamat = mAddress.getAddressLine(0);
            Log.e("address:", alamat);
        }

        lv.setMessage("Submitting...");

        String usrName = sharedPref.getString("_nama");
        String usrNoWa = sharedPref.getString("_telepon");
        String kabtId = sharedPref.getString(SharedPref.TAG_ID_DISTRICT);
        // keterangan gets the typed description for "Other", otherwise the same Indonesian label
        // as permasalahan.
        String cat = (catSelected==8)? catOther : catList[catSelected];
        // permasalahan always uses the Indonesian catList label, whatever the display language;
        // for "Other" it is "Lainnya".
        String category = catList[catSelected];

        // Text fields go through jsonString for quoting and escaping, while lat and long are
        // written as quoted decimal strings straight from the doubles, e.g. "lat":"-6.2".
        String Bodi = "{\"userId\":"+jsonString(userId)+", \"permasalahan\":"+jsonString(category)+", \"id_masalah\":"+jsonString(idMasalah)+", \"keterangan\":"+jsonString(cat)+", \"nama\":"+jsonString(usrName)+", \"lat\":\""+location.getLatitude()+"\", \"long\":\""+location.getLongitude()+"\", \"wa\":"+jsonString(usrNoWa)+", \"kabId\":"+jsonString(kabtId)+"}";
        StringRequestMethod stringRequestMethod = new StringRequestMethod(MainActivity.this, "https://api.cityapp.example:3000/add_sos", "POST", Bodi);
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                // The success notice opens the history screen when it is dismissed.
                finishSubmit();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                String fail = (isLangIndo) ?
                        "Kesalahan Koneksi. Ulangi lagi!" : "Connection failed. Try Again!";
                Toast.makeText(MainActivity.this, fail, Toast.LENGTH_SHORT).show();
                // On failure the selection is kept, so pressing SOS again resends the same
                // category.
                lv.dismiss();
            }
        });
        stringRequestMethod.call();
    }

    // Quoted and escaped JSON string; null becomes "null" as text
    private static String jsonString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    private void toPageHistory() {
        Intent toHistory = new Intent(MainActivity.this, SOSHistoryMain.class);
        startActivity(toHistory);
    }

    private void finishSubmit() {
        // The title text is the same in both languages.
        String info = "SpeedSOS info";
        String msg = (isLangIndo) ?
                "Kami telah menerima laporan anda. Mohon tunggu respon dari kami." :
                "We has received your report. Please wait for our response." ;
        String ok = "OK";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(info);
        builder.setMessage(msg);

        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Runs on any dismissal, whether by OK, back, or tapping outside, so the history screen
        // opens every time.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                toPageHistory();
            }
        });

        builder.show();
    }

    /**
     * Shows a text-entry dialog; the selection changes only when the input is accepted.
     */
    private void dialogInputOther() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.ssos_input_other, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle((isLangIndo) ? catList[8] : catListEng[8]);
        builder.setView(subView);
        final EditText editText =(EditText)subView.findViewById(R.id.edittext);

        // A null listener is set here so the button exists; the real handler is attached after
        // show, because getButton returns the button only once the dialog is shown.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        final AlertDialog dialog = builder.show();
        Button okayBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Own click handler keeps the dialog open while the description is empty
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the empty string is rejected, so input of just spaces is accepted as a
                // description.
                if(!editText.getText().toString().equals("")) {
                    idMasalah = "9";
                    isCategoryReady = true;
                    catSelected = 8;
                    // The raw text is kept as typed and sent as keterangan in submitSOS.
                    catOther = editText.getText().toString();
                    setHilightColor(btnOther);
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(MainActivity.this, "Please fill description!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        commonGPS.onRequestPermissionsResult(requestCode, permissions, grantResults, new CommonGPS.OnCheckPermission() {
            @Override
            public void onGranted(int[] grantResults) {
                // Restarts the location search only when a category was already chosen, which
                // resumes a submission that stopped for missing permission.
                if (isCategoryReady) {
                    checkGPSLocation();
                }
            }

            @Override
            public void onReject() {
                Log.e("onReject","onBackpressed");
                // Refusing location access leaves this screen and goes back to the home screen.
                onBackPressed(); //tidak diijinkan akses GPS
            }
        });
    }
}
