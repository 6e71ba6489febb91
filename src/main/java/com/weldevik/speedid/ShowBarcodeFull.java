/*
 * Shows a full-screen QR code together with up to five photos. The code is either passed in by the
 * launching intent or, when none is passed, fetched as a unique code from the server. In onCreate,
 * a code from the intent is drawn at once; otherwise generateCode requests one, stores it in
 * unicCode and draws it, and onBackPressed later asks the server to delete it through deleteCode.
 * getImage fills imgs from a second request and loadImage shows each filled slot with Picasso.
 * Every drawing goes through generateBarcode and encodeAsBitmap, which turns a ZXing BitMatrix
 * into an ARGB bitmap.
 */
package com.weldevik.speedid;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldevik.speedid.modul.GlobalClass;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;

public class ShowBarcodeFull extends AppCompatActivity {

    ImageView imgFullBarcode, imgBack;
    TextView tvKet, tvScan, tvCode;

    /**
     * Key, salt and iv are only read by Encode, which passes them to Encryption.getDefault and
     * draws the encrypted string instead of the plain one.
     */
    String key = "YOUR_KEY";
    String salt = "YOUR_SALT";
    byte[] iv = new byte[16];

    /**
     * Holds the most recently drawn QR bitmap; a failed encode can leave it null.
     */
    Bitmap bitmapBarcode = null;
    String strEncode, contentsToEncode;

    /**
     * Opaque ARGB colours: BLACK for set matrix modules and WHITE for unset ones.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    String code, ket, id, fullData;
    /**
     * Five slots that map to img1 through img5; an empty string means no photo, so loadImage
     * leaves that view as the layout defines it.
     */
    String[] imgs = {"", "", "", "", ""};

    /**
     * An empty unicCode means the server has issued no code yet, which is what onBackPressed
     * checks before asking for a delete.
     */
    String unicCode= "", idUser = "0";
    ProgressDialog pd;
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fiture_qrcode);

        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvKet = (TextView) findViewById(R.id.tv_description);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvCode = (TextView) findViewById(R.id.tv_code);
        imgFullBarcode = (ImageView) findViewById(R.id.imgFullBarcode);

        code = getIntent().getStringExtra("code");
        ket = getIntent().getStringExtra("des");
        id = getIntent().getStringExtra("id_antre");

        fullData = getIntent().getStringExtra("encoded");


        tvKet.setText(ket);

        // With a code from the intent, no network call is made; otherwise the code comes from the
        // server. The scan label is hidden on both paths.
        if (code != null){
            tvCode.setText(code);
            tvScan.setVisibility(View.GONE);
            generateBarcode(code);
        } else {
            tvScan.setVisibility(View.GONE);
            // The queue must exist before generateCode runs, because generateCode adds to
            // requestQueue without a null check.
            requestQueue = Volley.newRequestQueue(this);
            idUser = getIntent().getStringExtra("id_user");
            generateCode();
        }


        // Photos are looked up on either path; getImage creates the queue itself when the code
        // path skipped it.
        if (id != null && !id.equals("")){
            getImage();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so that a server-issued code is also released when
                // the on-screen back icon is used.
                onBackPressed();
            }
        });

    }

    private void generateCode(){
        // The dialog is dismissed first in both the success and the error callback.
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.Generating_code));
        pd.setMessage(getString(R.string.please_wait));
        pd.show();

        String url = "https://api.service.example:3000/genuniq/" + idUser;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // Draws only when "error" is false. A missing or non-boolean "error"
                            // makes getBoolean throw; that exception is caught and logged, and the
                            // screen stays without a code.
                            if (responseObject.getBoolean("error") != true){
                                // Stored before drawing so that onBackPressed can release it even
                                // if encoding fails.
                                unicCode = responseObject.getString("uniqCode");
                                tvCode.setText(unicCode);

                                generateBarcode(unicCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Leaves the screen when the request fails; unicCode is still empty here, so no
                // delete request follows.
                onBackPressed();

                Log.i("Load image", "Error: " + error.getMessage() );
                Toast.makeText(ShowBarcodeFull.this, R.string.Barcode_is_not_loaded, Toast.LENGTH_SHORT).show();
            }
        });
        // 10 second timeout and zero retries, so Volley makes a single attempt and does not resend
        // the request that creates a code.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // release the generated unique code on the server
        if (!unicCode.equals("")){
            deleteCode();
        }
        if (code != null){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue stays null on the intent-code path when no photo id was passed, hence the
        // guard; only this local queue is stopped here.
        if (requestQueue != null) requestQueue.stop();
    }

    private void deleteCode(){
        // Sent through the app-wide queue, so the delete outlives the screen.

        String url = "https://api.service.example:3000/deluniq/" + idUser + "/" + unicCode;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("inidia", response);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            responseObject.getBoolean("error");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Load image", "Error: " + error.getMessage() );

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        GlobalClass.getInstance().getRequestQueue().add(stringRequest);
    }


    private void getImage(){
        // Created lazily because on the intent-code path onCreate never built a queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        String url = "https://api.service.example:3000/getfoto_an/" + id ;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("inidia", response);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // The "data" field is itself a JSON string, so it is parsed a second
                            // time into an array.
                            if (responseObject.getBoolean("error") != true){
                                String data = responseObject.getString("data");

                                JSONArray arrayListImg = new JSONArray(data);

                                // imgs has five slots, so entries beyond the fifth are ignored.
                                // Each entry is stored at its array index.
                                for (int i = 0; i < arrayListImg.length() && i < imgs.length; i++) {
                                    try {
                                        JSONObject objAtm = arrayListImg.getJSONObject(i);

                                        // Only the file name is stored; loadImage prefixes it with
                                        // the media base URL.
                                        imgs[i] = objAtm.getString("_img");

                                        // Each call redraws every non-empty slot, so after entry i
                                        // all filled slots 0 to i are loaded.
                                        loadImage();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Load image", "Error: " + error.getMessage() );

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    private void loadImage(){

        ImageView imageView1 = (ImageView) findViewById(R.id.img1);
        ImageView imageView2 = (ImageView) findViewById(R.id.img2);
        ImageView imageView3 = (ImageView) findViewById(R.id.img3);
        ImageView imageView4 = (ImageView) findViewById(R.id.img4);
        ImageView imageView5 = (ImageView) findViewById(R.id.img5);

        String baseURL = "https://media.service.example/storage/antre_l/";

        // Each slot is checked on its own, so a gap such as slots 0 and 2 filled still shows img1
        // and img3.
        if (!imgs[0].equals("")){
            imageView1.setVisibility(View.VISIBLE);
            Picasso.get().load(baseURL+imgs[0]).into(imageView1);
        }
        if (!imgs[1].equals("")){
            imageView2.setVisibility(View.VISIBLE);
            Picasso.get().load(baseURL+imgs[1]).into(imageView2);
        }
        if (!imgs[2].equals("")){
            imageView3.setVisibility(View.VISIBLE);
            Picasso.get().load(baseURL+imgs[2]).into(imageView3);
        }
        if (!imgs[3].equals("")){
            imageView4.setVisibility(View.VISIBLE);
            Picasso.get().load(baseURL+imgs[3]).into(imageView4);
        }
        if (!imgs[4].equals("")){
            imageView5.setVisibility(View.VISIBLE);
            Picasso.get().load(baseURL+imgs[4]).into(imageView5);
        }


    }

    private void Encode(String st){
        Encryption encryption = Encryption.getDefault(key, salt, iv);
        strEncode = encryption.encryptOrNull(st);

        generateBarcode(strEncode);
    }

    /**
     * A WriterException is only logged, and the image view keeps its previous content.
     */
    private void generateBarcode(String strEdcode) {
        try {
            Log.e("imgFullBarcode",""+strEdcode);

            bitmapBarcode = encodeAsBitmap(strEdcode, BarcodeFormat.QR_CODE);
            imgFullBarcode.setImageBitmap(bitmapBarcode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    Bitmap encodeAsBitmap(String contents, BarcodeFormat format) throws WriterException {
        contentsToEncode = contents;
        // A null input yields a null bitmap, and setImageBitmap(null) then clears the view.
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A charset hint is added only when a character falls outside Latin-1: "Café" gives null
        // and uses ZXing's default, while "東京" gives UTF-8.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // 800 by 800 is the requested size; the width and height are read back from the matrix
            // rather than assumed.
            result = writer.encode(contentsToEncode, format, 800, 800, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major layout: with width 800, module (5, 2) lands at index 2*800+5 = 1605.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the pixels array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            // 0xFF is the top of the Latin-1 range, so a single character above it forces UTF-8.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
