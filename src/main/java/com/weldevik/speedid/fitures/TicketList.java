/*
 * onCreate turns the "jsArray" extra into TicketObject entries and shows them in a RecyclerView
 * through ItemTicketQView. The screen then waits for the adapter to call
 * confirmationCurrentTicket. After the user confirms, selectTicket posts the ticket id, the site
 * id and the stored user id and name while a loader shows. A reply without error is passed back to
 * the caller. Back always answers RESULT_CANCELED.
 */
package com.weldevik.speedid.fitures;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.TicketObject;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's tickets at a scanned site (extra "jsArray": the scan reply's "data" array text,
 * extra "idSite"). Tapping a ticket and confirming sends it to select_ticket; the reply
 * ({"error":false, "message":..., "data": one ticket object}) goes back as the "data" extra with
 * RESULT_OK, which the scanner handles like a scan reply.
 */
public class TicketList extends AppCompatActivity {

    /**
     * Filled only in onCreate and handed to the adapter; this class does not change it afterwards.
     */
    List<TicketObject> tickets = new ArrayList<>();
    /**
     * Stays empty when the extra is missing, and is then sent as an empty siteId.
     */
    String idSite = "";
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fiture_ticket_list);

        sharedPref = new SharedPref(this);
        if (getIntent().hasExtra("idSite")) idSite = getIntent().getStringExtra("idSite");

        try {
            // An element that fails to parse stops the loop, so the list keeps only the tickets
            // read before it.
            JSONArray array = new JSONArray(getIntent().getStringExtra("jsArray"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                TicketObject t = new TicketObject();
                // Two reply shapes are accepted: id_antre wins over id, and likewise img1_url wins
                // over img1.
                t.setIdTicket(o.has("id_antre") ? o.getString("id_antre") : o.optString("id"));
                t.setInitial(o.optString("initial"));
                t.setNoAntre(o.optString("noAntre"));
                t.setNamaSpot(o.optString("namaSpot"));
                t.setNamaSite(o.optString("namaSite"));
                t.setStatus(o.optString("status"));
                t.setImg1(o.has("img1_url") ? o.getString("img1_url") : o.optString("img1"));
                // Only the text "1" marks the ticket as delayed; a missing key or any other value
                // gives false.
                t.setDelaySts(o.optString("status_idle").equals("1"));
                // -1 marks a missing or non-numeric value, so it can be told apart from an
                // explicit 0.
                t.REVIEWED = o.optInt("reviewed", -1);
                t.PAID = o.optInt("status_bayar_ticket", -1);
                tickets.add(t);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RecyclerView rvTicket = findViewById(R.id.rv_ticket);
        rvTicket.setLayoutManager(new LinearLayoutManager(this));
        rvTicket.setAdapter(new ItemTicketQView(tickets, this));
        // The empty-state text shows when no ticket was parsed, including when the whole extra
        // failed to parse.
        findViewById(R.id.tv_empty).setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Called by ItemTicketQView when a reviewed and paid ticket is tapped.
     */
    public void confirmationCurrentTicket(final TicketObject ticket) {
        // For example, site A, spot B, initial "Q" and number "12" give three lines: A, B and Q12.
        String message = ticket.getNamaSite() + "\n" + ticket.getNamaSpot() + "\n" + ticket.getInitial() + ticket.getNoAntre();
        CommonPopup.customConfirmPopup(this, getString(R.string.choose_ticket), message, getString(R.string.ok), getString(R.string.cancel),
                new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        selectTicket(ticket);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
    }

    private void selectTicket(TicketObject ticket) {
        JSONObject body = new JSONObject();
        try {
            body.put("id_antre", ticket.getIdTicket());
            body.put("siteId", idSite);
            body.put("userId", sharedPref.getString(SharedPref.TAG_USERID));
            body.put("nama_user", sharedPref.getString(SharedPref.TAG_USERNAME));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loader is dismissed first in both callbacks, so every way out of the request closes
        // it.
        final LoaderView lv = new LoaderView(this);
        StringRequestMethod request = new StringRequestMethod(this, Server.URL_SELECT_TICKET, "POST", body.toString());
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when "error" is missing, which ends in the parsing-error
                    // toast below.
                    if (jsonObject.getBoolean("error")) {
                        Toast.makeText(TicketList.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent result = new Intent();
                    // The whole reply text is passed back, not just its data object, so the caller
                    // can parse it like a scan reply.
                    result.putExtra("data", response);
                    setResult(RESULT_OK, result);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TicketList.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(TicketList.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        request.call();
    }

    @Override
    public void onBackPressed() {
        // An empty Intent with RESULT_CANCELED tells the caller that no ticket was chosen.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
