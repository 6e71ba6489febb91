/*
 * Reuses the search activity, calling setContentView with the same search layout again after the
 * parent's onCreate.
 */
package com.weldevik.speedid.profile;

import android.os.Bundle;

import com.weldevik.speedid.R;

public class SearchPageAdat extends SearchPage {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_page);
    }

}
