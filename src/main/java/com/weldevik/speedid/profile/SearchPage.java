/*
 * Lets the user search by keyword and return the picked result to the calling activity. Text
 * changes of three or more characters start a debounced chain that POSTs the keyword and a last-id
 * cursor through StringRequestMethod. Results are parsed into listSearch and shown by
 * SearchAdapter, and scrolling to the end requests the next page from the same cursor. State is
 * shared across callbacks: KEYWORD is the latest text and LAST_KEYWORD the last keyword loaded.
 * requesting blocks a second debounce chain, lastSearch is the cursor, and searchGen lets replies
 * from an older search be dropped. Tapping a row ends the activity through finishIntent.
 */
package com.weldevik.speedid.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.utils.DelayHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPage extends AppCompatActivity {

    LanguageManager langMan;

    RecyclerView rv;
    boolean requesting = false;

    String KEYWORD = "", LAST_KEYWORD = "";
    SearchAdapter adapter = null;
    /**
     * Id of the last item loaded, sent as last_id to fetch the page after it; 0 starts from the
     * top.
     */
    int lastSearch = 0;
    /** Bumped when a new search starts; responses from an older search are ignored. */
    int searchGen = 0;

    boolean islangIndo = false;

    ArrayList<ItemSearch> listSearch = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_page);

        langMan = new LanguageManager(SearchPage.this);
        islangIndo = langMan.getLanguage().equals("in");

        initLayout();
    }

    /** A single search result entry. */
    public static class ItemSearch {
        public int ID = -1;
        public String TEXT = "";
    }


    private interface OnData {
        void onData(String msg);
        void onError(String msg);
    }
    public void getRequestAPI(final boolean isNew, String keyword, int lastId, final OnData listener) {
        // The keyword is escaped by JSONObject.quote, and last_id is sent as a string; keyword abc
        // with lastId 12 gives {"keyword":"abc", "last_id":"12"}.
        final String BODY = "{\"keyword\":" + JSONObject.quote(keyword) + ", \"last_id\":\"" + lastId + "\"}";
        StringRequestMethod req = new StringRequestMethod(SearchPage.this, "https://backend.example/Get_Data_Desa_Adat", "POST", BODY);
        // Captures the search generation when the request is made, so the callbacks can tell
        // whether a newer search has started since.
        final int gen = searchGen;
        req.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // A stale reply returns without calling the listener, so neither list nor flags
                // are touched by it.
                if(gen != searchGen) return;
                JSONObject res;
                try{
                    res = new JSONObject(response);
                    if(res.getBoolean("success")) {
                        JSONArray data = res.getJSONArray("data");

                        // An empty data array reaches the listener as an error, so the paging
                        // handler also clears LAST_KEYWORD when a page comes back empty.
                        if(data.length() > 0) {
                            populateAdat(isNew, data, listener);
                        } else listener.onError(getString(R.string.empty));

                    } else {
                        // The server supplies its message in both languages, and the key is chosen
                        // by the language read in onCreate.
                        String msg = res.getString(islangIndo ? "message" : "messageEng");
                        Toast.makeText(SearchPage.this, msg, Toast.LENGTH_SHORT).show();

                        listener.onError(msg);
                    }
                } catch(JSONException je) {
                    // Also catches missing or mistyped item fields thrown from populateAdat, so a
                    // bad row fails the whole reply.
                    je.printStackTrace();
                    Toast.makeText(SearchPage.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();

                    listener.onError(getString(R.string.error_parsing_data));
                }
            }
            @Override public void onResponseErrorCall(VolleyError error) {
                if(gen != searchGen) return;
                Toast.makeText(SearchPage.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                listener.onError("error connection!");
            }
        });

        req.call();
    }

    private void populateAdat(boolean isNew, JSONArray data, OnData listener) throws JSONException {
        // A new search starts a fresh list; a page request appends to the current one.
        if(isNew) listSearch = new ArrayList<>();

        ItemSearch item;
        for(int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            item = new ItemSearch();
            item.ID = obj.getInt("id_desa_adat");
            item.TEXT = obj.getString("desa_adat");

            // Keeps the last item's id as the paging cursor: ids 5, 9, 14 leave lastSearch at 14,
            // and the next page asks for last_id "14".
            if(i == data.length() - 1) lastSearch = item.ID;

            listSearch.add(item);
        }

        // Passing the list again also clears the adapter's loading row.
        adapter.updateData(listSearch);

        listener.onData("");
    }

    private void initLayout() {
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

        LinearLayoutManager llm = new LinearLayoutManager(SearchPage.this);
        rv = findViewById(R.id.rv_search);
        rv.setLayoutManager(llm);

        // loads the next page once the list is scrolled to its end
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if(dy > 0) {
                    int visibleItemCount = llm.getChildCount();
                    int totalItemCount = llm.getItemCount();
                    int pastVisibleItems = llm.findFirstVisibleItemPosition();

                    // Fires when the last row is on screen, e.g. 8 visible rows starting at
                    // position 12 of 20 gives 20 >= 20; isLoading stops a second page request
                    // while one is pending.
                    if ( (visibleItemCount + pastVisibleItems) >= totalItemCount && !adapter.isLoading) {
                        adapter.setLoading(true);
                        // The keyword is captured now, so LAST_KEYWORD records the keyword this
                        // page was fetched for even if KEYWORD changes meanwhile.
                        final String paged = KEYWORD;
                        getRequestAPI(false, paged, lastSearch, new OnData() {
                            @Override
                            public void onData(String msg) {
                                LAST_KEYWORD = paged;
                                adapter.setLoading(false);
                            }
                            @Override
                            public void onError(String msg) {
                                // Clearing LAST_KEYWORD means the debounce check will not skip a
                                // later search for the same text.
                                LAST_KEYWORD = "";
                                adapter.setLoading(false);
                            }
                        });
                    }
                }
            }
        });

        adapter = new SearchAdapter(SearchPage.this, listSearch);
        rv.setAdapter(adapter);

        SearchView search = findViewById(R.id.search_view);
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Shorter text is ignored and leaves KEYWORD at its previous value.
                if(newText.length() < 3) return false;

                KEYWORD = newText;

                // Only one debounce/request chain runs at a time; typing during it only updates
                // KEYWORD, which the chain picks up when its reply arrives.
                if(!requesting) {
                    requesting = true;

                    new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                        @Override
                        public void nextEvent() {
                            // The callback reads KEYWORD when it runs, not when typed, and does
                            // nothing if that text was the last one loaded.
                            if(LAST_KEYWORD.equals(KEYWORD)) {
                                requesting = false;
                                return;
                            }

                            // The cursor is reset and the generation bumped before the request, so
                            // pending page or search replies for the old keyword are dropped.
                            lastSearch = 0;
                            searchGen++;
                            final String searched = KEYWORD;
                            adapter.updateData(new ArrayList<ItemSearch>());

                            adapter.setLoading(true);
                            getRequestAPI(true, searched, lastSearch, new OnData() {
                                @Override
                                public void onData(String msg) {
                                    LAST_KEYWORD = searched;
                                    requesting = false;
                                    adapter.setLoading(false);
                                    // If the text changed during the request, the handler is rerun
                                    // with the current text; requesting is already false, so a new
                                    // chain starts. For example, "abc" is in flight and "abcd" is
                                    // typed; on reply, "abcd" is searched.
                                    if(!KEYWORD.equals(searched)) onQueryTextChange(KEYWORD);
                                }
                                @Override
                                public void onError(String msg) {
                                    LAST_KEYWORD = "";
                                    requesting = false;
                                    adapter.setLoading(false);
                                    if(!KEYWORD.equals(searched)) onQueryTextChange(KEYWORD);
                                }
                            });
                        }
                    });
                }

                return false;
            }
        });

    }

    /**
     * Shows one row per result plus, while isLoading is set, one extra loading row after them.
     */
    private static class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        /**
         * This reference is replaced by updateData, and may be the same list object the activity
         * appends to.
         */
        ArrayList<ItemSearch> listSearch;
        boolean isLoading = false;

        public SearchAdapter(Context ctx, ArrayList<ItemSearch> listSearch) {
            context = ctx;
            this.listSearch = listSearch;
        }

        /**
         * isLoading changes and the list is notified in the same step, so the reported size
         * always matches what the list was told.
         */
        public void setLoading(boolean load) {
            isLoading = load;

            notifyDataSetChanged();
        }

        public void updateData(ArrayList<ItemSearch> listSearch) {
            this.listSearch = listSearch;

            // setLoading(false) notifies right away; DelayHandler's callback then notifies once
            // more.
            setLoading(false);

            new DelayHandler(new DelayHandler.OnDelayHandler() {
                @Override
                public void nextEvent() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // With 10 results and loading on, the count is 11 and position 10 gets view type 0,
            // the loading row; all other positions get type 1.
            return (isLoading && position == listSearch.size()) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return (isLoading) ? listSearch.size() + 1 : listSearch.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_page_item_adapter, parent, false);
                return new ViewHolder(v);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_more_loading_adapter, parent, false);

                return new ViewLoading(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof ViewHolder) {
                final ItemSearch item = listSearch.get(position);
                ((ViewHolder) holder).tv.setText(item.TEXT);

                // The click casts the adapter's context to SearchPage, so the adapter must be
                // built with that activity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SearchPage) context).finishIntent(item);
                    }
                });
            } else ((ViewLoading) holder).pb.setVisibility(View.VISIBLE);
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;

            public ViewHolder(View itemView) {
                super(itemView);

                tv = (TextView) itemView.findViewById(R.id.tv_item);
            }
        }

        private static class ViewLoading extends RecyclerView.ViewHolder {
            ProgressBar pb;

            public ViewLoading(View itemView) {
                super(itemView);

                pb = (ProgressBar) itemView.findViewById(R.id.loader);
            }
        }

    }

    /**
     * Returns the text and the id, as a string, under the "text" and "id" extras with RESULT_OK.
     */
    private void finishIntent(ItemSearch item) {
        Intent intent = new Intent();
        intent.putExtra("text", item.TEXT);
        intent.putExtra("id", String.valueOf(item.ID));
        setResult(RESULT_OK, intent);

        finish();
    }
}
