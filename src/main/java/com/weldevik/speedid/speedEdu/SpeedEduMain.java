/*
 * Shows the SpeedEdu class list and a tips pager. onCreate builds the views and calls loadKelas,
 * which fetches the class and tips lists and, on success, stores both as JSON text in SharedPref.
 * Whatever the outcome, loadKelas then calls populate, which reads only from SharedPref, so a
 * failed request still shows the last stored lists. populate fills listKelas and tips, refreshes
 * KelasAdapter and opens the tips pager while the guide flag is unset. initSpeedEdu sets that flag
 * and hides the pager; tapping a class stores its id and opens its lessons in a web view.
 */
package com.weldevik.speedid.speedEdu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.WebViewCustom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SpeedEdu: the classes from Get_Kelas_SpeedEdu; a class opens its lessons (Server.URL_EDU) in
 * WebViewCustom. The tips pager (SlideInfoAdapter) shows on the first visit and from the Tips
 * button; its last page closes it through initSpeedEdu. The last lists are kept for offline use.
 */
public class SpeedEduMain extends AppCompatActivity {
    /**
     * Holds the stored lists, the guide flag, the chosen class id and the user id that the URL
     * needs.
     */
    private SharedPref sp;
    /**
     * Set once in onCreate: true when the app language is "in", which picks the Indonesian text
     * keys over the English ones.
     */
    private boolean isLangIndo;
    private ViewPager pager;
    private RecyclerView rvKelas;
    private TextView tvEmpty;
    private ProgressBar pb;
    /**
     * Backing data for KelasAdapter, replaced whole by populate; it starts empty, so the adapter
     * counts zero rows before the first load.
     */
    private JSONArray listKelas = new JSONArray();
    /**
     * One text per tips page in the current language; when it is empty, showTips does nothing.
     */
    private String[] tips = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speededu_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sp = new SharedPref(this);
        isLangIndo = new LanguageManager(this).getLanguage().equals("in");

        pager = findViewById(R.id.pager);
        tvEmpty = findViewById(R.id.tv_empty);
        pb = findViewById(R.id.pb);
        rvKelas = findViewById(R.id.rv_kelas);
        rvKelas.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads listKelas directly, so it can be attached before any data arrives.
        rvKelas.setAdapter(new KelasAdapter());

        findViewById(R.id.btn_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips();
            }
        });

        loadKelas();
    }

    private void loadKelas() {
        pb.setVisibility(View.VISIBLE);
        StringRequestMethod srm = new StringRequestMethod(this, Server.URL_SEDU_GET_KELAS_KATEGORI, "GET");
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                pb.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // Each value is parsed as a JSONArray before it is stored, so a "data"
                        // that is not an array throws here and leaves the earlier stored lists
                        // untouched; "data_tips" is stored only after "data" passes.
                        sp.setString(SharedPref.SPEEDEDU_CATEGORY_JSA, new JSONArray(json.getString("data")).toString());
                        sp.setString(SharedPref.SPEEDEDU_TIPS_JSA, new JSONArray(json.getString("data_tips")).toString());
                    } else {
                        Toast.makeText(SpeedEduMain.this, json.optString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SpeedEduMain.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
                // Runs after a success, a server refusal and a parse error alike, so the screen
                // always falls back to whatever lists were stored last.
                populate();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(SpeedEduMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                // Offline case: the lists from the last successful load are shown.
                populate();
            }
        });
        srm.call();
    }

    /**
     * Fills the class list and the tips from the stored lists, then opens the tips once.
     */
    private void populate() {
        try {
            String kelas = sp.getString(SharedPref.SPEEDEDU_CATEGORY_JSA);
            // An unset pref reads as "" here and is treated as an empty list, so it does not fail
            // to parse.
            listKelas = new JSONArray(kelas.equals("") ? "[]" : kelas);
            String tipsStr = sp.getString(SharedPref.SPEEDEDU_TIPS_JSA);
            JSONArray ja = new JSONArray(tipsStr.equals("") ? "[]" : tipsStr);
            tips = new String[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Example: with isLangIndo false, {"tips":"a","tips_eng":"b"} gives "b".
                tips[i] = isLangIndo ? jo.getString("tips") : jo.getString("tips_eng");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rvKelas.getAdapter().notifyDataSetChanged();
        tvEmpty.setVisibility(listKelas.length() == 0 ? View.VISIBLE : View.GONE);
        // While the flag is false the tips open after every load; with no tips, showTips returns
        // early and the flag stays false until tips exist and are closed.
        if (!sp.getBoolean(SharedPref.SPEEDEDU_GUIDE_MENU)) {
            showTips();
        }
    }

    private void showTips() {
        if (tips.length == 0) return;
        // A new adapter each time restarts the pages from the current tips array.
        pager.setAdapter(new SlideInfoAdapter(this, tips));
        pager.setCurrentItem(0);
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the tips (the last page's button) and shows the classes; the first-visit tips are
     * then not shown again.
     */
    public void initSpeedEdu() {
        sp.setBoolean(SharedPref.SPEEDEDU_GUIDE_MENU, true);
        pager.setVisibility(View.GONE);
    }

    /**
     * Moves one page forward with animation; ViewPager clamps the index to its pages, so on the
     * last page nothing moves.
     */
    public void nextTips() {
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    /**
     * On the first page the clamped index keeps the pager where it is.
     */
    public void prevTips() {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    private void openKelas(JSONObject kelas) {
        // The id goes into the URL as text and into the pref as an int; optInt gives 0 when
        // "id_kelas" is not numeric.
        String id = kelas.optString("id_kelas");
        sp.setInt(SharedPref.SPEEDEDU_KELAS_INT, kelas.optInt("id_kelas"));
        Intent intent = new Intent(this, WebViewCustom.class);
        intent.putExtra("url", Server.URL_EDU);
        // Both values are escaped with Uri.encode; example: id "12" and user "u 1" give
        // "?kelas=12&id_user=u%201".
        intent.putExtra("url_param", "?kelas=" + Uri.encode(id) + "&id_user=" + Uri.encode(sp.getString(SharedPref.TAG_USERID)));
        intent.putExtra("title", kelasName(kelas));
        startActivity(intent);
    }

    private String kelasName(JSONObject kelas) {
        // In English, nama_kelas is used when the key nama_kelas_eng is absent.
        return isLangIndo ? kelas.optString("nama_kelas") : kelas.optString("nama_kelas_eng", kelas.optString("nama_kelas"));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open tips pager, which also marks the guide as seen, and only a
        // second Back leaves the screen.
        if (pager.getVisibility() == View.VISIBLE) {
            initSpeedEdu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class KelasAdapter extends RecyclerView.Adapter<KelasAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.speededu_kelas_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final JSONObject kelas = listKelas.optJSONObject(position);
            holder.tvName.setText(kelasName(kelas));
            // Rows are reused, so each bind replaces the listener with this row's class.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openKelas(kelas);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listKelas.length();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tvName;

            Holder(View v) {
                super(v);
                tvName = v.findViewById(R.id.tv_name);
            }
        }
    }
}
