/*
 * Shows a paged list of news notifications for the user stored in SharedPref. getNotif posts a
 * JSON body carrying the last id seen, appends the parsed items to newsList and creates the
 * adapter on the first non-empty page. A scroll listener calls getNotif again when the end of the
 * list is visible. isLoading and addMore gate that call so that paging stops after a short page.
 */
package com.weldevik.speedid;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.data.InternetConnection;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSticker extends AppCompatActivity {
    RecyclerView rv;
    final List<NotifModel> newsList = new ArrayList<>();
    LinearLayoutManager llManager;
    NewsStickerAdapter newsStickerAdapter;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    ProgressBar avi;
    TextView tvEmpty, tvTitle;
    SharedPref sharedPref;
    /**
     * "0" requests the first page. After each page, it holds the id of that page's last item and
     * acts as the cursor for the next request.
     */
    String lastId = "0" , idUser;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_sticker);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        avi = (ProgressBar) findViewById(R.id.avi);
        tvEmpty = (TextView) findViewById(R.id.tv_notif_empty);
        rv = (RecyclerView) findViewById(R.id.rv);
        sharedPref = new SharedPref(this);

        getIntent().getExtras();

        // Reacts only to downward scrolls. When the first visible position plus the visible count
        // reaches the item count, no request is in flight and more pages are expected, the next
        // page is fetched.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llManager.getChildCount();
                    totalItemCount = llManager.getItemCount();
                    pastVisiblesItems = llManager.findFirstVisibleItemPosition();

                    if (!isLoading && ((visibleItemCount + pastVisiblesItems) >= totalItemCount) && addMore) {
                            getNotif(false);
                    }
                }
            }
        });

        idUser = sharedPref.getString("_userID");
        getNotif(true);
    }

    /**
     * isLoading is set when a request starts and cleared on response or error. addMore is set to
     * false when a page is empty or shorter than 10.
     */
    boolean isLoading = false, addMore = false;

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }
    String extraParam = "";


    /**
     * isNewRequest only controls the spinner; the list and lastId are kept, so every call
     * continues from the current cursor. The body is built by string concatenation with every
     * value quoted as a string.
     */
    private void getNotif(boolean isNewRequest){
        isLoading = true;
        addMore = true;

        if (isNewRequest)
        {
            avi.setVisibility(View.VISIBLE);
        }

        String url = "https://speed.example:3000/data_lonceng";
         String param = "{" +
                "\"id_user\":\"" + idUser + "\"," +
                "\"jenis\":\"2\"," +
                "\"news\":\"1\"," +
                "\"lastid\":\"" + lastId +
                "\"}";
        StringRequestMethod sreq = new StringRequestMethod(this, url, "POST", param);
        sreq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                avi.setVisibility(View.GONE);
                isLoading = false;

                try {
                    JSONObject jsonBodyObj = new JSONObject(response);

                    if (!jsonBodyObj.getBoolean("error")){
                        JSONArray data = jsonBodyObj.getJSONArray("data");

                        // An empty page shows the empty message only if nothing was loaded before.
                        // It also stops paging and removes the adapter's loading row.
                        if (data.length() == 0){
                            if (newsList.size() == 0) {
                                tvEmpty.setText(R.string.empty_news);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                            addMore = false;
                            if (newsStickerAdapter != null){
                                newsStickerAdapter.setAllowLoading(false);
                            }
                            return;
                        }

                        for (int a = 0; a < data.length(); a++){
                            JSONObject loop = data.getJSONObject(a);
                            NotifModel n = new NotifModel();
                            n.appCode 	= loop.optInt("asalpengirim");
                            n.id 	= loop.optString("id_lonceng");
                            // Only the first item of the first non-empty page is saved as
                            // "last_notif".
                            if (newsList.size() == 0) {
                                sharedPref.setString("last_notif", n.id);
                            }
                            n.status= loop.optInt("status");
                            n.title 	= loop.optString("judul");
                            n.message 	= loop.optString("isi");
                            n.date 	= loop.optString("waktu");
                            // The last item's id becomes the cursor sent in the next request.
                            if (a == (data.length() - 1)){
                                lastId = n.id;
                            }


                            newsList.add(n);

                        }

                        // The adapter is created once and keeps a reference to newsList. Later
                        // pages rely on setAllowLoading(true) to refresh the view, and that call
                        // only notifies while the loading row is still enabled.
                        if (newsStickerAdapter == null){
                            newsStickerAdapter = new NewsStickerAdapter(newsList, NewsSticker.this);
                            llManager = new LinearLayoutManager(NewsSticker.this);
                            rv.setLayoutManager(llManager);
                            rv.setAdapter(newsStickerAdapter);

                        }else {
                            newsStickerAdapter.setAllowLoading(true);
                        }

                        // check if list full?
                        if (data.length() < 10){
                            // Pages hold up to 10 items. Example: a page of 7 sets addMore to
                            // false and drops the loading row, so scrolling triggers no further
                            // requests.
                            addMore = false;
                            if (newsStickerAdapter != null){
                                newsStickerAdapter.setAllowLoading(false);
                            }
                        }else {
                            addMore = true;
                        }


                    }else {
                        Log.e("getNotif", ""+jsonBodyObj.getString("message"));
                        Toast.makeText(getApplicationContext(), jsonBodyObj.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // On a network error, the spinner is hidden. The retry offered by
                // InternetConnection repeats the request with the same lastId.
                isLoading = false;
                avi.setVisibility(View.GONE);

                new InternetConnection(NewsSticker.this, new InternetConnection.InternetConnListener() {
                    @Override
                    public void onRetry() {
                        getNotif(true);
                    }
                });
            }
        });

        sreq.call();
    }





}
