/*
 * Lets a user pick one item from a server-supplied catalogue and order it at their current GPS
 * position. onCreate prepares the price format and calls initLayout, which wires nine item buttons
 * and then fetches the catalogue. The first nine entries fill the buttons, and the rest are
 * offered through the ninth button's picker. Choosing an item from either place stores its id,
 * name and price in shared fields and sets isItemSelected, which the order button requires before
 * it opens a confirmation. Confirming starts a GPS fix, the fix is posted with the profile data,
 * and a successful post leads to the history screen.
 */
package com.weldevik.speedid.speedOrder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.gps.GPSManager;
import com.weldevik.speedid.utils.loader.LoaderView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity1 extends AppCompatActivity {

    /**
     * The nine item buttons in layout order. A button's position in this array is the listItem
     * index it shows, and position 8 opens the overflow picker instead of selecting.
     */
    private LinearLayout[] btnItems;
    private CircleImageView btnOrder;

    private SharedPref sharedPref;

    /**
     * Set by getItem or by the picker and never cleared in this class. It gates the order button.
     */
    private boolean isItemSelected = false;

    /**
     * Set true in onCreate and not changed anywhere in this class, so the Indonesian strings are
     * the ones shown.
     */
    private boolean isLangIndo;
    GPSManager gpsManager;
    LoaderView lvGps, lvs;
    /**
     * lat is assigned 0.0 inside lon's initializer, so both start at 0.0. Only a successful GPS
     * fix overwrites them.
     */
    Double lat, lon = lat = 0.0;

    private String userId = "";

    /**
     * The current selection, written by getItem or the overflow picker and read by
     * confirmationSubmit and submitOrder. itemPrice must hold an integer string, because both of
     * those parse it.
     */
    private String itemName = "";
    private String itemPrice = "";
    String idItem = "";

    DecimalFormat formatIdr;
    DecimalFormatSymbols formatsymbols = new DecimalFormatSymbols(new Locale("in", "ID"));

    /**
     * listItem receives catalogue entries at positions 0 to 8 and listOtherItem receives the rest,
     * in response order. Nothing here clears either list.
     */
    private final List<ItemOrderModel> listItem = new ArrayList<>();
    private final List<ItemOrderModel> listOtherItem = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speedorder_main);

        sharedPref = new SharedPref(MainActivity1.this);
        userId = sharedPref.getString("_userID");

        isLangIndo = true;

        // Rebuilt with a dot as grouping separator, so formatIdr turns 15000 into Rp15.000 and 500
        // into Rp500.
        formatsymbols = new DecimalFormatSymbols(new Locale("in", "ID"));
        formatsymbols.setCurrencySymbol("Rp");
        formatsymbols.setGroupingSeparator('.');
        formatIdr = new DecimalFormat("'Rp'#,##0", formatsymbols);

        // formatIdr is ready before initLayout starts the catalogue request, whose handler formats
        // prices.
        initLayout();

    }

    /**
     * Restores the default background on enabled buttons only, so disabled buttons keep their
     * disabled look. Buttons past the end of listItem are skipped.
     */
    private void resetBgColor() {
        for (int i = 0; i < btnItems.length && i < listItem.size(); i++) {
            if (listItem.get(i).status.equals("1")) {
                btnItems[i].setBackground(getResources().getDrawable(R.drawable.btn_sos_cat0));
            }
        }
    }

    private void setHilightOrderColor() {
        // Switches the order button to its active image. initLayout gives it btn_sos0, and nothing
        // in this class switches it back.
        btnOrder.setImageDrawable(getResources().getDrawable(R.drawable.btn_order));
    }

    /**
     * Posts to the catalogue endpoint and splits the returned data array by position between
     * listItem and listOtherItem. The buttons are bound only when success is true and data is
     * non-empty. A parse error shows a toast, and lv is dismissed on every response path.
     */
    private void loadDataBtn() {

        LoaderView lv = new LoaderView(this);

        String url = "https://api.service.example/list_Sorder";
        StringRequestMethod strreq = new StringRequestMethod(this, url, "POST");
        strreq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {

            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jso = new JSONObject(response);
                    if (jso.getBoolean("success")) {
                        JSONArray jsa = jso.getJSONArray("data");
                        if (jsa.length() > 0) {
                            for (int i = 0; i < jsa.length(); i++) {
                                ItemOrderModel mdl = new ItemOrderModel();
                                JSONObject jo = jsa.getJSONObject(i);
                                // index records the position in the full response, so the tenth
                                // entry keeps 9 even though it sits first in listOtherItem.
                                mdl.index = i;
                                // optString yields an empty string for a missing key instead of
                                // throwing. A status of "1" later marks the button as enabled.
                                mdl.id = jo.optString("id");
                                mdl.nama = jo.optString("nama");
                                mdl.harga = jo.optString("harga");
                                mdl.status = jo.optString("status");
                                // With 12 entries, positions 0 to 8 go to the buttons and 9 to 11
                                // go to the picker list.
                                if(i<9) listItem.add(mdl);
                                if(i>=9) listOtherItem.add(mdl);
                            }

                            // populateLayout binds only the buttons that have an entry in
                            // listItem.
                            populateLayout();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity1.this, R.string.error_parsing_data, Toast.LENGTH_SHORT).show();
                }

                lv.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(MainActivity1.this, R.string.con_failed_retry, Toast.LENGTH_SHORT).show();
            }
        });
        strreq.call();
    }

    /**
     * Stores listItem[index] as the selection. It clears the highlight on every enabled button
     * before marking the chosen one, so only one button is highlighted at a time.
     */
    private void getItem(int index) {
        isItemSelected = true;
        idItem = listItem.get(index).id;
        itemName = listItem.get(index).nama;
        itemPrice = listItem.get(index).harga;

        resetBgColor();
        btnItems[index].setBackground(getResources().getDrawable(R.drawable.btn_sos_cathi));
        setHilightOrderColor();
    }

    /**
     * Binds the first nine listItem entries, or fewer when the catalogue is shorter, to buttons.
     * Each button gets its index as a tag, an enabled or disabled look, a click handler only when
     * status is "1", and its formatted price.
     */
    private void populateLayout() {
        for (int i = 0; i < 9 && i < listItem.size(); i++) {
            btnItems[i].setBackground(getResources().getDrawable(R.drawable.btn_sos_cat0));
            // The click handler reads the tag back to learn which button was pressed.
            btnItems[i].setTag(String.valueOf(i));

            if (listItem.get(i).status.equals("1")) {
                btnItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The last button opens the list of the remaining items
                        String indexed = v.getTag().toString();
                        if(indexed.equals("8")){
                            dialogInputOther();
                        }else {
                            getItem(Integer.parseInt(indexed));
                        }

                    }
                });
            } else {
                btnItems[i].setBackground(getResources().getDrawable(R.drawable.btn_order_catdis));
                // Clearing the listener leaves a button with any status other than "1" without an
                // action.
                btnItems[i].setOnClickListener(null);
            }

            // Price views are found by name: for i = 3, the id named tx3 is looked up in this
            // package.
            String txId = "tx" + i;
            int resIdTx = getResources().getIdentifier(txId, "id", getPackageName());
            TextView tvPriceCat = (TextView) findViewById(resIdTx);

            // harga must parse as an int. A value of 15000 shows as Rp15.000.
            String hrgLocal = formatIdr.format(Integer.parseInt(listItem.get(i).harga));
            tvPriceCat.setText(hrgLocal);
        }
    }

    /**
     * Looks up the views and wires the toolbar, order, history and join handlers. It starts the
     * catalogue load last, because populateLayout indexes btnItems, which must already be set.
     */
    private void initLayout() {

        LinearLayout btn0 = (LinearLayout) findViewById(R.id.lay_0);
        LinearLayout btn1 = (LinearLayout) findViewById(R.id.lay_1);
        LinearLayout btn2 = (LinearLayout) findViewById(R.id.lay_2);
        LinearLayout btn3 = (LinearLayout) findViewById(R.id.lay_3);
        LinearLayout btn4 = (LinearLayout) findViewById(R.id.lay_4);
        LinearLayout btn5 = (LinearLayout) findViewById(R.id.lay_5);
        LinearLayout btn6 = (LinearLayout) findViewById(R.id.lay_6);
        LinearLayout btn7 = (LinearLayout) findViewById(R.id.lay_7);
        LinearLayout btn8 = (LinearLayout) findViewById(R.id.lay_8);


        btnOrder = (CircleImageView) findViewById(R.id.btn_sos);
        btnOrder.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos0));

        ImageView ivHistory = findViewById(R.id.iv_history);

        Toolbar toolbarNormal = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarNormal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbarNormal.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The array order matches lay_0 to lay_8. The listItem index and the tag check for "8"
        // both rely on this order.
        btnItems = new LinearLayout[]{btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8};

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a selection only a toast appears. The confirmation dialog needs itemName
                // and itemPrice to be set.
                if (isItemSelected) {
                    confirmationSubmit();
                } else {
                    String ok = "Mohon pilih Item!";
                    if (!isLangIndo) {
                        ok = "Please select Item!";
                    }
                    Toast.makeText(MainActivity1.this, ok, Toast.LENGTH_SHORT).show();
                }

            }
        });

        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistory();
            }
        });

        TextView tvJoin = findViewById(R.id.joinBtn);
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Misc.openBrowser(MainActivity1.this, "https://www.service.example/smartcity.php");
            }
        });

        loadDataBtn();
    }

    /**
     * Runs the normal back handling, then starts HomeLander in a new task that replaces the
     * current one, so this screen's back stack is cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(MainActivity1.this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openHistory() {

        Intent i = new Intent(MainActivity1.this, OrderHistoryMain.class);
        startActivity(i);
    }

    /**
     * Shows the user's stored name and phone together with the selected item and its formatted
     * price. SEND dismisses the dialog and starts the GPS lookup, while CANCEL only dismisses it.
     * Parsing itemPrice here requires the selection to hold an integer price.
     */
    private void confirmationSubmit() {

        String ttlTx = "Confirmation";
        if (isLangIndo) {
            ttlTx = "Konfirmasi";
        }

        String pdTxt = "Name: " + sharedPref.getString("_nama") +
                "\n" + "Whatsapp: " + sharedPref.getString("_telepon") +
                "\n" + "Item: " + itemName +
                "\n" + "Price: " + formatIdr.format(Integer.parseInt(itemPrice)) +
                "\n\n" + "Make sure you're at delivered location." +
                "\n";

        if (isLangIndo) {
            pdTxt = "Nama: " + sharedPref.getString("_nama") +
                    "\n" + "Whatsapp: " + sharedPref.getString("_telepon") +
                    "\n" + "Produk: " + itemName +
                    "\n" + "Harga: " + formatIdr.format(Integer.parseInt(itemPrice)) +
                    "\n\n" + "Pastikan Anda sedang berada di lokasi pengiriman." +
                    "\n";
        }

        String textSend = "SEND";
        String textCancel = "CANCEL";

        if (isLangIndo) {
            textSend = "KIRIM";
            textCancel = "BATAL";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(ttlTx);
        builder.setCancelable(true);
        builder.setMessage(pdTxt);

        builder.setPositiveButton(textSend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                checkGPSLocation();
            }
        });

        builder.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Creates a new GPSManager for each confirmation and starts it. The loader shows while a fix
     * is in progress. Only onSuccess proceeds: it stores the coordinates and calls submitOrder.
     * Both error callbacks hide the loader and show the message they receive.
     */
    private void checkGPSLocation() {

        String msgTx = "Finding location..";
        if (isLangIndo) {
            msgTx = "Mencari lokasi..";
        }
        lvGps = new LoaderView(this, msgTx);

        // gpsManager is kept in a field so the lifecycle and result callbacks at the end of the
        // class can forward to it.
        gpsManager = new GPSManager(this, new GPSManager.GPSListener() {
            @Override
            public void onSuccess(double latitude, double longitude) {

                lvGps.dismiss();

                lat = latitude;
                lon = longitude;

                submitOrder();
            }

            @Override
            public void onProcesses() {
                lvGps.show();
            }

            @Override
            public void onError(String s) {
                lvGps.hide();
                Toast.makeText(MainActivity1.this, s, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPermitted() {
            }

            @Override
            public void onErrorSetting(String s) {
                lvGps.hide();
                Toast.makeText(MainActivity1.this, s, Toast.LENGTH_SHORT).show();

            }
        });
        gpsManager.startGPS();
    }

    // Quotes and escapes a value for the hand-built JSON body
    private static String jsonValue(Object value) {
        // String.valueOf runs first, so every value, numbers included, is sent as a JSON string. A
        // latitude of -6.2 becomes "-6.2", and a null becomes the quoted text null.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Posts the order with the selection, the stored profile fields, the GPS coordinates and the
     * district id. The receipt dialog opens only when the response has success set to true. Any
     * other reply, including text that fails to parse, shows the failure toast.
     */
    private void submitOrder() {

        String msgTx = "Submitting...";
        lvs = new LoaderView(this, msgTx);

        String url = "https://api.service.example/add_Sorder";

        String nama = sharedPref.getString("_nama");
        String telepon = sharedPref.getString("_telepon");
        String kabId = "";
        // kabId stays empty when no district has been stored.
        if (sharedPref.isContain(SharedPref.TAG_ID_DISTRICT)) {
            kabId = sharedPref.getString(SharedPref.TAG_ID_DISTRICT);
        }

        // produk and keterangan both carry itemName. Every value passes through jsonValue, so
        // quotes in names are escaped rather than ending the string.
        String params = "{\"userId\":" + jsonValue(userId) + ", \"produk\":" + jsonValue(itemName) + ", \"id_produk\":" + jsonValue(idItem) + ", \"keterangan\":" + jsonValue(itemName) + ", \"harga\":" + jsonValue(itemPrice) + ", \"nama\":" + jsonValue(nama) + ", \"lat\":" + jsonValue(lat) + ", \"long\":" + jsonValue(lon) + ", \"wa\":" + jsonValue(telepon) + ", \"kabId\":" + jsonValue(kabId) + "}";

        StringRequestMethod strreq = new StringRequestMethod(this, url, "POST", params);
        strreq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {

            @Override
            public void onResponseCall(String response) {

                lvs.dismiss();
                // lvs is set to null after dismissal on both paths, because each submit creates
                // its own loader.
                lvs = null;

                // Only "success": true counts as accepted.
                try {
                    if (new JSONObject(response).optBoolean("success")) {
                        finishSubmit();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String failOrder = "Order failed. Try Again!";
                if (isLangIndo) {
                    failOrder = "Order gagal. Ulangi lagi!";
                }
                Toast.makeText(MainActivity1.this, failOrder, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponseErrorCall(VolleyError error) {

                String failCon = "Connection failed. Try Again!";
                if (isLangIndo) {
                    failCon = "Kesalahan Koneksi. Ulangi lagi!";
                }

                Toast.makeText(MainActivity1.this, failCon, Toast.LENGTH_SHORT).show();

                lvs.dismiss();
                lvs = null;


            }
        });
        strreq.call();
    }

    private void toPageHistory() {
        Intent intent = new Intent(MainActivity1.this, OrderHistoryMain.class);
        startActivity(intent);
    }

    /**
     * Any dismissal, by OK or by cancelling the dialog, opens the history screen through the
     * dismiss listener.
     */
    private void finishSubmit() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("SpeedOrder info");
        String msg = "We has received your report. Please wait for our response.";
        if (isLangIndo) {
            msg = "Kami telah menerima order anda. Mohon tunggu respon dari kami.";
        }

        b.setMessage(msg);
        b.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                toPageHistory();
            }
        });
        b.show();
    }

    /**
     * Lists listOtherItem as name-and-price choices, so an item priced 25000 shows its name
     * followed by (Rp25.000). Choosing one stores it as the selection and highlights button 8, the
     * button that opened the picker.
     */
    private void dialogInputOther(){
        final String[] gatherItem = new String[(listOtherItem.size())];

        Log.e("listOtherItem", ""+listOtherItem.size());

        for (int i = 0; i < listOtherItem.size(); i++) {
            gatherItem[i] = listOtherItem.get(i).nama+" ("+formatIdr.format(Integer.parseInt(listOtherItem.get(i).harga))+")";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Item");
        // -1 preselects nothing, and which is checked against -1 before it is used to index
        // listOtherItem.
        builder.setSingleChoiceItems(gatherItem, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which > -1) {
                    isItemSelected = true;
                    idItem = listOtherItem.get(which).id;
                    itemName = listOtherItem.get(which).nama;
                    itemPrice = listOtherItem.get(which).harga;

                    resetBgColor();
                    btnItems[8].setBackground(getResources().getDrawable(R.drawable.btn_sos_cathi));
                    setHilightOrderColor();

                }
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only after checkGPSLocation has created gpsManager. Before the first
        // confirmation these calls do nothing.
        if (gpsManager != null) gpsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (gpsManager != null) gpsManager.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gpsManager != null) gpsManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location work when the screen is destroyed, if a lookup was ever started.
        if (gpsManager != null) gpsManager.stopGPS();

    }
}
