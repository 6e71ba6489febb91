/*
 * Shows the CRM message list with search, a liked-only filter, pull-to-refresh and paging. Pages
 * come from the message endpoint, or from JSON kept in SharedPref when that cache is from today
 * and not flagged stale. Each list request goes through getCRMData, whose response feeds
 * populateData; that method parses items into crmList, the list given to the adapter, and sets
 * addMore and lastIdScroll for the next page. isLoading is set when a request starts and cleared
 * in both response paths, and most UI handlers check it to avoid overlapping loads. Like toggles
 * go through sendLike, and results from DetailCRM are written back into the item at curIndex.
 */
package com.weldevik.speedid.crm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCRM extends AppCompatActivity {

    private SharedPref sharedPref;
    private SearchView searchView;
    private CRMAdapter adapter;

    /**
     * True when the last page had at least 10 items, which lets the scroll listener ask for
     * another page.
     */
    private boolean addMore = false;
    /**
     * Set while a list request is in flight; cleared in both response callbacks.
     */
    private boolean isLoading = false;

    private RecyclerView rvCRM;
    private ProgressBar pbLoader;
    private LinearLayoutManager llManager;
    private TextView tvEmpty;

    private int visibleItemCount, totalItemCount, pastVisibleItems;
    private final List<CRMModel> crmList = new ArrayList<>();
    /**
     * Id of the last item added, sent as last_id when paging; reset to "0" on each new load.
     */
    private String lastIdScroll = "0";
    private String idUser = "";
    LanguageManager langMan;
    /**
     * Index of the item opened in DetailCRM; onActivityResult updates whatever item is at this
     * index.
     */
    private int curIndex = 0;

    private SharedPref spCRM;
    /**
     * Current search text; empty means no search parameter is sent.
     */
    private String KEYWORD = "";
    /**
     * Guards the typing debounce so only one delayed search is pending at a time.
     */
    boolean isSearch = false;
    boolean filterLike = false;
    ImageView ivFilterLike;
    /**
     * super finishes this screen, then HomeLander is started as the root of a new task, clearing
     * whatever else was in it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(MainCRM.this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_main);
        langMan = new LanguageManager(this);

        sharedPref = new SharedPref(this);
        // The user id is sent as the User-Id header on every request from this screen.
        idUser = sharedPref.getString("_userID");

        spCRM = new SharedPref(MainCRM.this, SharedPref.SHAREDPREF_CRM);
        tvEmpty = findViewById(R.id.tv_status);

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

        initCallBack();

        final TextView tvTitle = findViewById(R.id.tv_title);
        ivFilterLike = findViewById(R.id.iv_filter_like);
        ivFilterLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored during a load; otherwise it clears the search so the filtered list is
                // fetched without a keyword.
                if(isLoading) return;
                searchView.clearFocus();
                searchView.setQuery("", false);
                searchView.setIconified(true);
                KEYWORD = "";

                filterLike = !filterLike;
                // The icon flips at once, and the fetch below passes the new value as isLiked.
                setFilterLike(filterLike);
                // Both callbacks set the filter to the value this request was made with.
                getCRMData(true, KEYWORD,filterLike,new OnLike(){

                    @Override
                    public void onError(String isLiked) {
                        filterLike = isLiked.equals("1");
                        setFilterLike(filterLike);
                    }

                    @Override
                    public void onSuccess(String isLiked) {
                        filterLike = isLiked.equals("1");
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
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    tvTitle.setVisibility(View.GONE);
                    // Focusing the search turns the like filter off and greys its icon without
                    // reloading, so the next search fetch is sent without liked=1.
                    filterLike = false;
                    ivFilterLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmarks_24_grey));
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                KEYWORD = query;
                if(!isLoading){
                    getCRMData(true, KEYWORD);
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                KEYWORD = newText;
                // Debounce: the first qualifying keystroke schedules one fetch with a delay of
                // 1000, and later keystrokes only update KEYWORD, so typing "abc" quickly sends a
                // single search for "abc" when the delay ends.
                if(!isSearch){
                    if (searchView.isIconified()==false && !KEYWORD.equals("") && !isLoading && searchView.hasFocus()){
                        isSearch = true;
                        DelayHandler delay = new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                            @Override
                            public void nextEvent() {
                                getCRMData(true, KEYWORD);
                                isSearch = false;
                            }
                        });
                    }
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvTitle.setVisibility(View.VISIBLE);
                searchView.setQuery("", false);
                KEYWORD = "";
                // Reloads the unfiltered list only when the search view is still expanded and
                // focused at close time.
                if (searchView.isIconified()==false && searchView.hasFocus() ){
                    Log.e("getNews", "from onClose searchView");
                    getCRMData(true, KEYWORD);
                }
                return false;
            }
        });

        rvCRM = findViewById(R.id.rv);
        pbLoader = findViewById(R.id.avi);
        rvCRM.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy>0){
                    visibleItemCount = llManager.getChildCount();
                    totalItemCount = llManager.getItemCount();
                    pastVisibleItems = llManager.findFirstVisibleItemPosition();

                    // Near-end test: with 4 children on screen, the first at position 6 and 10
                    // items in all, 4 + 6 >= 10 asks for the next page, provided no load is
                    // running and the last page was full.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (!isLoading && addMore) {
                            getCRMData(false, KEYWORD);
                        }

                    }
                }
            }
        });

        final SwipeRefreshLayout swRefresh = findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because pbLoader shows progress; the
                // refresh keeps the current keyword and like filter.
                swRefresh.setRefreshing(false);

                if (!isLoading){
                    getCRMData(true, KEYWORD, filterLike,null);
                }
            }
        });

        String currentDateTime = StaticTime.getCurrentDateTime();
        // Today's date as yyyy-MM-dd, the form compared with the stored last date below.
        String formattedDate = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, "yyyy-MM-dd", currentDateTime);
        // Reload from server when flagged, nothing is cached, or the cache is not from today
        boolean isNewLoad = spCRM.getBoolean(SharedPref.SPEEDCRM_NEWDATA) || spCRM.getString(SharedPref.SPEEDCRM_DATA).equals("") || spCRM.getString(SharedPref.SPEEDCRM_LASTDATE).equals("") || !spCRM.getString(SharedPref.SPEEDCRM_LASTDATE).equals(formattedDate);
        if(isNewLoad){
            getCRMData(true, KEYWORD);
        }else{
            getLocalCRM();
        }
    }

    /**
     * Stores the filter and shows the red icon when it is on, the grey one when it is off.
     */
    private void setFilterLike(boolean filterLike) {
        this.filterLike = filterLike;
        if(filterLike){
            ivFilterLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmarks_24_red));
        }else {
            ivFilterLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmarks_24_grey));
        }
    }

    /**
     * Rebuilds the list from the cached JSON array as if it were a new load, so its first item
     * also updates notif_last_crm_id.
     */
    private void getLocalCRM() {
        pbLoader.setVisibility(View.GONE);
        String dataJson = spCRM.getString(SharedPref.SPEEDCRM_DATA);
        populateData(true, dataJson);
    }

    private void populateData(boolean isNewLoad, String dataJson){

        // Adapter and layout manager are created on the first call only and receive crmList;
        // llManager, which the scroll listener reads, is set here.
        if(adapter==null){
            adapter = new CRMAdapter(crmList,this);
            llManager = new LinearLayoutManager(MainCRM.this);
            rvCRM.setLayoutManager(llManager);
            rvCRM.setAdapter(adapter);
        }

        try {
            JSONArray jResult = new JSONArray(dataJson);
            // An empty array clears the list and shows the empty text only on a new load; a paged
            // load that comes back empty just stops further paging.
            if(jResult.length()==0){
                if(isNewLoad){
                    crmList.clear();
                    // An unfiltered empty result stores "0" as the last notified id.
                    if(KEYWORD.equals("") && !filterLike) sharedPref.setString("notif_last_crm_id", "0");
                    tvEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setText(getString(R.string.empty));
                }
                addMore = false;
                adapter.setAllowLoading(addMore);
            }else{
                tvEmpty.setVisibility(View.GONE);
                for (int i = 0; i < jResult.length(); i++) {
                    JSONObject jTemp = jResult.getJSONObject(i);

                    CRMModel crm = new CRMModel();
                    crm.crmId = jTemp.optString("id");
                    // The first item of a new load with no keyword and no like filter becomes the
                    // stored notif_last_crm_id.
                    if(i==0 && isNewLoad && KEYWORD.equals("") && !filterLike){
                        Log.e("NOTIF_LAST_IDCRM", crm.crmId);
                        sharedPref.setString("notif_last_crm_id", crm.crmId);
                    }
                    crm.date = jTemp.optString("date");
                    crm.crmTitle = jTemp.optString("title");
                    crm.crmDes = jTemp.optString("highlight");
                    crm.crmImg = jTemp.optString("image");
                    crm.tanggal = jTemp.optString("date");
                    crm.stsLike = jTemp.optString("statuslike");
                    crm.liked = jTemp.optString("liked");
                    // likes and polling use getInt, so a missing or non-numeric value throws, ends
                    // the loop and keeps only the items already added.
                    crm.likes = jTemp.getInt("likes");
                    crm.statusView = jTemp.optString("statusview");
                    crm.view = jTemp.optString("is_read");
                    crm.views = jTemp.optString("views");
                    crm.siteId = jTemp.optString("site_id");
                    crm.siteName = jTemp.optString("site_name");
                    crm.stsREADED = jTemp.optString("read_status");
                    crm.jenis = jTemp.optString("jenis");
                    crm.stsVote = jTemp.getInt("polling");

                    // Simpan data terakhir
                    lastIdScroll = crm.crmId;
                    crmList.add(crm);
                }

                // A page of 10 or more items allows another request; 10 items gives true, 7 gives
                // false.
                addMore = false;
                if(jResult.length()>=10){
                    addMore = true;
                }
                adapter.setAllowLoading(addMore);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shorthand that uses the current like filter and no callback.
     */
    private void getCRMData(final boolean isNewLoad, final String keyword){
        getCRMData(isNewLoad, keyword, filterLike,null);
    }
    /**
     * Builds the request URL from the load type, keyword and filter, then fetches and hands the
     * data array to populateData. A new load with keyword "a b" and the filter on gives
     * message?search=a%20b&liked=1; a paged load with no keyword after id 42 gives
     * message?last_id=42.
     */
    private void getCRMData(final boolean isNewLoad, final String keyword, boolean isLiked,OnLike listener){

        isLoading = true;
        String urlWithParam = "https://api.example/api/v1/crm/message";
        if(isNewLoad){
            // A new load empties the list and redraws before the request, so the old items
            // disappear while it loads.
            crmList.clear();
            if(adapter!=null) adapter.notifyDataSetChanged();

            pbLoader.setVisibility(View.VISIBLE);
            lastIdScroll = "0";

            String paramKeyword = "";
            if(!keyword.equals("")){
                paramKeyword = "?search="+Uri.encode(keyword);
            }
            urlWithParam += paramKeyword;

        }else{
            // Paging always has a query string, so last_id follows either the bare ? or the search
            // parameter's &.
            String paramKeyword = "?";
            if(!keyword.equals("")){
                paramKeyword = "?search="+Uri.encode(keyword)+"&";
            }
            urlWithParam += paramKeyword+"last_id="+ lastIdScroll;

        }
        if (isLiked) urlWithParam += (urlWithParam.contains("?") ? "&" : "?") + "liked=1";
        Log.e("URL", urlWithParam);
        // The header is passed as JSON text holding the User-Id pair.
        String headerJson = "{\"User-Id\":\""+idUser+"\"}";
        StringRequestMethod crmNews = new StringRequestMethod(
                MainCRM.this,
                urlWithParam,
                "GET", "");

        crmNews.setHeader(headerJson);
        crmNews.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                pbLoader.setVisibility(View.GONE);
                isLoading = false;
                // Any response, even one that fails to parse, clears the new-data flag that
                // onCreate checks.
                spCRM.setBoolean(SharedPref.SPEEDCRM_NEWDATA, false);
                try {
                    JSONObject jb = new JSONObject(response);
                    JSONArray dataJson = jb.getJSONArray("data");
                    // Only an unfiltered first page is cached, so the cache holds the plain list
                    // that getLocalCRM and the error path reload.
                    if(isNewLoad && keyword.equals("") && !isLiked){
                        spCRM.setString(SharedPref.SPEEDCRM_DATA, dataJson.toString());
                    }
                    if(listener != null){
                        // The listener runs before the list is rebuilt and receives the filter
                        // this request used, as "1" or "0".
                        listener.onSuccess( isLiked?"1":"0" );
                    }

                    populateData(isNewLoad, dataJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is treated as an empty result, which on a new load shows
                    // the empty text and in all cases stops paging.
                    populateData(isNewLoad, "[]");
                }


            }

            @Override
            public void onResponseErrorCall(VolleyError err) {
                isLoading = false;
                // On failure a new plain load (no keyword, no like filter) refills the cleared list
                // from the cache; other new loads leave it cleared.
                pbLoader.setVisibility(View.GONE);
                Toast.makeText(MainCRM.this, getString(R.string.con_failed_retry), Toast.LENGTH_LONG).show();
                if(isNewLoad && keyword.equals("") && !isLiked) populateData(true, spCRM.getString(SharedPref.SPEEDCRM_DATA));
                if(listener != null){
                    listener.onError( isLiked?"1":"0" );
                }
            }
        });
        crmNews.call();

    }

    /**
     * Linear search for the first item with this id; returns -1 when none matches, which callers
     * check before writing.
     */
    private int getCRMPos(String crmId){
        int pos = -1;
        for(int i=0;i<crmList.size();i++){
            if (crmList.get(i).crmId.equals(crmId)){
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**
     * Callbacks for a like change or a filtered fetch; the string is the state to show, "1" for on
     * and "0" for off.
     */
    public interface OnLike{
        void onError(String isLiked);
        void onSuccess(String isLiked);
    }
    /**
     * itm.liked must already hold the wanted state: "1" posts to /like and anything else to
     * /unlike. The list item's liked value follows the outcome, and listener must not be null
     * because every handled path calls it without a check. The likes count is not changed here.
     */
    public void sendLike(final CRMModel itm,final OnLike listener) {

        final int position = getCRMPos(itm.crmId);

        String bodyUrl;
        if(itm.liked.equals("1")) {
            bodyUrl = "https://api.example/api/v1/crm/message/" + itm.crmId + "/like";
        }else {
            bodyUrl = "https://api.example/api/v1/crm/message/" + itm.crmId + "/unlike";
        }
        StringRequestMethod sendLikeCrm = new StringRequestMethod(
                MainCRM.this,
                bodyUrl,
                "POST", "");

        String headerJson = "{\"User-Id\":\""+idUser+"\"}";
        sendLikeCrm.setHeader(headerJson);

        sendLikeCrm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // Any reply, even an error reply, marks the cache stale so the next onCreate
                // reloads from the server.
                spCRM.setBoolean(SharedPref.SPEEDCRM_NEWDATA, true);
                try {
                    JSONObject jb = new JSONObject(response);
                    if (!jb.getBoolean("error")){
                        if(position>=0)   crmList.get(position).liked = itm.liked;
                        listener.onSuccess(itm.liked);
                    }else{
                        // On an error reply the state is set back to the opposite of the wanted
                        // one, so wanted "1" becomes "0".
                        String likeState = "1";
                        if(itm.liked.equals(likeState)) likeState = "0";
                        if(position>=0)   crmList.get(position).liked = likeState;
                        listener.onError(likeState);

                        String errMessage = jb.getString("message");
                        Toast toast = Toast.makeText(MainCRM.this, errMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (JSONException e) {
                    // A body that is not JSON or lacks the error field ends here and calls neither
                    // listener method.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                // The rollback and callback are skipped once the activity is finishing; the toast
                // is shown either way, on the application context.
                if(!isFinishing()){
                    String likeState = "1";
                    if(itm.liked.equals(likeState)) likeState = "0";
                    if(position>=0)   crmList.get(position).liked = likeState;
                    listener.onError(likeState);
                }

                Toast.makeText(getApplicationContext(), getString(R.string.con_failed_retry), Toast.LENGTH_LONG).show();
            }
        });
        sendLikeCrm.call();

    }

    private void initCallBack(){
    }

    /**
     * Remembers the position for onActivityResult, marks the item as viewed locally and opens
     * DetailCRM with request code 1.
     */
    public void openDetail(int position) {
        curIndex = position;
        Intent i = new Intent(MainCRM.this, DetailCRM.class);
        i.putExtra("crm_id", crmList.get(position).crmId);
        i.putExtra("crm_title", crmList.get(position).crmTitle);
        i.putExtra("crm_img", crmList.get(position).crmImg);
        i.putExtra("isLike", crmList.get(position).liked);
        crmList.get(curIndex).view = "1";
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) { // intent data harus terdefinisi utk menghindari nullpointerexception
                // Expects an isLike extra of "1" or "0"; the read extra replaces the item's read
                // status as returned.
                if (resultCode == RESULT_OK) {
                    String like = data.getStringExtra("isLike");
                    String oldlike = crmList.get(curIndex).liked;
                    crmList.get(curIndex).stsREADED = data.getStringExtra("read");

                    // The count moves only on a real change: old "0" with new "1" turns likes 5
                    // into 6, the reverse turns 6 into 5, and an unchanged state leaves it alone.
                    if (like.equals("1")&&oldlike.equals("0") ){
                        crmList.get(curIndex).liked = like;
                        crmList.get(curIndex).likes += 1;
                    }

                    if (like.equals("0")&&oldlike.equals("1") ){
                        crmList.get(curIndex).liked = like;
                        crmList.get(curIndex).likes -= 1;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
