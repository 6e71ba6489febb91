/*
 * Lists the participants of one counter queue. onCreate reads the ticket, counter and office
 * details from the Intent extras, fills the header and calls loadParticipants, which fetches the
 * list for the ticket ID and copies each entry into participants for ParticipantAdapter. Each row
 * shows a name and a photo and, when showWA is set and the entry has a number, a button that sends
 * a prefilled WhatsApp message naming the user, the counter, the office and the date. The header
 * total comes from an extra, not from the loaded list.
 */
package com.weldevik.speedid.speedQ;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.WhatsappMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer Connect: the other customers who joined the same counter queue as the ticket in extra
 * "ticketID". With extra "showWA" (the ticket is checked in) each of them can be messaged on
 * WhatsApp.
 */
public class CustomerConnect2 extends AppCompatActivity {
    /**
     * From extra "showWA"; false when the extra is absent, which hides every WhatsApp button.
     */
    private boolean showWA;
    /**
     * Kept as fields because sendWhatsapp puts them into the message text.
     */
    private String date, counterName, officeName;
    /**
     * The adapter's data; it is cleared and refilled only on a successful load, so a failed load
     * keeps what was shown.
     */
    private final List<JSONObject> participants = new ArrayList<>();
    private ParticipantAdapter adapter;
    private TextView tvEmpty;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedq_customer_connect);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        showWA = getIntent().getBooleanExtra("showWA", false);
        date = getIntent().getStringExtra("date");
        counterName = getIntent().getStringExtra("counterName");
        officeName = getIntent().getStringExtra("officeName");
        String ticketID = getIntent().getStringExtra("ticketID");
        String timeOpr = getIntent().getStringExtra("timeOpr");
        String counterPhoto = getIntent().getStringExtra("counterPhoto");
        String counterInitial = getIntent().getStringExtra("counterInitial");
        int total = getIntent().getIntExtra("totalParticipant", 0);

        ((TextView) findViewById(R.id.tv_counter_name)).setText(counterName);
        ((TextView) findViewById(R.id.tv_office_name)).setText(officeName);
        ((TextView) findViewById(R.id.tv_date)).setText(timeOpr == null || timeOpr.equals("") ? date : date + "  " + timeOpr);
        ((TextView) findViewById(R.id.tv_total)).setText(getString(R.string.total_participant, total + ""));

        TextView tvInitial = findViewById(R.id.tv_initial);
        ImageView ivCounter = findViewById(R.id.iv_counter);
        // A null or empty value, or "default.jpg", counts as no photo: the image view is hidden
        // and the counter's initial shows in its place.
        if (counterPhoto != null && !counterPhoto.equals("") && !counterPhoto.equals("default.jpg")) {
            tvInitial.setVisibility(View.GONE);
            Glide.with(this).load(counterPhoto).centerCrop().into(ivCounter);
        } else {
            ivCounter.setVisibility(View.GONE);
            tvInitial.setText(counterInitial);
        }

        tvEmpty = findViewById(R.id.tv_empty);
        pb = findViewById(R.id.pb);
        RecyclerView rv = findViewById(R.id.rv_participant);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ParticipantAdapter();
        rv.setAdapter(adapter);

        loadParticipants(ticketID);
    }

    private void loadParticipants(String ticketID) {
        pb.setVisibility(View.VISIBLE);
        // Read per load to pick the message key of a refusal.
        final boolean isLangIndo = new LanguageManager(this).getLanguage().equals("in");
        // The ticket ID is appended to the URL as it is.
        StringRequestMethod srm = new StringRequestMethod(this, Server.GET_CUSTOMER_CONNECT + ticketID, "GET");
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                pb.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        JSONArray data = new JSONArray(json.getString("data"));
                        participants.clear();
                        for (int i = 0; i < data.length(); i++) {
                            participants.add(data.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(CustomerConnect2.this, json.optString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomerConnect2.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
                // Set after success, refusal and parse error alike so the empty text matches the
                // list; a network error leaves it as it was.
                tvEmpty.setVisibility(participants.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                pb.setVisibility(View.GONE);
                Toast.makeText(CustomerConnect2.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    private void sendWhatsapp(String phone) {
        String me = new SharedPref(this).getString(SharedPref.TAG_USERNAME);
        // Format arguments in order: the user's own name, the counter name, the office name and
        // the date.
        new WhatsappMessage(this).doMessaging(phone, getString(R.string.customer_connect_wa_text, me, counterName, officeName, date));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_customer_connect_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject item = participants.get(position);
            holder.tvName.setText(item.optString("nama"));
            // foto_url wins whenever the key is present, even if its value is empty; otherwise
            // foto is loaded, and a failed load shows the profile placeholder.
            String photo = item.has("foto_url") ? item.optString("foto_url") : item.optString("foto");
            Glide.with(CustomerConnect2.this).load(photo).error(R.drawable.profile).centerCrop().into(holder.ivPhoto);
            final String wa = item.optString("wa");
            // Rows are recycled, so both branches set the button's visibility; without the else, a
            // reused row could keep the button of an earlier participant.
            if (showWA && !wa.equals("")) {
                holder.btnWa.setVisibility(View.VISIBLE);
                holder.btnWa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendWhatsapp(wa);
                    }
                });
            } else {
                holder.btnWa.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            TextView tvName, btnWa;

            Holder(View v) {
                super(v);
                ivPhoto = v.findViewById(R.id.iv_photo);
                tvName = v.findViewById(R.id.tv_name);
                btnWa = v.findViewById(R.id.btn_wa);
            }
        }
    }
}
