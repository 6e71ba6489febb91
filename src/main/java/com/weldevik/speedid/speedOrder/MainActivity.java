/*
 * Shows a grid of up to nine orderable items loaded from a server, lets the user pick one (or pick
 * from the remaining items through a dialog), and submits the chosen item with the device
 * location. Control runs from onCreate to initLayout to loadDataBtn to populateLayout; item clicks
 * go through getItem or dialogInputOther; the order button runs confirmationSubmit,
 * checkGPSLocation, submitOrder and finishSubmit in that order. The selection fields idItem,
 * itemName, itemPrice and isItemSelected are shared by all these steps. The location retry
 * settings and the loader lv are kept across calls within one activity instance.
 */
package com.weldevik.speedid.speedOrder;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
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
import com.weldevik.speedid.utils.gps.CommonGPS;
import com.weldevik.speedid.utils.gps.MapIntentCustom;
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

public class MainActivity extends AppCompatActivity {

    /**
     * Gates the order button, and lets a granted permission resume the location step only when
     * something is already chosen.
     */
    private boolean isItemSelected = false;
    private String userId = "";
    /**
     * Selected item's name and price as strings from the server; confirmationSubmit parses
     * itemPrice with Integer.valueOf before showing it.
     */
    private String itemName = "", itemPrice = "";
    String idItem = "";
    /**
     * Built in onCreate from formatsymbols; the pattern 'Rp'#,##0 with '.' grouping turns 15000
     * into Rp15.000.
     */
    DecimalFormat formatIdr;
    DecimalFormatSymbols formatsymbols = new DecimalFormatSymbols(new Locale("in", "ID"));
    private SharedPref sharedPref;
    LoaderView lv;
    private boolean isLangIndo;
    /**
     * listItem receives server entries at positions 0 to 8 and listOtherItem the rest; loadDataBtn
     * only appends to them.
     */
    private final List<ItemOrderModel> listItem = new ArrayList<>();
    private final List<ItemOrderModel> listOtherItem = new ArrayList<>();
    /**
     * Nine layouts whose array index matches the listItem index, the view tag and the tx label
     * number.
     */
    private LinearLayout[] btnItems;
    private CircleImageView btnOrder;
    /**
     * minDistanceGPS, tryLocate and usingGPS are passed to CommonGPS.getLocation and changed by
     * onTimeOut, so each later attempt uses the adjusted values.
     */
    private int minDistanceGPS = 5;
    private int tryLocate = 0;
    private boolean usingGPS = false;
    private CommonGPS commonGPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedorder_main);
        sharedPref = new SharedPref(this);
        commonGPS = new CommonGPS(MainActivity.this);
        userId = sharedPref.getString("_userID");
        isLangIndo = true;

        // Rebuilt here so the currency symbol and the '.' grouping separator are set before
        // formatIdr is created from them.
        formatsymbols = new DecimalFormatSymbols(new Locale("in", "ID"));
        formatsymbols.setCurrencySymbol("Rp");
        formatsymbols.setGroupingSeparator('.');
        formatIdr = new DecimalFormat("'Rp'#,##0", formatsymbols);

        // Needs setContentView to have run first, because it looks up the views and then starts
        // the item load.
        initLayout();
    }

    /**
     * Restores only enabled items (status "1") to the normal background, so disabled buttons keep
     * their greyed look. Bounding by both lengths lets fewer than nine items work.
     */
    private void resetBgColor(){
        for(int i=0; i<btnItems.length && i<listItem.size();i++){
            if(listItem.get(i).status.equals("1")){
                btnItems[i].setBackground(getResources().getDrawable(R.drawable.btn_sos_cat0));
            }
        }
    }

    /**
     * Switches the order button to its active image once a selection exists; nothing in this class
     * switches it back.
     */
    private void setHilightOrderColor(){
        btnOrder.setImageDrawable(getResources().getDrawable(R.drawable.btn_order));
    }

    /**
     * Posts to the list endpoint. Buttons are filled only when success is true and data is
     * non-empty; otherwise they keep no listeners. The loader is dismissed in both callbacks.
     */
    private void loadDataBtn(){
        LoaderView lv = new LoaderView(this);

        StringRequestMethod stringRequestMethod = new StringRequestMethod(MainActivity.this, "https://api.orderservice.example:3000/list_Sorder", "POST");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try{
                    JSONObject jObj = new JSONObject(response);
                    if(jObj.getBoolean("success")){
                        JSONArray dataArr = jObj.getJSONArray("data");
                        if(dataArr.length()>0){
                            for(int a=0;a<dataArr.length();a++){
                                ItemOrderModel itemDefaultModel = new ItemOrderModel();
                                JSONObject dataObj = dataArr.getJSONObject(a);
                                itemDefaultModel.index = a;
                                itemDefaultModel.id = dataObj.optString("id");
                                itemDefaultModel.nama= dataObj.optString("nama");
                                itemDefaultModel.harga= dataObj.optString("harga");
                                itemDefaultModel.status= dataObj.optString("status");

                                // With twelve entries, positions 0 to 8 go to the grid and 9 to 11
                                // become the three choices in dialogInputOther.
                                if(a < 9){
                                    listItem.add(itemDefaultModel);
                                }

                                if(a >= 9){
                                    listOtherItem.add(itemDefaultModel);
                                }
                            }

                            populateLayout();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, R.string.error_parsing_data,Toast.LENGTH_SHORT).show();
                }
                // Reached after both a successful parse and a JSONException, so the loader always
                // closes on a response.
                lv.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(MainActivity.this, R.string.con_failed_retry,Toast.LENGTH_SHORT).show();
            }
        });
        stringRequestMethod.call();
    }

    /**
     * Copies the chosen listItem entry into the selection fields, then clears the other enabled
     * buttons, highlights this one and activates the order button. The index comes from a button
     * tag.
     */
    private void getItem(int index){
        isItemSelected = true;
        idItem = listItem.get(index).id;
        itemName = listItem.get(index).nama;
        itemPrice = listItem.get(index).harga;

        resetBgColor();
        btnItems[index].setBackground(getResources().getDrawable(R.drawable.btn_sos_cathi));
        setHilightOrderColor();
    }

    private void populateLayout(){
        // Buttons past the list size keep their layout defaults and get no listener.
        for(int a=0;a<9 && a<listItem.size();a++){
            btnItems[a].setBackground(getResources().getDrawable(R.drawable.btn_sos_cat0));
            // Position stored as a string tag so the shared click listener can tell which button
            // fired.
            btnItems[a].setTag(String.valueOf(a));

            // Expects each entry to have a whole-number harga; a non-numeric price throws below,
            // and nothing catches it.
            if(listItem.get(a).status.equals("1")){
                btnItems[a].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = v.getTag().toString();
                        // the last button opens the list of the remaining items
                        if(tag.equals("8")){
                            dialogInputOther();
                        }else{
                            // Turns the tag back into the listItem index, for example "3" selects
                            // listItem.get(3).
                            getItem(Integer.parseInt((String) v.getTag()));
                        }
                    }
                });

            }else{
                // Any status other than "1" greys the button out and removes its listener, so it
                // cannot be selected.
                btnItems[a].setBackground(getResources().getDrawable(R.drawable.btn_order_catdis));
                btnItems[a].setOnClickListener(null);
            }

            // Price labels are found by resource name tx0 to tx8, so the layout must define ids
            // with exactly these names.
            String textID = "tx"+a;
            TextView tx = findViewById(getResources().getIdentifier(textID, "id", getPackageName()));
            tx.setText(formatIdr.format(Integer.valueOf(listItem.get(a).harga)));
        }
    }

    private void initLayout() {

        LinearLayout lay0 = findViewById(R.id.lay_0);
        LinearLayout lay1 = findViewById(R.id.lay_1);
        LinearLayout lay2 = findViewById(R.id.lay_2);
        LinearLayout lay3 = findViewById(R.id.lay_3);
        LinearLayout lay4 = findViewById(R.id.lay_4);
        LinearLayout lay5 = findViewById(R.id.lay_5);
        LinearLayout lay6 = findViewById(R.id.lay_6);
        LinearLayout lay7 = findViewById(R.id.lay_7);
        LinearLayout lay8 = findViewById(R.id.lay_8);
        btnOrder = findViewById(R.id.btn_sos);
        // Starts in the inactive image until setHilightOrderColor runs after a selection.
        btnOrder.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos0));
        ImageView ivHistory = findViewById(R.id.iv_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Array order must follow lay_0 to lay_8 so that index i, tag i and label tx i refer to
        // the same item.
        btnItems = new LinearLayout[]{
                lay0, lay1, lay2, lay3, lay4, lay5, lay6, lay7, lay8
        };

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection only a toast is shown and no dialog opens.
                if(isItemSelected){
                    confirmationSubmit();
                }else{
                    String info = isLangIndo?"Mohon pilih Item!":"Please select Item!";
                    Toast.makeText(MainActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });

        TextView joinBtn = findViewById(R.id.joinBtn);
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Misc.openBrowser(MainActivity.this, "https://www.orderservice.example/smartcity.php");
            }
        });

        // Started last so that btnItems and the listeners exist before populateLayout runs from
        // the response.
        loadDataBtn();
    }

    @Override
    public void onBackPressed() {
        // Back, toolbar up and permission rejection all land here; the clear-task flags replace
        // the task with HomeLander instead of popping this screen, and super is not called.
        Intent intentHome = new Intent(this, HomeLander.class);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentHome);
    }

    private void openHistory(){
        startActivity(new Intent(this, OrderHistoryMain.class));
    }

    /**
     * Builds the summary from the stored name and phone and the current selection, for example
     * price "25000" shows as Rp25.000. Only SEND continues to the location step.
     */
    private void confirmationSubmit(){
        String topTitle = isLangIndo?"Konfirmasi":"Confirmation";
        String msg = (isLangIndo?"Nama: ":"Name: ")+sharedPref.getString("_nama") +"\n";
        msg += (isLangIndo?"Whatsapp: ":"Whatsapp: ")+sharedPref.getString("_telepon")+"\n";
        msg += (isLangIndo?"Produk: ":"Item: ")+itemName+"\n";
        msg += (isLangIndo?"Harga: ":"Price: ")+formatIdr.format(Integer.valueOf(itemPrice))+"\n";
        msg += "\n"+(isLangIndo?"Pastikan Anda sedang berada di lokasi pengiriman.":"Make sure you're at delivered location.") +"\n";

        String textSend = isLangIndo?"KIRIM":"SEND";
        String textCancel = isLangIndo?"BATAL":"CANCEL";

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(topTitle)
                .setMessage(msg)
                .setPositiveButton(textSend, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkGPSLocation();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(textCancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void infoNoLocationFound(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(isLangIndo?"Lokasi tidak ditemukan. Ulangi lagi!":"Location not found. Try Again!");

        String btnNegative = isLangIndo?"Tutup":"Close";

        builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * With permission, shows a loader and requests a location with 15000 as the timeout argument
     * and the current distance and provider flag. A result goes to submitOrder, which keeps this
     * loader open. Without permission, only a toast is shown.
     */
    private void checkGPSLocation(){
        if(commonGPS.isPermitted()) {

            lv = new LoaderView(this);
            lv.setMessage(isLangIndo ? "Mencari lokasi.." : "Finding location..");

            commonGPS.getLocation(15000, minDistanceGPS, usingGPS, new CommonGPS.OnLocationListener() {
                @Override
                public void onLocationResult(Location location) {
                    submitOrder(location);
                }

                @Override
                public void onTimeOut(Location location) {
                    // after the first timeout retry with GPS only and a wider distance
                    tryLocate++;
                    // First timeout: tryLocate becomes 1, usingGPS true and distance 15. Every
                    // later timeout sets usingGPS false and leaves distance at 15. Each timeout
                    // ends with the not-found dialog, and the user must press SEND again.
                    if (tryLocate == 1) {
                        usingGPS = true;
                        minDistanceGPS = 15;
                    } else {
                        usingGPS = false;
                    }
                    lv.dismiss();
                    infoNoLocationFound();
                }
            });
        }else{
            Toast.makeText(this, "Please activate GPS", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * JSONObject.quote escapes the text and wraps it in double quotes; String.valueOf turns a null
     * into the text "null" first.
     */
    private static String quote(String value){
        return JSONObject.quote(String.valueOf(value));
    }

    private void submitOrder(Location location){
        // The reverse-geocoded address is only logged and may be null; the order itself uses the
        // raw coordinates.
        Address loc = MapIntentCustom.getAddress(this, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

        if(loc!=null){
            Log.e("address:", loc.getAddressLine(0));
        }

        // Reuses the loader created in checkGPSLocation, so this method relies on that call having
        // run first.
        lv.setMessage("Submitting...");

        String nama = sharedPref.getString("_nama");
        String whatsapp = sharedPref.getString("_telepon");
        // An absent district key is sent as an empty string.
        String idKab = sharedPref.isContain(SharedPref.TAG_ID_DISTRICT)?sharedPref.getString(SharedPref.TAG_ID_DISTRICT):"";

        // JSON is assembled by hand; string fields pass through quote, while lat and long are
        // written as quoted decimals, for example "lat":"-6.2".
        String data = "{\"userId\":"+quote(userId)+", \"produk\":"+quote(itemName)+", \"id_produk\":"+quote(idItem)+", \"keterangan\":"+quote(itemName)+", \"harga\":"+quote(itemPrice)+", \"nama\":"+quote(nama)+", \"lat\":\""+location.getLatitude()+"\", \"long\":\""+location.getLongitude()+"\", \"wa\":"+quote(whatsapp)+", \"kabId\":"+quote(idKab)+"}";

        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, "https://api.orderservice.example:3000/add_Sorder", "POST", data);
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try{
                    // Only success true counts; false, a missing key or unparseable text all fall
                    // through to the failure toast.
                    if(new JSONObject(response).optBoolean("success")){
                        finishSubmit();
                        return;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                String info = isLangIndo?"Order gagal. Ulangi lagi!":"Order failed. Try Again!";
                Toast.makeText(MainActivity.this, info, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                String info = isLangIndo?"Kesalahan Koneksi. Ulangi lagi!":"Connection failed. Try Again!";
                Toast.makeText(MainActivity.this, info, Toast.LENGTH_SHORT).show();
                lv.dismiss();

            }
        });

        stringRequestMethod.call();
    }
    
    private void toPageHistory(){
        startActivity(new Intent(this, OrderHistoryMain.class));
    }
    
    /**
     * The dismiss listener opens the history screen whether the dialog closes through OK or any
     * other dismissal.
     */
    private void finishSubmit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SpeedOrder info");
        builder.setMessage(isLangIndo?"Kami telah menerima order anda. Mohon tunggu respon dari kami.":"We has received your report. Please wait for our response.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                toPageHistory();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lists the items beyond the first nine as "name (Rp…)". With -1 nothing is preselected, and
     * an empty list gives a dialog with no choices.
     */
    private void dialogInputOther(){
        final String[] items = new String[listOtherItem.size()];

        Log.e("listOtherItem",""+listOtherItem.size());

        for(int i=0;i<listOtherItem.size();i++){
            items[i] = listOtherItem.get(i).nama +" ("+formatIdr.format(Integer.valueOf(listOtherItem.get(i).harga))+")";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Item");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A pick copies that entry into the selection fields and highlights the ninth
                // button, since it opened this dialog.
                if(i > -1){
                    isItemSelected = true;
                    idItem = listOtherItem.get(i).id;
                    itemName = listOtherItem.get(i).nama;
                    itemPrice = listOtherItem.get(i).harga;

                    resetBgColor();
                    btnItems[8].setBackground(getResources().getDrawable(R.drawable.btn_sos_cathi));
                    setHilightOrderColor();
                }
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * After a grant, the location step resumes only if an item is already selected; a rejection
     * leaves through onBackPressed to HomeLander.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String sPermissions[], int gResults[]){
        commonGPS.onRequestPermissionsResult(requestCode, sPermissions, gResults, new CommonGPS.OnCheckPermission() {
            @Override
            public void onGranted(int[] gResults) {
                if(isItemSelected){
                    checkGPSLocation();
                }
            }

            @Override
            public void onReject() {
                onBackPressed();
            }
        });

        super.onRequestPermissionsResult(requestCode, sPermissions, gResults);
    }

}
