/*
 * Lists the items of one category from the local SQLite database in a vertical list, without any
 * network access. The keyword from the arguments filters the first query. updateSearch runs the
 * query again with a new keyword or sort order and rebuilds the adapter through setListItems.
 */
package com.weldevik.speedid.speedSales.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedSales.adapter.ItemShopAdapter;
import com.weldevik.speedid.speedSales.helper.SQLiteHandler;
import com.weldevik.speedid.speedSales.model.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class ItemFragmentList extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String category;

    View v;
    RecyclerView rvMenu;
    TextView tvEmpty;

    SQLiteHandler db;
    /**
     * Starts at 0 while onCreateView queries with sort 1, so a first updateSearch with the same
     * keyword and sort 1 still reloads.
     */
    int sort = 0;
    List<ItemModel> itemList = new ArrayList<>();
    private String keyword = "";

    public ItemFragmentList() {
    }

    public static ItemFragmentList newInstance(String param1, String param2) {
        ItemFragmentList fragment = new ItemFragmentList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(ARG_PARAM1);
            keyword = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.ssales_item_list_fragment, container, false);
        db = new SQLiteHandler(getActivity());
        rvMenu = v.findViewById(R.id.rv);
        tvEmpty = v.findViewById(R.id.tv_empty);
        // Category and keyword come from the arguments; the 1 is the sort order for this first
        // load.
        itemList = db.getAllItems(category, 1, keyword);
        setListItems();
        return v;
    }

    /**
     * With items, this attaches a new ItemShopAdapter in mode 1 and registers the list for a
     * context menu; with none, it replaces the list with the empty text.
     */
    private void setListItems() {
        if (itemList.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            rvMenu.setVisibility(View.VISIBLE);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rvMenu.setLayoutManager(llm);
            rvMenu.setAdapter(new ItemShopAdapter(getActivity(), itemList, 1));
            registerForContextMenu(rvMenu);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            rvMenu.setVisibility(View.GONE);
        }
    }

    public void updateSearch(String search, int sort) {
        // Skips the query when both the keyword and the sort match the last ones used; they are
        // stored only after the reload.
        if (!search.equals(keyword) || this.sort != sort) {
            itemList = db.getAllItems(category, sort, search);
            setListItems();
            this.keyword = search;
            this.sort = sort;
        }
    }
}
