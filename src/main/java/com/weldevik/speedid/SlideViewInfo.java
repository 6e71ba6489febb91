/*
 * Loads banner entries for the home pager, fetching them from the server again once the cache is
 * DAY_TO_LOAD days old and otherwise reusing the copy in shared preferences. The constructor
 * decides freshness and calls loadData, which either posts a request or goes straight to
 * populateData. populateData checks the reply's error and message fields and passes the data array
 * to setupPagerImage, which builds a SlideViewAdapter and the dot indicators. The context must be
 * an Activity holding the pager and dots views, since it is cast to Activity to find them.
 */
package com.weldevik.speedid;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.time.StaticTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideViewInfo {
    /**
     * Age in days at which the cached banner data is fetched again.
     */
    static final int DAY_TO_LOAD = 2;
    final Context context;
    LinearLayout dot;
    SharedPref spBanner;

    public SlideViewInfo(Context context) {
        this.context = context;
        spBanner = new SharedPref(context, SharedPref.SHAREDPREF_BANNER);
        // Without a stored timestamp the current time is used, giving a difference of 0, so only
        // an empty cached body then forces a fetch.
        String oldTime = spBanner.isContain(SharedPref.BANNER_EXPIRED) ? spBanner.getString(SharedPref.BANNER_EXPIRED) : StaticTime.getCurrentDateTime();
        String timeNow = StaticTime.getCurrentDateTime();
        int dateDifference = (int) StaticTime.getDateDifference("yyyy-MM-dd", oldTime, timeNow);
        // Example: a stored date two days back gives 2, and 2 >= DAY_TO_LOAD, so data is fetched;
        // one day back gives 1 and the cache is used unless its body is empty.
        loadData((dateDifference >= DAY_TO_LOAD || spBanner.getString(SharedPref.BANNER_DATA).equals("")));
    }

    private void loadData(boolean isOld) {
        if (isOld) {
            String url = "https://id2.isn-speed.com/info_terkini";
            // The request is a POST with an empty body; the reply arrives through the listener set
            // below, only after call() runs.
            StringRequestMethod stringRequestMethod = new StringRequestMethod(context, url, "POST", "");
            stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String response) {
                    // The timestamp and body are saved before display, so later constructors
                    // measure the cache's age from this reply.
                    spBanner.setString(SharedPref.BANNER_EXPIRED, StaticTime.getCurrentDateTime());
                    spBanner.setString(SharedPref.BANNER_DATA, response);
                    populateData(response);
                }

                // On failure the cached banners, if any, are shown.
                @Override
                public void onResponseErrorCall(VolleyError error) {
                    populateData(spBanner.getString(SharedPref.BANNER_DATA));
                }
            });
            stringRequestMethod.call();
        } else {
            populateData(spBanner.getString(SharedPref.BANNER_DATA));
        }
    }

    private void populateData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Data is shown only when error is false and message is exactly "Success"; any other
            // reply, a missing field or malformed JSON leaves the pager untouched.
            if (!json.getBoolean("error")) {
                if (json.getString("message").equals("Success")) {
                    // The data field is read as a string and parsed again as an array.
                    JSONArray data = new JSONArray(json.getString("data"));
                    setupPagerImage(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setupPagerImage(JSONArray data) {
        ViewPager _imgslideviewPager = (ViewPager) ((Activity) context).findViewById(R.id.pager);
        dot = (LinearLayout) ((Activity) context).findViewById(R.id.dots);
        // The pager and dots are set up only for one or more entries. An empty list leaves both
        // untouched.
        if (data.length() > 0) {
            final int size = data.length();
            String urlImg[] = new String[data.length()];
            String tx1[] = new String[data.length()];
            String tx2[] = new String[data.length()];
            for (int x = 0; x < data.length(); x++) {
                try {
                    // Each entry needs gambar_url, judul and isi; if one is missing, the exception
                    // is printed and that entry's remaining slots stay null.
                    urlImg[x] = new JSONObject(String.valueOf(data.get(x))).getString("gambar_url");
                    tx1[x] = new JSONObject(String.valueOf(data.get(x))).getString("judul");
                    tx2[x] = new JSONObject(String.valueOf(data.get(x))).getString("isi");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SlideViewAdapter myImageSlideAdapter = new SlideViewAdapter((Activity) context, urlImg, tx1, tx2);
            _imgslideviewPager.setAdapter(myImageSlideAdapter);
            // Keeps two pages on each side of the current one alive, so nearby banners aren't
            // rebuilt on every swipe.
            _imgslideviewPager.setOffscreenPageLimit(2);
            // Dots are drawn once for page 0 and redrawn from the listener on each page change.
            drawPageSelectionIndicators(0, size);
            _imgslideviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    drawPageSelectionIndicators(position, size);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void drawPageSelectionIndicators(int i, int size) {
        if (dot != null) {
            // Old dots are removed so each call leaves exactly size indicators instead of
            // appending to the previous set.
            dot.removeAllViews();
        }
        dot = (LinearLayout) ((Activity) context).findViewById(R.id.dots);
        ImageView[] dots = new ImageView[size];
        for (int n = 0; n < dots.length; n++) {
            dots[n] = new ImageView(context);
            // Example: i = 1 and size = 3 draws unselected, selected, unselected.
            if (n == i) {
                dots[n].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_selected));
            } else {
                dots[n].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_unselected));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 4 on the left and right of each dot.
            layoutParams.setMargins(4, 0, 4, 0);
            dot.addView(dots[n], layoutParams);
        }
    }

}
