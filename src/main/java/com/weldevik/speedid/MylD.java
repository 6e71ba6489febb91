/*
 * Shows a QR code for a code that is either passed in through the intent or requested from the
 * server, and loads up to five images for an id from the intent. When the intent carries "code",
 * the QR is drawn locally with no network call. Otherwise generateCode fetches a code, shows it
 * and draws it, and onBackPressed later asks the server to delete that code. encodeAsBitmap turns
 * ZXing's module matrix into a black-on-white ARGB bitmap, using a character-set hint only when
 * guessAppropriateEncoding asks for one.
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

public class MylD extends AppCompatActivity {

  Bitmap bitmapBarcode = null;
  ImageView imgFullBarcode;
  String code, ket, id, contentsToEncode, fullData;
  TextView tvScan, tvKet, tvCode;
  ImageView imgBack;
  RequestQueue requestQueue;
  String key = "YOUR_KEY";
  String salt = "YOUR_SALT";
  byte[] iv = new byte[16];
  /**
   * Five slots for the images, where an empty string means no image. getImage fills the slots, and
   * loadImage only touches views whose slot is non-empty.
   */
  String[] imgs = {"", "", "", "", ""};
  ProgressDialog pd;
  /**
   * Opaque ARGB colours: BLACK is used for set modules and BACKGROUND for unset ones.
   */
  private static final int BLACK = 0xFF000000;
  private static final int BACKGROUND = 0xFFFFFFFF;
  String strEncode;
  /**
   * Stays empty until the server returns a code. onBackPressed treats a non-empty value as a code
   * that must be deleted on the server.
   */
  String unicCode = "";
  /**
   * Replaced from the intent only on the server branch, and deleteCode puts it into the delete
   * URL.
   */
  String idUser = "0";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fiture_qrcode_old);
    tvScan = findViewById(R.id.tv_scan);
    tvKet = findViewById(R.id.tv_description);
    imgBack = findViewById(R.id.imgBack);
    tvCode = findViewById(R.id.tv_code);
    imgFullBarcode = findViewById(R.id.imgFullBarcode);
    code = getIntent().getStringExtra("code");
    ket = getIntent().getStringExtra("des");
    id = getIntent().getStringExtra("id_antre");
    fullData = getIntent().getStringExtra("encoded");
    tvKet.setText(ket);

    // A supplied code is shown and drawn at once. Otherwise the code has to come from the server,
    // which needs a request queue and the user id.
    if (code != null) {
      tvCode.setText(code);
      tvScan.setVisibility(View.GONE);
      generateBarcode(code);
    } else {
      tvScan.setVisibility(View.GONE);
      requestQueue = Volley.newRequestQueue(this);
      idUser = getIntent().getStringExtra("id_user");
      generateCode();
    }
    // getImage creates the request queue when none exists yet, so it works on either branch above.
    if (id != null) {
      if (!id.equals("")) {
        getImage();
      }
    }
    imgBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

  }

  /**
   * Shows a progress dialog and makes one GET for the user's code. The dialog is dismissed on
   * every outcome. A reply with "error" true, or JSON that cannot be parsed, leaves the code text
   * and image unchanged.
   */
  private void generateCode() {
    pd = new ProgressDialog(this);
    pd.setTitle(getString(R.string.Generating_code));
    pd.setMessage(getString(R.string.please_wait));
    pd.show();
    String URL = "https://api.example/genuniq/" + idUser;
    StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            pd.dismiss();
            JSONObject jobj;
            try {
              jobj = new JSONObject(response);
              boolean error = jobj.getBoolean("error");
              if (!error) {
                unicCode = jobj.getString("uniqCode");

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
        // When the request fails the screen is closed. unicCode is still empty at this point, so
        // onBackPressed sends no delete.
        pd.dismiss();
        onBackPressed();

        Log.i("Load image", "Error: " + error.getMessage());
        Toast.makeText(MylD.this, R.string.Barcode_is_not_loaded, Toast.LENGTH_SHORT).show();
      }

    });

    // Uses a 10-second timeout and 0 retries, so a slow server is tried once and then reported as
    // an error.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        10000,
        0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    requestQueue.add(stringRequest);
  }

  /**
   * super runs first. Then a server-generated code is deleted if one was obtained, and finish is
   * called only when the code came from the intent.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (!unicCode.equals("")) {
      deleteCode();
    }
    if (code != null) {
      finish();
    }
  }

  /**
   * Stops the activity's own queue, created by generateCode or getImage, if either ran.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (requestQueue != null) {
      requestQueue.stop();
    }
  }

  private void deleteCode() {
    // Sent through the app-wide queue, so the delete outlives the screen.
    String URL = "https://api.example/deluniq/" + idUser + "/" + unicCode;

    StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            JSONObject jobj;
            Log.e("inidia", response);
            try {
              jobj = new JSONObject(response);
              jobj.getBoolean("error");
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {

      @Override

      public void onErrorResponse(VolleyError error) {
        Log.i("Load image", "Error: " + error.getMessage());
      }
    });

    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        10000,
        0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    GlobalClass.getInstance().getRequestQueue().add(stringRequest);
  }

  /**
   * Requests the images for id. The reply's "data" is read as text and then parsed as a JSON array
   * in a second step.
   */
  private void getImage() {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(this);
    }
    String URL = "https://api.example/getfoto_an/" + id;

    StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            JSONObject jobj;
            try {
              jobj = new JSONObject(response);
              boolean error = jobj.getBoolean("error");
              if (!error) {
                String data = jobj.getString("data");
                JSONArray array = new JSONArray(data);

                // imgs has five slots matching img1 to img5, so entries beyond the fifth are
                // ignored.
                for (int x = 0; x < array.length() && x < imgs.length; x++) {
                  try {
                    JSONObject obj = array.getJSONObject(x);
                    // Prefers "_img_url" and falls back to "_img". If an entry has neither key,
                    // the inner catch skips only that entry and the loop goes on.
                    imgs[x] = obj.has("_img_url") ? obj.getString("_img_url") : obj.getString("_img");

                    // Runs after each parsed entry, so the views fill in as entries arrive. Slots
                    // that are already set are loaded again on each call.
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
        Log.i("Load image", "Error: " + error.getMessage());
      }
    });

    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        10000,
        0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    requestQueue.add(stringRequest);
  }

  /**
   * Looks up all five views on every call, makes each view with a non-empty slot visible, and
   * hands its URL to Picasso. Views for empty slots are left as the layout set them.
   */
  private void loadImage() {
    ImageView img1 = findViewById(R.id.img1);
    ImageView img2 = findViewById(R.id.img2);
    ImageView img3 = findViewById(R.id.img3);
    ImageView img4 = findViewById(R.id.img4);
    ImageView img5 = findViewById(R.id.img5);

    if (!imgs[0].equals("")) {
      img1.setVisibility(View.VISIBLE);
      Picasso.get().load(imgs[0]).into(img1);
    }
    if (!imgs[1].equals("")) {
      img2.setVisibility(View.VISIBLE);
      Picasso.get().load(imgs[1]).into(img2);
    }
    if (!imgs[2].equals("")) {
      img3.setVisibility(View.VISIBLE);
      Picasso.get().load(imgs[2]).into(img3);
    }
    if (!imgs[3].equals("")) {
      img4.setVisibility(View.VISIBLE);
      Picasso.get().load(imgs[3]).into(img4);
    }
    if (!imgs[4].equals("")) {
      img5.setVisibility(View.VISIBLE);
      Picasso.get().load(imgs[4]).into(img5);
    }
  }

  private void Encode(String des) {
    String encText = Encryption.getDefault(key, salt, iv).encryptOrNull(des);
    strEncode = encText;

    generateBarcode(encText);
  }

  /**
   * Stores and shows whatever encodeAsBitmap returns. That includes null when the writer rejects
   * the content, which clears the image.
   */
  private void generateBarcode(String data) {
    try {

      Log.e("imgFullBarcode", data);

      Bitmap bitmap = encodeAsBitmap(data, BarcodeFormat.QR_CODE);
      bitmapBarcode = bitmap;
      imgFullBarcode.setImageBitmap(bitmap);

    } catch (WriterException e) {
      e.printStackTrace();
    }
  }

  /**
   * Saves the input into the contentsToEncode field first, so the field always holds the last
   * requested content, even null. The bitmap's size comes from the returned matrix, not from the
   * 800×800 request.
   */
  Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat format)
      throws WriterException {
    this.contentsToEncode = contentsToEncode;
    if (contentsToEncode == null) {
      return null;
    }
    // For Latin-1 content the hints stay null, so the writer falls back to its default character
    // set.
    Map<EncodeHintType, Object> hints = null;
    String encoding = guessAppropriateEncoding(contentsToEncode);
    if (encoding != null) {
      hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, encoding);
    }
    MultiFormatWriter writer = new MultiFormatWriter();
    BitMatrix result;
    try {
      result = writer.encode(this.contentsToEncode, format, 800, 800, hints);
    } catch (IllegalArgumentException iae) {

      return null;
    }
    int width = result.getWidth();
    int height = result.getHeight();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      // Pixels are stored row by row. For a width of 800, module (3, 2) lands at index 2×800+3 =
      // 1603.
      int offset = y * width;

      for (int x = 0; x < width; x++) {

        pixels[offset + x] = result.get(x, y) ? BLACK : BACKGROUND;
      }
    }

    // ARGB_8888 keeps the alpha byte of the opaque colour ints, so the pixels are copied
    // unchanged.
    Bitmap bitmap = Bitmap.createBitmap(width, height,
        Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }


  // UTF-8 is needed only when a character lies outside Latin-1
  private static String guessAppropriateEncoding(CharSequence contents) {
    // For example, "Ab" and "é" (0xE9) both return null, while a character such as U+20AC (above
    // 0xFF) returns "UTF-8".
    for (int i = 0; i < contents.length(); i++) {
      if (contents.charAt(i) > 0xFF) {
        return "UTF-8";
      }
    }
    return null;
  }
}
