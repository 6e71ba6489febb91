/*
 * Lists the signed-in user's properties fetched from a web service and lets the user add, edit,
 * view as a card, or delete each one. onCreate reads the language and user id, then builds the
 * layout, and only then calls loadData, which clears the shared list and refills it from the JSON
 * response. The activity and its inner adapter share listProperties, so every change to it is
 * followed by a notify call. Add and edit open AddProperty with request code 1. A successful
 * result, or a successful delete, reloads the list and sets changeData. changeData is then handed
 * back to the caller on back press.
 */
package com.weldevik.speedid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.android.volley.VolleyError;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Property extends AppCompatActivity {

    /**
     * Passed to the adapter by reference. loadData clears and refills this same instance, so the
     * adapter never needs a new list.
     */
    ArrayList<PropertyModel> listProperties = new ArrayList<>();
    RecyclerView             rv;
    PropertyAdapter          adapter;
    /**
     * True when the stored language is "in". It picks whether server error messages come from
     * "message" or "messageEng".
     */
    boolean isLangIndo;
    String  userId;
    /**
     * Turns true after an add, edit or delete succeeds. It is the only thing that decides whether
     * a result is returned to the caller.
     */
    boolean changeData = false;

    @Override
    public void onBackPressed() {
        // the result has to be set before the activity finishes
        if (changeData) {
            // When nothing changed, no result is set, so the caller gets the default canceled
            // result with no data.
            Intent data = new Intent();
            data.putExtra("changeData", true);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by addProp and editProp. The card view uses code 0, so
        // returning from it never triggers a reload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            changeData = true;
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPref sharedPref = new SharedPref(this);
        isLangIndo = new LanguageManager(this).getLanguage().equals("in");
        userId = sharedPref.getString(SharedPref.TAG_USERID);

        setContentView(R.layout.property_activity);
        // initLayout must run before loadData, because loadData calls adapter.notifyDataSetChanged
        // and the adapter is created in initLayout.
        initLayout();
        loadData();
    }

    private void loadData() {

        // Both the response callback and the error callback dismiss this loader, so it closes
        // whatever the outcome.
        final LoaderView lv = new LoaderView(this);

        // Clearing and notifying before the request leaves the list empty while it loads. It also
        // stays empty if the request or parsing fails.
        listProperties.clear();
        adapter.notifyDataSetChanged();
        // GET request with the user id as the last path segment.
        StringRequestMethod srm =
                new StringRequestMethod(this, "https://api.service.example/Get_My_Property/" + userId, "GET");
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // The response must be an object with a boolean "success" and, on success, an
                    // array "data". A missing key throws JSONException, which the catch below
                    // turns into a parse-error toast.
                    if (json.getBoolean("success")) {
                        JSONArray data = json.getJSONArray("data");

                        PropertyModel model = null;
                        // An empty array leaves the list empty, but the notify after the loop
                        // still runs, so old rows are cleared from the screen.
                        if (data.length() > 0) {
                            JSONObject obj;
                            for (int a = 0; a < data.length(); a++) {
                                obj = data.getJSONObject(a);

                                model = new PropertyModel();
                                // Keys read with get* must be present or the JSONException jumps
                                // to the catch. Keys read with opt* fall back to an empty string
                                // or 0.
                                model.ID = obj.getInt("id_property");
                                model.CODE = obj.getString("kode_property");
                                model.NAME = obj.getString("nama_property");
                                model.ADDRESS = obj.optString("alamat");
                                model.IMG_LINK = obj.getString("url");
                                model.IMG_NAME = obj.getString("img");
                                model.TYPE = obj.getInt("tipe");
                                model.TYPE_TEXT = obj.getString("tipe_text");
                                model.NO_PBB = obj.getString("no_pbb");
                                model.NO_PDAM = obj.getString("no_pdam");
                                model.NO_PLN = obj.getString("no_pln");
                                model.NO_SAMPAH = obj.getString("no_sampah");
                                model.LATITUDE = obj.optString("latitude");
                                model.LONGITUDE = obj.optString("longitude");
                                model.NOTE = obj.optString("keterangan") ;
                                // Checks for null first so a JSON null expiry becomes an empty
                                // string rather than the text optString would give for it.
                                model.EXPIRED_DATE = obj.isNull("expired_date") ? "" : obj.optString("expired_date");
                                model.CREATE_DATE = obj.getString("created_date") ;
                                // Only a validasi of exactly 1 counts as valid. A missing key or
                                // any other number gives false.
                                model.isVALID = obj.optInt("validasi", 0) == 1;
                                listProperties.add(model);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else Toast.makeText(Property.this, json.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Property.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(Property.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });

        srm.call();
    }

    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is routed to onBackPressed, so the result is set the same way as with the
        // hardware back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);         // hide the toolbar title
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list instance that loadData fills.
        adapter = new PropertyAdapter(this, listProperties);
        rv.setAdapter(adapter);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addProp();
            }
        });
    }

    private void addProp() {
        // Request code 1 is the one onActivityResult reacts to.
        startActivityForResult(new Intent(Property.this, AddProperty.class), 1);
    }

    private void editProp(PropertyModel data) {
        // Edit mode passes the model as the JSON-like text built by PropertyModel.toString. Every
        // value in it is a quoted string.
        startActivityForResult(new Intent(Property.this, AddProperty.class).putExtra("edit", true).putExtra("data", data.toString()), 1);
        Log.e("data", data.toString());
    }

    private void doDeleteAPI(PropertyModel data) {
        final LoaderView lv = new LoaderView(Property.this);
        // Body carries the id, code and image name, each as a quoted string.
        String body =
                "{\"id_property\":\"" + data.ID + "\", \"kode_property\":\"" + data.CODE + "\", \"img\":\"" + data.IMG_NAME + "\"}";
        StringRequestMethod srm = new StringRequestMethod(Property.this, "https://api.service.example" +
                "/" +
                "Delete_My_Property", "POST", body);

        srm.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);

        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {

                        // Reloads the list and marks the change so that back press reports it to
                        // the caller.
                        loadData();
                        changeData = true;
                    } else Toast.makeText(Property.this, json.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Property.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(Property.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });

        srm.call();
    }

    private void openMenuAdapter(View anchorView, final PropertyModel item) {
        PopupMenu popup = new PopupMenu(Property.this, anchorView);

        // Menu ids 1 and 2 are matched in the click listener below. Returning true consumes the
        // click for either entry.
        popup.getMenu().add(0, 1, 0, "EDIT");
        popup.getMenu().add(0, 2, 0, "DELETE");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item2) {

                if (item2.getItemId() == 1) {
                    editProp(item);
                } else if (item2.getItemId() == 2) {
                    openPopupDelete(item);
                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    private void openPopupDelete(final PropertyModel item) {

        // Only the OK button triggers the delete request. Cancel and the other callback do
        // nothing.
        CommonPopup.customConfirmPopup(Property.this, getString(R.string.warning),
                getString(R.string.are_you_sure_to_remove_itemx, item.NAME),
                -1, "OK", getString(R.string.cancel), null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        doDeleteAPI(item);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
    }

    public static class PropertyModel {
        /**
         * Defaults of -1 and empty strings stand for values that the server response did not fill.
         */
        int ID = -1, TYPE = -1;
        String CODE = "", TYPE_TEXT = "", NO_PBB = "", NO_PDAM = "", NO_PLN = "", NO_SAMPAH = "",
                IMG_LINK = "", IMG_NAME = "", NAME = "", LATITUDE = "", LONGITUDE = "", NOTE = "", ADDRESS = "", EXPIRED_DATE = "", CREATE_DATE =
                        "", STATUS_EXPIRED = "";
        boolean isVALID = false;

        /**
         * Every value is wrapped in quotes, including id, type and isvalid, e.g. "isvalid":"true".
         * Some keys differ from the server's, such as "nop" for NO_PBB and "lat"/"lon" for the
         * coordinates.
         */
        @Override
        public String toString() {
            return "{" + "\"id\":\"" + ID + "\"" + ", \"type\":\"" + TYPE + "\", \"type_text\":\""
                    + TYPE_TEXT + "\", \"img_link\":\"" + IMG_LINK + "\", \"name\":" +
                    "\"" + NAME + "\", \"img_name\":" +
                    "\"" + IMG_NAME + "\", \"address\":" +
                    "\"" + ADDRESS + "\", \"expired_date\":" +
                    "\"" + EXPIRED_DATE + "\", \"created_date\":" +
                    "\"" + CREATE_DATE + "\", \"code\":" +
                    "\"" + CODE + "\", \"nop\":" +
                    "\"" + NO_PBB + "\", \"no_pdam\":\"" + NO_PDAM+ "\", \"no_pln\":\"" + NO_PLN+"\", \"no_sampah\":\"" + NO_SAMPAH+ "\"," +
                    "\"note\":\"" + NOTE + "\", \"isvalid\":" + "\"" + isVALID + "\", \"lat\":" + "\"" + LATITUDE + "\", \"lon\":" + "\"" + LONGITUDE +
                    "\"}";
        }
    }

    /**
     * Non-static inner class so its listeners can call the activity's openMenuAdapter. It works as
     * an accordion: expandPos holds the one open row, -1 means none, and the initial 0 opens the
     * first row.
     */
    public class PropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<PropertyModel> _list;
        Context                  context;

        int expandPos = 0;

        public PropertyAdapter(Context context, ArrayList<PropertyModel> list) {
            this.context = context;
            this._list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view =
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.property_item, viewGroup, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final PropertyModel item = _list.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            getString(R.string.expired_date);
            viewHolder.tvDoc.setText(item.NAME);

            viewHolder.tvDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animates the layout change across the whole root view, not just this row.
                    TransitionManager.beginDelayedTransition(((ViewGroup) holder.itemView.getRootView()));
                    // Tapping the open row collapses it to -1. Tapping another row opens it, and
                    // the full refresh then rebinds the old row as collapsed. E.g. with expandPos
                    // 0, tapping row 2 sets it to 2, and row 0 is drawn hidden.
                    if (expandPos == position && expandPos != -1) {
                        viewHolder.tvDoc.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_expand_more_black_24dp, 0);
                        expandPos = -1;
                        viewHolder.flDoc.setVisibility(View.GONE);
                    } else {
                        expandPos = position;
                        viewHolder.flDoc.setVisibility(View.VISIBLE);
                        viewHolder.tvDoc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_24, 0);
                    }

                    notifyDataSetChanged();
                }
            });

            // A long press on the title or on the body opens the edit and delete menu.
            viewHolder.tvDoc.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openMenuAdapter(v, item);
                    return true;
                }
            });

            viewHolder.layDoc.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openMenuAdapter(v, item);
                    return true;
                }
            });

            viewHolder.layViewBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // JSONObject.quote escapes each value. The footer carries only the year parsed
                    // from CREATE_DATE with pattern yyyy-MM-dd, e.g. "2021-03-05" gives "2021"
                    // inside the parentheses.
                    String data =
                            "{\"name\":" + JSONObject.quote(item.NAME) +
                                    ", \"alamat\":" + JSONObject.quote(item.ADDRESS) +
                                    ", \"footer\":" + JSONObject.quote("SPEEDID Property (" +
                                    StaticTime.formatDateFromString("yyyy-MM-dd", "yyyy", item.CREATE_DATE) +
                                    ")") + ", \"photo_url\":" + JSONObject.quote(item.IMG_LINK) + ", \"code\":" +
                                    JSONObject.quote(item.CODE) +
                                    "}";
                    ((Activity) context).startActivityForResult(new Intent(context,
                            PropertyCardView.class).putExtra("data", data),0);
                }
            });

            // The expanded state is decided again on every bind, so recycled holders show the
            // right state. The photo is loaded only for the open row, center-cropped to fit its
            // view.
            if (expandPos == position) {
                Log.e("item pos", position + "");
                viewHolder.tvDoc.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_expand_less_24, 0);
                viewHolder.flDoc.setVisibility(View.VISIBLE);
                Picasso.get().load(item.IMG_LINK).fit().centerCrop().into(viewHolder.ivProp);

                viewHolder.ivProp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-screen viewer with the same image URL passed as "photo".
                        Intent intent =
                                new Intent(context, ZoomImageFullscreenActivity.class).putExtra(
                                        "photo", item.IMG_LINK);
                        context.startActivity(intent);
                    }
                });

                viewHolder.ivProp.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        openMenuAdapter(v, item);
                        return true;
                    }
                });
            } else {
                // Collapsed rows get the expand arrow and hide the photo frame.
                viewHolder.tvDoc.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_expand_more_black_24dp, 0);
                viewHolder.flDoc.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return _list.size();
        }

        /**
         * Looks up the row's child views once per inflation, so binding does not repeat
         * findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layViewBarcode, layDoc, layItem;
            TextView     tvDoc, tvExpired;
            FrameLayout  flDoc;
            ImageView    ivProp;
            ProgressBar pb;

            public ViewHolder(View v) {
                super(v);
                layViewBarcode = v.findViewById(R.id.lay_view);
                layDoc = v.findViewById(R.id.lay_doc);
                layItem = v.findViewById(R.id.lay_item);
                tvDoc = v.findViewById(R.id.tv_doc);
                ivProp = v.findViewById(R.id.iv_prop);
                flDoc = v.findViewById(R.id.fl_doc);
                pb = v.findViewById(R.id.pb);
                layItem = v.findViewById(R.id.lay_item);
            }
        }
    }
}
