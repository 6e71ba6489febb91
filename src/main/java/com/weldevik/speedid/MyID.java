/*
 * Shows the stored user's identity screen: a two-page pager with a QR code of the "uniqCode" value
 * and a barcode of the "telp" value, plus name, country and status icons for face check, documents
 * and property. The user id is read from SharedPref in onCreate. loadData then fetches a JSON
 * record, and an OnData callback fills the pager, text and icons. Document and property screens
 * open with request code 1, and onActivityResult repeats the same load and fill when they report
 * changed data.
 */
package com.weldevik.speedid;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.VolleyError;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.fitures.wajahfikasi.WajahMain;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.WebViewCustom;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyID extends AppCompatActivity {
    TabLayout tabMenu;
    ViewPager2 viewPager;
    SharedPref sp;
    /**
     * Read once in onCreate and appended to the request path by loadData, so it must be set before
     * any load.
     */
    String idUser;
    TextView tvProfile;
    CircleImageView ivProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fiture_qrcode);
        sp = new SharedPref(this);
        idUser = sp.getString(SharedPref.TAG_USERID);
        // initLayout runs before loadData because the callback writes into viewPager and
        // tvProfile, which initLayout looks up.
        initLayout();
        loadData(new OnData() {
            @Override
            public void onData(String resp) {
                try {
                    // resp is the whole response object, already checked by loadData to have error
                    // set to false.
                    JSONObject jsonObject = new JSONObject(resp);
                    // A fresh adapter is built on each load; each fragment gets its kind as the
                    // first argument and the value to encode as the second.
                    ViewPagerAdapter adapter = new ViewPagerAdapter(MyID.this);
                    adapter.addFragment(MyIDFragment.newInstance("QRCode", jsonObject.getString("uniqCode")));
                    adapter.addFragment(MyIDFragment.newInstance("barcode", jsonObject.getString("telp")));
                    viewPager.setAdapter(adapter);
                    // Html.fromHtml renders the stored username, a line break, then the country in
                    // bold inside brackets on its own line.
                    String country = sp.getString(SharedPref.TAG_USERNAME) + "<br/> <b>(" + jsonObject.getString("negara") + ")</b>";
                    tvProfile.setText(Html.fromHtml(country));
                    // getInt throws when face_status is absent or not numeric; the catch below
                    // then leaves the face, document and property icons unset, while the pager and
                    // text set above stay.
                    setBtnFace(jsonObject.getInt("face_status") == 1);
                    // optInt falls back to 0 for missing keys, so jumlah_file 2 with no
                    // status_file gives the plain, not-yet-verified document icon.
                    setBtnDoc(jsonObject.optInt("jumlah_file",0)>0,jsonObject.optInt("status_file",0)>0);
                    // Both flags come from status_property, so any value above 0 shows the normal
                    // logo, and 0 or an absent key shows the off logo.
                    setBtnProperty(jsonObject.optInt("status_property",0)>0,jsonObject.optInt("status_property",0)>0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                // Errors arrive here both as the server's own message and as the fixed parsing or
                // connection strings from loadData.
                Toast.makeText(MyID.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both MyDoc and Property, so a result from either lands here.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle!=null){
                    // Only a returned changeData extra of true triggers a reload; cancelled or
                    // empty results leave the screen unchanged.
                    if (bundle.getBoolean("changeData",false)){
                        loadData(new OnData() {
                            @Override
                            public void onData(String resp) {
                                try {
                                    // Same parsing as in onCreate, building a new adapter so
                                    // updated codes and status icons replace the old ones.
                                    JSONObject jsonObject = new JSONObject(resp);
                                    ViewPagerAdapter adapter = new ViewPagerAdapter(MyID.this);
                                    adapter.addFragment(MyIDFragment.newInstance("QRCode", jsonObject.getString("uniqCode")));
                                    adapter.addFragment(MyIDFragment.newInstance("barcode", jsonObject.getString("telp")));
                                    viewPager.setAdapter(adapter);
                                    String country = sp.getString(SharedPref.TAG_USERNAME) + "<br/> <b>(" + jsonObject.getString("negara") + ")</b>";
                                    tvProfile.setText(Html.fromHtml(country));
                                    setBtnFace(jsonObject.getInt("face_status") == 1);
                                    setBtnDoc(jsonObject.optInt("jumlah_file",0)>0,jsonObject.optInt("status_file",0)>0);
                                    setBtnProperty(jsonObject.optInt("status_property",0)>0,jsonObject.optInt("status_property",0)>0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String err) {
                                Toast.makeText(MyID.this, err, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * When verified, a tap only shows a toast; otherwise a tap opens WajahMain with a backIntent
     * of id and the skipable flag set.
     */
    private void setBtnFace(boolean isVerified) {
        ImageView view = findViewById(R.id.iv_face_detection);

        if (isVerified) {
            view.setImageResource(R.drawable.face_verified);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MyID.this, "Face detection is verified!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            view.setImageResource(R.drawable.face_unferivied);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MyID.this, WajahMain.class);
                    i.putExtra("backIntent","id");
                    i.putExtra("skipable",true);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * The tap target is set in every state. The image has three cases: valid when files exist and
     * are verified, plain when files exist unverified, and the not-yet image when there are no
     * files, whatever the verified flag says.
     */
    private void setBtnDoc(boolean isHasFile, boolean isVerified) {
        ImageView iv = findViewById(R.id.iv_prop);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MyID.this, MyDoc.class);
                // Request code 1 ties the result back to onActivityResult, which reloads only when
                // changeData comes back true.
                startActivityForResult(i, 1);
            }
        });
        if (isHasFile && isVerified) {
            iv.setImageResource(R.drawable.document_valid);
        } else if (isHasFile && !isVerified) {
            iv.setImageResource(R.drawable.document);
        } else {
            iv.setImageResource(R.drawable.document_belum);
        }
    }

    /**
     * A tap opens Property with request code 1; the image differs only between having a property
     * and not.
     */
    private void setBtnProperty(boolean isHasProperty, boolean isActive) {
        ImageView iv = findViewById(R.id.iv_property);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MyID.this, Property.class);
                startActivityForResult(i,1);
            }
        });
        if (isHasProperty && isActive) {
            iv.setImageResource(R.drawable.logo_property);
        } else if (isHasProperty && !isActive) {
            iv.setImageResource(R.drawable.logo_property);
        } else {
            iv.setImageResource(R.drawable.logo_property_off);
        }
    }

    /**
     * Wraps the network call and maps each outcome to the listener. onError gets the server
     * message when error is true, and onData gets the re-serialized object otherwise. A parsing
     * string goes to onError on malformed JSON, and a retry string on a Volley failure.
     */
    private void loadData(OnData listener) {
        // The loader is dismissed in both response paths before the listener runs.
        LoaderView lv = new LoaderView(this);
        String url = "https://api.idportal.example/genuniq/" + idUser;
        StringRequestMethod req = new StringRequestMethod(this, url, "GET");
        req.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String resp) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // getBoolean needs an error key; a response without it falls into the catch
                    // and is reported as a parsing error.
                    if (jsonObject.getBoolean("error")) {
                        listener.onError(jsonObject.getString("message"));
                    } else {
                        // The object is turned back into a string, so callers parse it a second
                        // time.
                        listener.onData(jsonObject.toString());
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    listener.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                listener.onError(getString(R.string.con_failed_retry));
            }
        });
        req.call();
    }

    /**
     * Only wires views: toolbar, info link, tab and pager syncing, and the profile picture; the
     * code data arrives later through loadData.
     */
    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing through onBackPressed makes the toolbar arrow also restart HomeLander in
                // a cleared task.
                onBackPressed();
            }
        });
        final ProgressBar pb = findViewById(R.id.pb);
        ivProfile = findViewById(R.id.iv_img);
        tvProfile = findViewById(R.id.tv_img);

        (findViewById(R.id.lay_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyID.this, WebViewCustom.class);
                i.putExtra("url", "https://www.idportal.example/");
                i.putExtra("title", "MyID");
                startActivity(i);
            }
        });
        viewPager = findViewById(R.id.viewpager);
        // A limit of 2 keeps both pages created, so swiping between them does not rebuild the
        // generated codes.
        viewPager.setOffscreenPageLimit(2);
        tabMenu = findViewById(R.id.tabmenu);
        // Tab and pager follow each other: picking a tab moves the pager, and a swiped page
        // selects the matching tab.
        tabMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // getTabAt uses the page index, so the layout's tabs must line up in order with
                // the two fragments.
                tabMenu.getTabAt(position).select();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        // A stored remote photo URL takes precedence over a local file path; when neither is
        // stored, no load starts and the progress bar is left as the layout shows it.
        if (!sp.getString(SharedPref.TAG_PHOTO).isEmpty()) {
            Picasso.get().load(sp.getString(SharedPref.TAG_PHOTO)).placeholder(R.drawable.profile).into(ivProfile, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // On failure the user gets a connection message, and the progress bar is still
                    // hidden.
                    Toast.makeText(MyID.this, getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                    pb.setVisibility(View.GONE);
                }
            });
        } else if (!sp.getString(SharedPref.TAG_PHOTO_LOCAL).isEmpty()) {
            Picasso.get().load(new File(sp.getString(SharedPref.TAG_PHOTO_LOCAL))).placeholder(R.drawable.profile).into(ivProfile, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(MyID.this, getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                    pb.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Result callback for loadData: onData receives the response JSON as a string, and onError a
     * message ready to show.
     */
    public interface OnData {
        void onData(String resp);

        void onError(String err);
    }

    /**
     * Holds prebuilt fragments and hands back the instance added at each position, so all
     * fragments must be added before setAdapter.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {
        List<Fragment> fragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, HomeLander starts with NEW_TASK and CLEAR_TASK, which
        // empties the task so HomeLander becomes its only activity.
        Intent intent = new Intent(this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
