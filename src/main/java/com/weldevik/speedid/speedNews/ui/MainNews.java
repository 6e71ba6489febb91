/*
 * Shows a paged, searchable list of news items fetched by POST requests and drawn by NewsAdapter
 * in a RecyclerView. getNews is the one fetch path: it returns early while a request is running,
 * resets the list on a new load, and builds a JSON body from the stored region and user ids, the
 * last item id, a keyword and a like-filter flag. It then passes the response data to
 * populateData, which appends models and decides whether further pages may be requested. Search,
 * swipe refresh, the bookmark filter icon and scrolling to the end all call getNews and share
 * KEYWORD, filterLike and lastId as state. The default view (no keyword, no filter) is cached in a
 * preference store, and like changes made here or in the detail screen rewrite that cache from the
 * in-memory list.
 */
package com.weldevik.speedid.speedNews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedNews.adapter.NewsAdapter;
import com.weldevik.speedid.speedNews.model.NewsModel;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.time.StaticTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainNews extends AppCompatActivity {
    private RecyclerView rvNews;
    private NewsAdapter adapter = null;
    /**
     * Becomes false once a page returns fewer than 10 items or parsing fails; the scroll listener
     * only asks for another page while it is true.
     */
    private boolean addMore = true;
    /**
     * Set at the start of getNews and cleared in both response callbacks; any getNews call made
     * while it is true returns at once, so only one list request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Handed to the adapter by reference, cleared on new loads, appended by populateData, and
     * indexed by openedNews and getNewsPos.
     */
    private final List<NewsModel> newsList = new ArrayList<>();

    /**
     * Id of the last item of the most recent non-empty page, sent as id_akhir so the next page
     * continues after it; "0" means start from the top.
     */
    private String lastId = "0";
    private LinearLayoutManager llManager;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * -1 when nothing is stored; getNews clamps this and idProv to 0 with Math.max before sending.
     */
    private int idDis = -1;
    private String idUser = "";
    private int idProv = -1;
    ProgressBar pb;
    /**
     * Adapter position passed to openDetail, used to find the item again when the detail screen
     * returns a result.
     */
    private int openedNews;
    private TextView tvEmpty;
    private ImageView ivEmpty;
    private SharedPref sharedPref, spSpeedNews;
    /**
     * Carries a "1" or "0" like state; for list requests it reports the server's list_like value,
     * which is used to resync the bookmark icon.
     */
    public interface OnLike{
        void onSuccess(String likeStatus);
        void onError(String likeStatus);
    };
    /**
     * Current search text; an empty string means the list is not being searched.
     */
    private String KEYWORD="";
    /**
     * True while a delayed search from onQueryTextChange is pending, so further typing does not
     * schedule more searches.
     */
    boolean isSearch=false;
    boolean filterLike=false;
    private SearchView searchView;
    ImageView ivFilterLike;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the task makes HomeLander the only activity in a new task, so going back from
        // here always lands on the home screen.
        Intent ih = new Intent(MainNews.this, HomeLander.class);
        ih.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(ih);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speednews_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_black_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final TextView tvTitle = findViewById(R.id.tv_title);
        ivFilterLike=findViewById(R.id.iv_filter_like);
        ivFilterLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the search before toggling, so a keyword and the like filter are never
                // sent together from this path.
                searchView.clearFocus();
                searchView.setQuery("",false);
                searchView.setIconified(true);
                KEYWORD="";
                filterLike=!filterLike;
                setFilterLike(filterLike);
                getNews(true,KEYWORD,filterLike, new OnLike() {
                    @Override
                    public void onSuccess(String likeStatus) {
                        // The icon is set to whatever list_like the server reported, not simply
                        // the toggled value.
                        filterLike=(likeStatus.equals("1"));
                        setFilterLike(filterLike);
                    }

                    @Override
                    public void onError(String likeStatus) {
                        filterLike=(likeStatus.equals("1"));
                        setFilterLike(filterLike);
                    }
                });
            }
        });
        searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus turns the like filter off, so searches started afterwards go
                // through the two-argument getNews with list_like "0".
                if(b){
                    tvTitle.setVisibility(View.GONE);
                    filterLike=false;
                    ivFilterLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmarks_24_grey));
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                KEYWORD=query;
                if(!isLoading)
                    getNews(true, KEYWORD);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                KEYWORD=newText;
                // Skips when a search is already pending, the view is collapsed, the text is
                // empty, a load is running or the field lost focus. KEYWORD is read when the
                // callback fires: typing "ab" schedules one search, typing "abc" before it fires
                // is ignored, and the fetch uses "abc".
                if (!isSearch&&!searchView.isIconified() && !KEYWORD.equals("")&&!isLoading && searchView.hasFocus()) {
                    isSearch=true;
                    new DelayHandler(1500, new DelayHandler.OnDelayHandler() {
                        @Override
                        public void nextEvent() {
                            getNews(true, KEYWORD);
                            isSearch=false;
                        }
                    });
                }
                return false;
            }
        });
        //Click on cancel button
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvTitle.setVisibility(View.VISIBLE);
                searchView.setQuery("",false);
                KEYWORD="";
                // Only reloads when the view is still expanded and focused.
                if (!searchView.isIconified()&&searchView.hasFocus()) {
                    Log.e("getNews","from onClose searchView");
                    getNews(true, KEYWORD);
                }
                return false;
            }
        });

        tvEmpty=findViewById(R.id.tv_status);
        ivEmpty=findViewById(R.id.iv_empty);
        rvNews = findViewById(R.id.rv);
        rvNews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger paging.
                if (dy > 0) {

                    visibleItemCount = llManager.getChildCount();
                    totalItemCount = llManager.getItemCount();
                    pastVisiblesItems = llManager.findFirstVisibleItemPosition();

                    // Example: 10 items loaded, 4 on screen, first visible at 6 gives 4 + 6 >= 10,
                    // so the next page is requested after lastId.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount&&!isLoading && addMore) {
                        getNews(false, KEYWORD);
                    }

                }
            }
        });
        pb=findViewById(R.id.pb);
        sharedPref = new SharedPref(this);
        idDis = sharedPref.getInt(SharedPref.LIVING_KAB_ID);
        idProv = sharedPref.getInt(SharedPref.LIVING_PROV_ID);
        idUser=sharedPref.getString("_userID");
        spSpeedNews=new SharedPref(this, SharedPref.SHAREPREF_SPEEDNEWS);
        llManager = new LinearLayoutManager(this);
        rvNews.setLayoutManager(llManager);

        final SwipeRefreshLayout swRefresh=findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once; progress is shown by pb inside getNews.
                swRefresh.setRefreshing(false);
                if(!isLoading)
                    getNews(true,KEYWORD,filterLike,new OnLike() {
                        @Override
                        public void onSuccess(String likeStatus) {
                            filterLike=(likeStatus.equals("1"));
                            setFilterLike(filterLike);
                        }

                        @Override
                        public void onError(String likeStatus) {
                            filterLike=(likeStatus.equals("1"));
                            setFilterLike(filterLike);
                        }
                    });
            }
        });

        // Today's date reformatted to yyyy-MM-dd; it is stored, together with clearing the
        // new-data flag, only after the first load succeeds.
        final String _cdate= StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT,"yyyy-MM-dd",StaticTime.getCurrentDateTime());
        // The first load is always unfiltered, whatever filterLike held before.
        getNews(true,KEYWORD,false, new OnLike() {
            @Override
            public void onSuccess(String likeStatus) {
                spSpeedNews.setBoolean(SharedPref.SPEEDNEWS_NEWDATA,false);
                spSpeedNews.setString(SharedPref.SPEEDNEWS_LASTDATE,_cdate);
                filterLike=(likeStatus.equals("1"));
                setFilterLike(filterLike);
            }

            @Override
            public void onError(String likeStatus) {
                filterLike=(likeStatus.equals("1"));
                setFilterLike(filterLike);
            }
        });
    }
    private void setFilterLike(boolean bfilter){
        filterLike=bfilter;
        if(filterLike)
            ivFilterLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmarks_24_red));
        else
            ivFilterLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmarks_24_grey));
    }
    /**
     * Renders the cached JSON array as a new load without any request.
     */
    private void getLocalData(){
        Log.e("get local","true");
        pb.setVisibility(View.GONE);
        populateData(true,spSpeedNews.getString(SharedPref.SPEEDNEWS_DATA));
    }
    private void populateData(boolean isNewLoad, String response) {
        // The adapter is created lazily on the first call and stays bound to newsList.
        if (adapter == null) {
            adapter = new NewsAdapter(newsList, this);
            rvNews.setAdapter(adapter);
        }
        try {
            // The response must be the text of a JSON array; a parse failure is only printed,
            // leaving the list as it was.
            JSONArray ja = new JSONArray(response);
            Log.e("ja length", ja.length() + "");
            if (ja.length() == 0) {
                // An empty page on a new load shows the empty state, and when not searching stores
                // "0" as the last notified id alongside the stored district id; any empty page
                // stops paging.
                if (isNewLoad) {
                    if(KEYWORD.equals(""))
                        sharedPref.setString(SharedPref.SPEED_NEWS_LAST_NOTIF, sharedPref.getString(SharedPref.TAG_ID_DISTRICT),"0");
                    tvEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setText(R.string.empty_news);
                    ivEmpty.setVisibility(View.VISIBLE);
                }
                addMore = false;
                adapter.setAllowLoading(false);
            } else {
                tvEmpty.setVisibility(View.GONE);
                ivEmpty.setVisibility(View.GONE);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    NewsModel model = new NewsModel();
                    model.newsId = jo.optString("id_news");
                    // The first item of a new load is stored as the last notified news id,
                    // alongside the stored district id.
                    if(i==0&&isNewLoad)
                        sharedPref.setString(SharedPref.SPEED_NEWS_LAST_NOTIF, sharedPref.getString(SharedPref.TAG_ID_DISTRICT),model.newsId);
                    model.newsTitle = jo.optString("judul");
                    model.newsDes = jo.optString("isi_pendek");
                    // Prefers the gambar_url key when present and falls back to gambar.
                    model.newsImg = (jo.has("gambar_url")) ? jo.getString("gambar_url") : jo.optString("gambar");
                    model.isRespond = jo.optInt("data_respon");
                    model.responds = jo.optString("jumlah_respon");
                    model.like = jo.optInt("suka");
                    model.date = jo.optString("tgl_sub");
                    model.read = jo.optInt("baca");
                    model.isLike = jo.optString("sudah_like");
                    newsList.add(model);
                    if (i == ja.length() - 1) {
                        lastId = model.newsId;
                    }
                }
                // Pages hold 10 items, so a shorter page means the end: 7 items leaves addMore
                // false.
                addMore = ja.length() >= 10;
                if(isNewLoad){
                    tvEmpty.setVisibility(View.GONE);
                    ivEmpty.setVisibility(View.GONE);
                }
                adapter.setAllowLoading(addMore);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the current filterLike field and passes no callback.
     */
    private void getNews(final boolean isnewLoad,final String keyword){
        getNews(isnewLoad,keyword, filterLike,null);
    }
    /**
     * The filterLike parameter shadows the field, so the request and the callbacks use the value
     * passed in.
     */
    private void getNews(final boolean isnewLoad, final String keyword, final boolean filterLike, final OnLike listener){
        if (isLoading)
            return;
        isLoading = true;
        // A new load resets the cursor and clears the list, notifying the adapter so old rows
        // vanish before the response arrives.
        if (isnewLoad) {
            lastId = "0";
            newsList.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            pb.setVisibility(View.VISIBLE);
        }

        String list_like = "0";
        if (filterLike)
            list_like = "1";

        // The keyword is escaped with JSONObject.quote so quotes in the search text keep the body
        // valid, e.g. a"b becomes "a\"b"; the other values are inserted as they are.
        String parameter = "{\"id_prov\":\"" + Math.max(idProv, 0) + "\", " +
                "\"id_user\":\"" + idUser + "\", " +
                "\"id_kab\":\"" + Math.max(idDis, 0) + "\", " +
                "\"id_akhir\":\"" + lastId + "\", " +
                "\"keyword\":" + JSONObject.quote(keyword) + ", " +
                "\"list_like\":\"" + list_like + "\"}";
        StringRequestMethod request = new StringRequestMethod(this, "https://api.newsportal.example/list_berita", "POST", parameter);
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                pb.setVisibility(View.GONE);
                isLoading = false;
                try {
                    JSONObject json = new JSONObject(response);
                    // Only the default unsearched, unfiltered first page is cached, and only when
                    // it has items.
                    if (keyword.equals("")&&isnewLoad&&!filterLike) {
                        if(json.getJSONArray("data").length()>0)
                            saveData(json.getJSONArray("data").toString());
                    }
                    // When error is true nothing is populated and the listener is not called, so a
                    // new load stays cleared.
                    if (!json.getBoolean("error")) {
                        spSpeedNews.setBoolean(SharedPref.SPEEDNEWS_NEWDATA,false);
                        populateData(isnewLoad, json.getJSONArray("data").toString());
                        if (listener != null)
                            listener.onSuccess(json.getString("list_like"));
                    }
                } catch (JSONException e) {
                    // A parse failure is treated as an empty page: empty state on a new load,
                    // paging stopped, then "0" reported.
                    populateData(isnewLoad, "[]"); // mencegah null
                    Toast.makeText(MainNews.this,getString(R.string.error_parsing_data),Toast.LENGTH_SHORT).show();
                    if (listener != null)
                        listener.onError("0");
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                isLoading = false;
                pb.setVisibility(View.GONE);
                if (listener != null)
                    listener.onError(filterLike ? "1" : "0");
                Toast.makeText(MainNews.this,getString(R.string.con_failed_retry),Toast.LENGTH_LONG).show();
            }
        });
        request.call();
    }

    /**
     * Linear search by id returning the first match, or -1 when the id is not in the current list.
     */
    private int getNewsPos(String newsId) {
        for (int i = 0; i < newsList.size(); i++) {
            if (newsList.get(i).newsId.equals(newsId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Serializes the whole current list through NewsModel.getJSONObject and overwrites the cache
     * with it.
     */
    private void saveListData(){
        JSONArray ja=new JSONArray();
        for(int i=0;i<newsList.size();i++){
            ja.put(newsList.get(i).getJSONObject());
        }
        saveData(ja.toString());
    }
    private void saveData(String stringData) {
        Log.e("save",stringData);
        spSpeedNews.setString(SharedPref.SPEEDNEWS_DATA,stringData);
    }

    /**
     * The state in news.isLike is treated as the requested new state: on success it is copied into
     * the list and the cache is rewritten; on failure the opposite state is written back and
     * reported.
     */
    public void like(final NewsModel news, final OnLike listener) {
        // The position is looked up once, before the request is sent.
        final int pos = getNewsPos(news.newsId);
        String parameter = "{\"id_user\":\"" + idUser + "\", " +
                "\"id_berita\":\"" + news.newsId + "\"}";
        StringRequestMethod request = new StringRequestMethod(this, "https://api.newsportal.example/like_berita", "POST", parameter);
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                String like = "1";
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("error")) {
                        if (pos >= 0) {
                            newsList.get(pos).isLike = news.isLike;
                        }
                        saveListData();
                        listener.onSuccess(news.isLike);
                    } else {
                        // Reverting: "1" becomes "0", and any other value becomes "1".
                        if(news.isLike.equals("1"))
                            like="0";
                        if (pos >= 0) {
                            newsList.get(pos).isLike = like;
                        }
                        listener.onError(like);
                        Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // If the response cannot be parsed, neither callback fires.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                // When the activity is finishing, the list and callback are left alone but the
                // toast is still shown.
                if (!isFinishing()) {
                    String like = "1";
                    if (news.isLike.equals("1"))
                        like = "0";
                    if (pos >= 0) {
                        newsList.get(pos).isLike = like;
                    }
                    listener.onError(like);
                }
                Toast.makeText(getApplicationContext(), getString(R.string.con_failed_retry), Toast.LENGTH_LONG).show();
            }
        });
        request.call();
    }

    /**
     * Request code 1 is the one onActivityResult checks for.
     */
    public void openDetail(NewsModel model, int position) {
        openedNews = position;
        Intent i = new Intent(this, DetailNews.class);
        i.putExtra("news_id", model.newsId);
        i.putExtra("news_title", model.newsTitle);
        i.putExtra("news_img", model.newsImg);
        i.putExtra("isLike", model.isLike);
        i.putExtra("tgl", model.date);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // sync read count and like state returned from the detail screen
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String isLike = data.getStringExtra("isLike");
            // If no read count is returned, the current count is kept.
            newsList.get(openedNews).read = data.getIntExtra("read", newsList.get(openedNews).read);
            String tempsLike = newsList.get(openedNews).isLike;
            // The like count changes only when the state actually flips: isLike "0" with 5 likes
            // returning "1" gives "1" and 6; returning "1" again leaves 6.
            if (isLike.equals("1")){
                if (tempsLike.equals("0")){
                    newsList.get(openedNews).isLike = isLike;
                    newsList.get(openedNews).like = newsList.get(openedNews).like+1;
                }
            }else {
                if (tempsLike.equals("1")){
                    newsList.get(openedNews).isLike = isLike;
                    newsList.get(openedNews).like = newsList.get(openedNews).like-1;
                }
            }
            // Persists the updated list and redraws it.
            saveListData();
            adapter.notifyDataSetChanged();
        }
    }

}
