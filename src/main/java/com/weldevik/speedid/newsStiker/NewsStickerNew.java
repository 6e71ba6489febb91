/*
 * Shows a paged list of news items fetched from a POST endpoint and can read them aloud one after
 * another by text to speech. getNewsData appends each page to list, which the adapter shares, and
 * moves lastId to the last item's id. That id is the cursor for the next page, which is requested
 * when a downward scroll reaches the final row. Speech goes through a CallingManager4 that arrives
 * asynchronously in onCreate. CUR_ID is the index being spoken: startAutoNews queues one item, and
 * the utterance callback advances CUR_ID and queues the next until the list ends.
 */
package com.weldevik.speedid.newsStiker;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.InternetConnection;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.weldevik.speedid.utils.tts.TTSManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsStickerNew extends AppCompatActivity {

    RecyclerView rv;
    ProgressBar pb;
    TextView tvEmpty;
    TextView tvTitle;
    TextView tvPLay;
    TextView tvStop;

    LinearLayoutManager llManager;
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    SharedPref sharedPref;
    String idUser;

    /**
     * Paging cursor sent as lastid. "0" asks for the first page, and each non-empty response moves
     * it to the last received id.
     */
    String lastId = "0";
    /**
     * True while a request is in flight, so the scroll listener does not start a second one.
     */
    boolean isLoading = false;

    NewsStickerAdapterNew adapter;
    CallingManager4 cm;

    /**
     * The same list instance the adapter displays; getNewsData adds to it and startAutoNews reads
     * from it.
     */
    List<NewsTickerModel> list = new ArrayList<>();
    int idNewsSpeak = 0;
    /**
     * Index into list of the item being or about to be spoken. Play resumes from it and a tapped
     * row sets it. It goes back to 0 when playback finishes or fails.
     */
    int CUR_ID = 0;
    OnAutoPlay listenerOnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_sticker);

        tvTitle = findViewById(R.id.tv_title);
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
        listenerOnPlay = new OnAutoPlay() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // CUR_ID is reset only inside the delayed callback, so until nextEvent runs it
                // still equals list.size().
                new DelayHandler(new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        tvPLay.setVisibility(View.VISIBLE);
                        tvStop.setVisibility(View.GONE);
                        CUR_ID = 0;
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // Here the index is reset at once and only the button swap waits. msg is for
                // example "No News!" when CUR_ID is past the end of list.
                CUR_ID = 0;
                new DelayHandler(new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        tvPLay.setVisibility(View.VISIBLE);
                        tvStop.setVisibility(View.GONE);
                    }
                });
                Toast.makeText(NewsStickerNew.this, msg, Toast.LENGTH_SHORT).show();
            }
        };
        tvPLay = findViewById(R.id.tv_play);
        tvStop = findViewById(R.id.tv_stop);
        // Both controls stay hidden until the calling manager answers, and Play appears only if it
        // reports Indonesian or English support.
        tvPLay.setVisibility(View.GONE);
        tvStop.setVisibility(View.GONE);
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cm4) {
                cm = cm4;
                // Indonesian is preferred and English is turned off. English is used only without
                // Indonesian support, and with neither, no control is shown.
                if (cm.SUPPORT_INDO) {
                    cm.useIndo(true);
                    cm.useEnglish(false);
                    tvPLay.setVisibility(View.VISIBLE);
                    tvStop.setVisibility(View.GONE);
                } else if (cm.SUPPORT_ENG) {
                    cm.useEnglish(true);
                    tvPLay.setVisibility(View.VISIBLE);
                    tvStop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msgError) {
                // With no calling manager the controls stay hidden, and a warning popup's OK
                // button opens the text-to-speech settings.
                tvPLay.setVisibility(View.GONE);
                tvStop.setVisibility(View.GONE);
                CommonPopup.customConfirmPopup(NewsStickerNew.this,
                        "Peringatan",
                        "Device anda belum ada Text to Speech bahasa Indonesia. <br/>Mohon atur bahasa.",
                        -1,
                        "Pengaturan",
                        getString(R.string.cancel),
                        null,
                        new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                TTSManager.openTTSIntentSetting(NewsStickerNew.this);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
            }
        });
        tvStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cm is assigned asynchronously and may still be null. Both calls use the same tag
                // that startAutoNews puts on each queued item.
                if (cm != null) {
                    cm.stopSpeak("05_newssticker");
                    cm.listRemover("tag", "05_newssticker");
                }
                // CUR_ID is left unchanged, so the next Play starts again at the item that was
                // stopped.
                tvPLay.setVisibility(View.VISIBLE);
                tvStop.setVisibility(View.GONE);
            }
        });
        tvPLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPLay.setVisibility(View.GONE);
                tvStop.setVisibility(View.VISIBLE);
                // Play is first made visible only after cm is assigned, so cm is set here.
                startAutoNews(CUR_ID, listenerOnPlay);
            }
        });
        pb = findViewById(R.id.avi);
        tvEmpty = findViewById(R.id.tv_notif_empty);
        rv = findViewById(R.id.rv);

        sharedPref = new SharedPref(this);
        list.clear();
        adapter = new NewsStickerAdapterNew(list, this);
        llManager = new LinearLayoutManager(this);
        rv.setLayoutManager(llManager);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = llManager.getChildCount();
                    totalItemCount = llManager.getItemCount();
                    pastVisiblesItems = llManager.findFirstVisibleItemPosition();

                    // True when the last row is on screen. For example, first visible position 6
                    // plus 4 visible rows reaches 10 total rows. The total includes the spinner
                    // row while it is shown.
                    if ((visibleItemCount + pastVisiblesItems >= totalItemCount) && !isLoading) {
                        getNewsData(false);
                    }
                }
            }
        });
        // This is read before the first request because getNewsData writes idUser into the request
        // body.
        idUser = sharedPref.getString("_userID");
        getNewsData(true);
    }

    /**
     * Returns "TITLE, MESSAGE" for the item at id, or null past the end. For example, with 3
     * items, id 3 fails 2 >= 3 and gives null.
     */
    private String getNextNews(int id) {
        if (list.size() - 1 >= id) {
            return list.get(id).TITLE + ", " + list.get(id).MESSAGE;
        } else {
            return null;
        }
    }

    /**
     * Called by the adapter when a row is tapped. Taps are ignored until cm exists; otherwise
     * speech is queued starting at the tapped index.
     */
    public void startNewsFrom(int id) {
        if (cm == null) {
            return;
        }
        CUR_ID = id;
        tvPLay.setVisibility(View.GONE);
        tvStop.setVisibility(View.VISIBLE);
        startAutoNews(CUR_ID, listenerOnPlay);
    }

    public interface OnAutoPlay {
        void onStart();

        void onFinish();

        void onError(String msg);
    }

    /**
     * Queues one item and relies on the utterance callback to queue the next. Because the callback
     * advances CUR_ID rather than id, callers pass CUR_ID. Example with 3 items started at 1: item
     * 1 plays, then CUR_ID becomes 2 and item 2 plays. CUR_ID then becomes 3, which is not below
     * 3, so onFinish runs.
     */
    private void startAutoNews(int id, OnAutoPlay listener) {
        Log.e("CUR_ID_NEWS", "CUR_ID_NEWS=" + id);
        String curNews = getNextNews(id);
        if (curNews == null) {
            listener.onError("No News!");
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("tag", "05_newssticker");
                json.put("callText", curNews);
                // A fresh progress listener is installed on cm for every item, carrying the same
                // OnAutoPlay along the chain.
                cm.setCustomUtt(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Only the id "05_newssticker_END" advances playback; any other finished
                        // utterance is only logged.
                        Log.e("DONE NEWS", "DONE: " + utteranceId);
                        // Speak the next item once the current one has finished
                        if (utteranceId.equals("05_newssticker_END")) {
                            CUR_ID++;
                            if (CUR_ID < list.size()) {
                                startAutoNews(CUR_ID, listener);
                            } else {
                                listener.onFinish();
                            }
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {

                    }
                });
                cm.addSpeak(json);
            } catch (JSONException e) {
                // A failure to build the JSON is rethrown unchecked instead of being reported to
                // listener.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Tagged speech is stopped and removed before leaving. HomeLander then starts with
        // NEW_TASK and CLEAR_TASK, which clears the current task including this activity, and the
        // default back handling is never called.
        if (cm != null) {
            cm.stopSpeak("05_newssticker");
            cm.listRemover("tag", "05_newssticker");
        }
        Intent intent = new Intent(this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * One news row parsed from a response. Its -1 and empty defaults are overwritten by optInt and
     * optString, which give 0 or "" for absent keys.
     */
    static class NewsTickerModel {
        public int STATUS = -1;
        public String DATE = "";
        public String TITLE = "";
        public String MESSAGE = "";
        public String ID_NEWS = "";
        public int ID = 0;
        public int APP_CODE = -1;

        public NewsTickerModel() {
        }
    }

    /**
     * Fetches one page after lastId. With isRefresh the list is emptied first and lastId goes
     * back to "0".
     */
    private void getNewsData(final boolean isRefresh) {
        // The request is marked busy first so scrolling cannot start a parallel one, and the
        // spinner row shows while waiting.
        isLoading = true;
        adapter.setAllowLoading(true);
        if (isRefresh) {
            idNewsSpeak = 0;
            lastId = "0";
            list.clear();
        }
        String body;
        // The body is a JSON string with id_user, jenis, news and lastid, each sent as a string
        // value.
        body = "{\"id_user\":\"" + idUser + "\",";
        body += "\"jenis\":\"2\",";
        body += "\"news\":\"1\",";
        body += "\"lastid\":\"" + lastId + "\"}";
        StringRequestMethod req = new StringRequestMethod(this, "https://api.service.example/data_lonceng", "POST", body);
        req.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String result) {
                // This is cleared before parsing, so even a failed or empty response lets the next
                // scroll request again.
                isLoading = false;

                try {
                    JSONObject obj = new JSONObject(result);
                    if (!obj.getBoolean("error")) {
                        JSONArray data = obj.getJSONArray("data");
                        // An empty page removes the spinner row. The empty message shows only when
                        // nothing was loaded before.
                        if (data.length() == 0) {
                            if (list.isEmpty()) {
                                tvEmpty.setText(R.string.empty_news);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                            adapter.setAllowLoading(false);
                            return;
                        }
                        for (int a = 0; a < data.length(); a++) {
                            JSONObject jo = data.getJSONObject(a);

                            NewsTickerModel ticker = new NewsTickerModel();

                            ticker.APP_CODE = jo.optInt("asalpengirim");
                            ticker.ID_NEWS = jo.optString("id_lonceng");
                            ticker.STATUS = jo.optInt("status");
                            ticker.TITLE = jo.optString("judul");
                            ticker.MESSAGE = jo.optString("isi");
                            ticker.DATE = jo.optString("waktu");


                            // The last item's id is the paging cursor for the next request
                            if (a == data.length() - 1) {
                                lastId = ticker.ID_NEWS;
                                sharedPref.setString("last_notif", lastId);
                            }
                            list.add(ticker);
                        }

                        // Besides hiding the spinner, the notifyDataSetChanged in this call is
                        // what displays the items just added.
                        adapter.setAllowLoading(false);
                    } else {
                        // The server flagged an error, and its message field is shown as a toast.
                        adapter.setAllowLoading(false);
                        String msg = obj.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Items parsed before a malformed entry stay in list, and only a toast reports
                    // the failure.
                    Toast.makeText(NewsStickerNew.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    adapter.setAllowLoading(false);
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                isLoading = false;
                adapter.setAllowLoading(false);
                // A retry reloads from the first page instead of resuming at lastId.
                new InternetConnection(NewsStickerNew.this, new InternetConnection.InternetConnListener() {
                    @Override
                    public void onRetry() {
                        getNewsData(true);
                    }
                });
            }
        });
        req.call();
    }

    private void addSampleCall() {
        cm.doGreetingLocal("{\"sts\":\"out\"}", "out");
    }
}
