/*
 * Lists the menu items of one category in a RecyclerView, queried from the local SQLite store
 * through SQLiteHandler.getAllMenu with a category, a sort and a keyword. In self-order mode it
 * uses a three-column grid and passes 1 to MenuAdapter; otherwise it uses a vertical list and
 * passes 3. MenuFragment creates these pages and forwards search and sort through updateSearch,
 * which requeries only when something changed unless a refresh is requested.
 */
package com.weldevik.speedid.speedResto.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedResto.adapter.MenuAdapter;
import com.weldevik.speedid.speedResto.helper.SQLiteHandler;
import com.weldevik.speedid.speedResto.model.MenuModel;

import java.util.ArrayList;
import java.util.List;

public class MenuListFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    MenuAdapter adapter;
    private String keyword = "";
    boolean isSelfOrder = false;
    /**
     * Set to 1 when the view is created, matching the sort used in the first query, so
     * updateSearch can tell when a new sort differs.
     */
    int sort = 0;
    /**
     * Category id as a string, used as the filter for getAllMenu.
     */
    private String category;
    SQLiteHandler db;
    RecyclerView rvMenu;
    TextView tvEmpty;
    View rootView;
    boolean isLoaded=false;

    public MenuListFragment() {
        // Required empty public constructor
    }

    /**
     * MenuFragment passes an empty category for its "All Menu" page and a category id for the
     * others.
     */
    public static MenuListFragment newInstance(String category, String keyword, boolean isSelfOrder) {
        MenuListFragment fragment = new MenuListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, category);
        args.putString(ARG_PARAM2, keyword);
        args.putBoolean(ARG_PARAM3, isSelfOrder);
        fragment.setArguments(args);
        return fragment;
    }

    List<MenuModel> menu = new ArrayList<>();

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(ARG_PARAM1);
            keyword = getArguments().getString(ARG_PARAM2);
            isSelfOrder = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sresto_fragment_menu_list, container, false);
        db = new SQLiteHandler(getActivity());
        rvMenu = rootView.findViewById(R.id.rv);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        // The first query always uses sort 1, whatever sort the parent holds. A different parent
        // sort is applied on the next updateSearch.
        menu = db.getAllMenu(category, 1, keyword);
        sort = 1;
        setMenu();
        isLoaded=true;
        return rootView;
    }

    /**
     * Builds a new layout manager and adapter on each call, so a new list replaces the old one
     * completely. An empty list hides the RecyclerView and shows the empty text.
     */
    private void setMenu(){
        if (menu.size()>0){
            tvEmpty.setVisibility(View.GONE);
            rvMenu.setVisibility(View.VISIBLE);
            if (isSelfOrder){
                Log.e("self_order", "iya");
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                rvMenu.setLayoutManager(layoutManager);
                adapter = new MenuAdapter(getActivity(), menu, 1);
            }else{
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rvMenu.setLayoutManager(layoutManager);
                adapter = new MenuAdapter(getActivity(), menu, 3);
            }
            rvMenu.setAdapter(adapter);
            registerForContextMenu(rvMenu);
        }else{
            tvEmpty.setVisibility(View.VISIBLE);
            rvMenu.setVisibility(View.GONE);
        }
    }

    public void updateSearch(String search, int sort, boolean refresh){
        if (!refresh) {
            // Without a refresh, nothing happens when both values match; for example, keyword ""
            // with sort 1 right after creation leaves the list as it is.
            if (!search.equals(keyword) || this.sort!=sort) {
                Log.e("inidia", search);
                menu = db.getAllMenu(category, sort, search);
                Log.e("inidia size", String.valueOf(menu.size()));
                setMenu();
                keyword = search;
                this.sort = sort;
            }
        }else{
            menu = db.getAllMenu(category, sort, search);
            keyword = search;
            this.sort = sort;
            // setMenu builds an adapter for the new list and sets the layout and visibility.
            setMenu();
        }
    }

    /**
     * Size of the list from the last query.
     */
    public int count(){
        return menu.size();
    }
}
