/*
 * Sends the installed version name and the stored province, regency and user ids to a version
 * endpoint as soon as it is constructed. The endpoint's reply is used twice, in this order:
 * openDialog may show an update prompt, then checkVersionRespon hands an install-method array to
 * the optional listener. A failed request only shows a short toast, in Indonesian when the
 * language code is "in". Both static methods can also be called with a reply obtained elsewhere.
 * openDialog needs the context to be a HomeLander activity whose layout has the popup_update
 * container.
 */
package com.weldevik.speedid.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {

    /**
     * True only when the language code is exactly "in"; it chooses the error toast text.
     */
    private boolean isLangIndo;

    private Context context;

    private ResponListener listener = null;

    public CheckVersion(Context ctx, String lang) {
        initCheck(ctx, lang, null);
    }

    public CheckVersion(Context ctx, String lang, ResponListener listener) {
        initCheck(ctx, lang, listener);
    }

    private void initCheck(Context ctx, String lang, ResponListener listener) {
        context = ctx;
        this.listener = listener;
        // lang must not be null, or equals throws before any request is made.
        isLangIndo = lang.equals("in");
        String versi = "";
        try {
            PackageInfo packageInfor = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // If the package lookup fails, versi stays empty and is sent as "".
            versi = packageInfor.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        SharedPref sharedPref = new SharedPref(ctx);

        // Negative stored ids are clamped, so -1 is sent as "0".
        String idProv = String.valueOf(Math.max(sharedPref.getInt(SharedPref.LIVING_PROV_ID),0));
        String idKab = String.valueOf(Math.max(sharedPref.getInt(SharedPref.LIVING_KAB_ID),0));
        String userId = sharedPref.getString("_userID");

        // Every value is sent as a JSON string, e.g. {"versi":"1.2", "id_kab":"0", "id_prov":"12",
        // "id_user":"u7"}.
        String postParams = "{\"versi\":\"" + versi + "\", " +
                "\"id_kab\":\"" + idKab + "\", " +
                "\"id_prov\":\"" + idProv + "\", " +
                "\"id_user\":\"" + userId + "\"}";

        StringRequestMethod stringRequest = new StringRequestMethod(context, "https://version.service.example/versi_android", "POST", postParams);
        stringRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String s) {
                // The dialog is handled before the listener for the same reply.
                openDialog(context, s);
                checkVersionRespon(context, s, CheckVersion.this.listener);
            }

            @Override
            public void onResponseErrorCall(VolleyError volleyError) {
                errorVersion();
            }
        });
        // call() starts the request; the callbacks above run later, after this constructor has
        // returned.
        stringRequest.call();
    }

    private void errorVersion() {
        String message = "Check update version error.";
        if (isLangIndo) {
            message = "Cek versi update gagal.";
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without a listener nothing is parsed, and text that is not JSON returns without calling the
     * listener. The listener gets the "install" array only when "city" is "1", e.g.
     * {"city":"1","install":[...]}; otherwise it gets an empty array. If "install" is missing,
     * optJSONArray passes null.
     */
    public static void checkVersionRespon(Context context, String s, ResponListener listener) {
        if (listener != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String citySupport = jsonObject.optString("city");
            JSONArray jMethod = new JSONArray();
            if (citySupport.equals("1")) {
                Log.e("check version", "citySupport:"+ citySupport);
                jMethod = jsonObject.optJSONArray("install");
            }
            listener.onResponData(jMethod);
        }
    }

    public interface ResponListener{
        void onResponData(JSONArray jMethod);
    }

    /**
     * A null reply does nothing; a reply that fails to parse leaves isUpdate false, so no dialog
     * is shown.
     */
    public static void openDialog(Context context, String respon) {
        if (respon == null) {
            return;
        }
        boolean isUpdate = false;
        String size = "- mb";
        String type = "1";
        String text_form = "";
        String update_list = "-";

        try {
            JSONObject jsonObject = new JSONObject(respon);
            // A missing "type" means the optional update prompt, type "1".
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            } else {
                type = "1";
            }
            // getString throws when "message" is absent, which skips the remaining fields and
            // leaves isUpdate false.
            isUpdate = jsonObject.getString("message").equals("Update");
            // optString gives "" for absent keys, so missing texts render as empty.
            text_form = jsonObject.optString("form_text");
            update_list = jsonObject.optString("update_list");
            size = jsonObject.optString("update_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isUpdate) {
            // The cast needs an Activity context; findViewById returns null when popup_update is
            // not in the current layout.
            Activity activity = (Activity) context;
            LinearLayout popup_update = (LinearLayout) activity.findViewById(R.id.popup_update);
            popup_update.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_check_version, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            Button btn_update = (Button) view.findViewById(R.id.btn_update);
            // The dialog is created before the button listeners are set, so the listeners can
            // dismiss it.
            final AlertDialog ad = builder.create();
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText("Update SpeedID?");
            TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
            tvSize.setText("Download size: " + size);
            TextView txForm = (TextView) view.findViewById(R.id.tv_text_form);
            TextView txList = (TextView) view.findViewById(R.id.tv_update_list);

            // The flagged fromHtml overload exists from API 24; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txForm.setText(Html.fromHtml(text_form, Html.FROM_HTML_MODE_COMPACT));
                txList.setText(Html.fromHtml(update_list, Html.FROM_HTML_MODE_COMPACT));
            } else {
                txForm.setText(Html.fromHtml(text_form));
                txList.setText(Html.fromHtml(update_list));
            }

            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // Opens the app's store listing by https link and falls back to the
                        // market: scheme if no activity handles that link.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    }
                }
            });

            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            // cek type updateApp
            if (type.equals("2")) {
                btn_cancel.setText(R.string.close);
                ad.setCancelable(false);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.dismiss();
                        ((Activity) context).finish();
                        System.exit(0);
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            } else if (type.equals("1")) {
                ad.setCancelable(true);
                btn_cancel.setText("LATER");
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.dismiss();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }

            // The dialog is only shown for an activity that is not finishing, and is then passed
            // to HomeLander.setUpdateDialog, so the context must be a HomeLander.
            if (!activity.isFinishing()) {
                ad.show();
                ((HomeLander)context).setUpdateDialog(ad);
            }
        }
    }
}
