/*
 * Lists the user's visit history in pages, fetched by POST for the user id stored in SharedPref
 * and the spot id from the intent. The spinner picks one of two history types, and selecting one
 * clears the list and requests the first page with cursor "0". execResponseHistRec appends each
 * page's items, moves curId to the last item's antreId and marks the end when a page has fewer
 * than 10 entries. The scroll listener asks for the next page near the bottom, and two snackbars
 * report loading or empty state and errors with a retry. isLoading keeps the scroll listener from
 * starting overlapping requests, and requestSeq makes replies to superseded requests be ignored.
 */
package com.weldevik.speedid.speedQ;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.UserHistoryAdapter;
import com.weldevik.speedid.speedQ.adapter.UserObject;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHistoryRecord extends AppCompatActivity {
    SharedPref sharedPref;
    LinearLayoutManager linearLayoutManager;
    RecyclerView rvRecordUser;
    UserHistoryAdapter rvAdapterUserHist;
    Snackbar snackbar, snackbar2;
    boolean isLangIndo;
    LanguageManager langMan;
    ProgressBar pb;
    Spinner spType;
    /**
     * False until the first response for the current type is handled; while false the progress bar
     * shows and an empty reply shows the empty-history message.
     */
    boolean loadOnce = false;
    String userID;
    List<UserObject> listHistory = new ArrayList<>();
    /**
     * Paging cursor sent as last: "0" for the first page, then the antreId of the last item
     * received.
     */
    String curId = "0";
    List<String> type = new ArrayList<>();
    /**
     * Spinner position as a string, sent as type.
     */
    String historyType = "0";
    String spotID = "";
    /**
     * Set once a page returns fewer than 10 items; it stops scroll loading until the type changes.
     */
    boolean lastItem = false;

    /**
     * Incoming tgl values use dd-MM-yyyy and are shown as weekday, day and month name.
     */
    SimpleDateFormat dateFormat =  new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat dateFormat2 =  new SimpleDateFormat("EEEE dd MMMM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = new SharedPref(this);
        langMan = new LanguageManager(this);
        isLangIndo = langMan.getLanguage().equals("in");

        // Every request body carries this user id.
        userID = sharedPref.getString("_userID");
        Bundle bundle = getIntent().getExtras();
        if (getIntent().getExtras() != null) {
            // Without an idSpot extra spotID stays empty and is sent as an empty counterId.
            spotID = bundle.getString("idSpot");
        }

        setContentView(R.layout.speedq_user_history_record);

        spType = findViewById(R.id.sp_history);
        pb = findViewById(R.id.loading_history);

        //TOOLBAR
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // The spinner's first onItemSelected, which Android delivers after layout rather than
        // during this call, starts the first load, so setupSnack below still runs before
        // getHistoryRecord.
        setupSpinner();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rvRecordUser = findViewById(R.id.rv);
        // Also creates linearLayoutManager, which is attached to the RecyclerView only when the
        // first page arrives.
        scrollListener();


        setupSnack();
    }

    private void scrollListener() {
        linearLayoutManager = new LinearLayoutManager(this);
        rvRecordUser.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int nrVisibleItems = UserHistoryRecord.this.linearLayoutManager.getChildCount();
                int nrTotalItems = UserHistoryRecord.this.linearLayoutManager.getItemCount();

                // The end is reached when the first visible index plus the visible count covers
                // the total, e.g. first index 6 with 4 visible of 10 items gives 10 >= 10; the
                // index is -1 while nothing is laid out.
                int firstItem = UserHistoryRecord.this.linearLayoutManager.findFirstVisibleItemPosition();
                // load the next page once the end of the list is reached
                if ((nrVisibleItems + firstItem >= nrTotalItems) && firstItem >= 0 && !lastItem && !isLoading) {
                    getHistoryRecord(curId);
                }
            }
        });
    }

    /**
     * snackbar is reused for the loading and empty messages; snackbar2 shows errors, and its
     * action retries with the current cursor, so a failed later page is requested again rather
     * than the first.
     */
    private void setupSnack() {
        snackbar = Snackbar.make(findViewById(R.id.main), getString(R.string.Empty_History), BaseTransientBottomBar.LENGTH_INDEFINITE);
        View mView = snackbar.getView();
        mView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        TextView bigText = (TextView) mView.findViewById(R.id.snackbar_text);

        // setTextAlignment is used from API 23; older versions center the text through gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bigText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            bigText.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        snackbar2 = Snackbar.make(findViewById(R.id.main), R.string.something_wrong, BaseTransientBottomBar.LENGTH_INDEFINITE).setAction(R.string.Try_Again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar2.dismiss();
                getHistoryRecord(curId);
            }
        });
        snackbar2.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Spinner positions 0 and 1 become history types "0" and "1".
     */
    private void setupSpinner() {
        type.add(getString(R.string.History_in_counter));
        type.add(getString(R.string.History_in_office));


        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_item, type) {

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // The dropdown reuses the normal item view, recolored to black text.
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(android.R.id.text1);
                        tv.setTextColor(getResources().getColor(R.color.black));

                        return view;
                    }
                };

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(arrayAdapter);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Resets paging: the list is cleared, the old adapter is told it is now empty, then
            // dropped so the next page creates a fresh one, and the cursor returns to "0".
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                historyType = String.valueOf(i);
                listHistory.clear();
                lastItem = false;
                loadOnce = false;
                pb.setVisibility(View.VISIBLE);
                if (rvAdapterUserHist != null)
                    rvAdapterUserHist.notifyDataSetChanged();

                rvAdapterUserHist = null;
                curId = "0";
                getHistoryRecord(curId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * True from the start of a request until its reply or error is handled; the scroll listener
     * starts no request while it is set.
     */
    boolean isLoading = false;
    /**
     * Incremented per request; a callback whose captured seq differs returns without touching
     * state, so switching type while a page loads makes that page's reply ignored.
     */
    int requestSeq = 0;

    private void getHistoryRecord(String curID) {
        isLoading = true;
        final int seq = ++requestSeq;
        // The progress bar is only shown before the first response of a type; later pages rely on
        // the snackbar text.
        if (!loadOnce)
            pb.setVisibility(View.VISIBLE);
        if (snackbar2.isShown())
            snackbar2.dismiss();

        snackbar.setText(getString(R.string.Loading_History));
        snackbar.show();
        // The server receives the paging cursor as last and the spinner position as type.
        String postData = "{\"UserId\":\"" + userID + "\",\"last\":\"" + curID + "\",\"counterId\":\"" + spotID + "\",\"type\":\"" + historyType + "\"}";
        StringRequestMethod srm = new StringRequestMethod(this, "https://id2.app.example/getHistoryAn/", "POST", postData);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                if (seq != requestSeq)
                    return;
                execResponseHistRec(response);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if (seq != requestSeq)
                    return;
                isLoading = false;
                if (pb.isShown())
                    pb.setVisibility(View.GONE);
                if (snackbar.isShown())
                    snackbar.dismiss();
                snackbar2.show();
            }
        });
        // The request runs asynchronously and the listener above handles its outcome.
        srm.call();

    }

    /**
     * Expects an object with a boolean error and a data field holding a JSON array string of
     * history items.
     */
    private void execResponseHistRec(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                String hist = obj.getString("data");
                // A page of 7 items sets lastItem and stops scroll loading; exactly 10 keeps it
                // false, so one more request may come back empty.
                JSONArray histArray = new JSONArray(hist);

                // fewer than a full page means there is nothing more to load
                if (histArray.length() < 10) {
                    lastItem = true;
                }

                if (histArray.length() > 0) {
                    for (int i = 0; i < histArray.length(); i++) {
                        UserObject userObject = new UserObject();
                        try {
                            JSONObject objHis = histArray.getJSONObject(i);
                            // curId moves on with each item and ends as the last item's antreId,
                            // the cursor for the next page.
                            curId = objHis.getString("antreId");
                            userObject.ket = objHis.getString("ket");
                            userObject.counter = objHis.getString("namaSpot");
                            Date date = null;
                            try {
                                // A tgl that does not parse is shown as received.
                                date = dateFormat.parse(objHis.getString("tgl"));
                                userObject.tgl = dateFormat2.format(date);
                            } catch (ParseException e) {
                                userObject.tgl = objHis.getString("tgl");
                                e.printStackTrace();
                            }
                            String imgs = objHis.getString("img");
                            // img is a JSON array string; type "1" entries go to imgs as photos,
                            // type "2" to imgs2, others are dropped, and image_url is preferred
                            // over image.
                            if (!imgs.equals("")) {
                                JSONArray imgArray = new JSONArray(imgs);
                                List<String> listImg = new ArrayList<>();
                                List<String> listSignature = new ArrayList<>();
                                for (int ix = 0; ix < imgArray.length(); ix++) {
                                    JSONObject im = imgArray.getJSONObject(ix);
                                    String strImg = "";

                                    if (im.has("image_url")) {
                                        strImg = im.getString("image_url");
                                    } else {
                                        strImg = im.getString("image");
                                    }

                                    if (im.getString("type").equals("1"))
                                        listImg.add(strImg);
                                    else if (im.getString("type").equals("2"))
                                        listSignature.add(strImg);
                                }
                                userObject.imgs = listImg.toArray(new String[listImg.size()]);
                                userObject.imgs2 = listSignature.toArray(new String[listSignature.size()]);
                            } else {
                                // An empty img string gives two empty arrays.
                                List<String> listImg = new ArrayList<>();
                                List<String> listSignature = new ArrayList<>();
                                userObject.imgs = listImg.toArray(new String[listImg.size()]);
                                userObject.imgs2 = listSignature.toArray(new String[listSignature.size()]);
                            }
                        } catch (JSONException e) {
                            // A malformed item is still added with whatever fields were set before
                            // the error.
                            e.printStackTrace();
                        }

                        listHistory.add(userObject);
                    }
                    // The first page creates the adapter over listHistory and attaches the layout
                    // manager; later pages append to that same list and only notify.
                    if (rvAdapterUserHist != null) {
                        rvAdapterUserHist.notifyDataSetChanged();
                    } else {
                        rvAdapterUserHist = new UserHistoryAdapter(this, listHistory);
                        rvRecordUser.setLayoutManager(linearLayoutManager);
                        rvRecordUser.setAdapter(rvAdapterUserHist);
                    }

                    if (snackbar.isShown())
                        snackbar.dismiss();

                } else {
                    // An empty reply on the first load shows the empty message; on a later page it
                    // just hides the loading text.
                    if (!loadOnce) {
                        snackbar.setText(R.string.Empty_History);
                        snackbar.show();
                    } else {
                        if (snackbar.isShown())
                            snackbar.dismiss();
                    }
                }
            } else {
                // A server reply with error true is handled like a network failure, showing the
                // retry snackbar.
                if (snackbar.isShown())
                    snackbar.dismiss();
                snackbar2.show();
            }
            isLoading = false;
        } catch (JSONException e) {
            isLoading = false;
            if (snackbar.isShown())
                snackbar.dismiss();

            snackbar2.show();
            e.printStackTrace();
        }

        // Runs after success and parse failure alike, hiding the progress bar after the first
        // response of a type.
        if (!loadOnce) {
            loadOnce = true;
            pb.setVisibility(View.GONE);
        }
    }

}
