/*
 * Lists the signed-in user's documents from a web service, lets one row at a time expand to show
 * its image, and supports adding and deleting documents. onCreate reads the language and user id,
 * builds the views, then loadData fetches a JSON list into listDoc, the same list the adapter
 * draws from. Adding opens AddMyDoc for a result, and deleting goes through a confirm popup and a
 * POST; both reload the list on success and set changeData. Back and toolbar navigation report
 * changeData to the caller so it can refresh.
 */
package com.weldevik.speedid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDoc extends AppCompatActivity {

    RecyclerView rv;

    /**
     * One document row. The defaults stay in place only when a field is never parsed; the loader
     * fills the fields from "id_dokumen", "label", "url", "nama_dokumen", "status_expired",
     * "expired_date" and "validasi".
     */
    public static class DocModel {
        int ID = -1;
        String IMG_LINK = "";
        String IMG_NAME = "";
        String NAME = "";
        String STATUS_EXPIRED = "";
        String EXPIRED_DATE = "";
        boolean isVALID = false;
    }

    DocAdapter adapter;
    /**
     * Shared by reference with DocAdapter, so every change here must be followed by a notify call
     * on the adapter.
     */
    ArrayList<MyDoc.DocModel> listDoc = new ArrayList<>();

    String userId;
    /**
     * Selects whether server errors are read from "message" or "messageEng".
     */
    boolean isLangIndo;

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, because that call finishes the activity
        // and a result has to be set before finishing.
        if (changeData) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("changeData",true);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Set once an add returns OK or a delete succeeds, and never reset while the screen lives.
     */
    boolean changeData = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one addDoc uses for AddMyDoc.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            changeData = true;
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPref pref = new SharedPref(this);
        // The language code "in" selects the Indonesian messages.
        isLangIndo = (new LanguageManager(this).getLanguage().equals("in"));
        userId = pref.getString(SharedPref.TAG_USERID);

        // initLayout must run before loadData, because loadData uses the adapter it creates.
        setContentView(R.layout.doc_activity);
        initLayout();
        loadData();
    }

    private void loadData() {
        // Dismissed in both the response and the error callback.
        final LoaderView lv = new LoaderView(this);
        // The adapter holds this same list object, so clearing it also empties the adapter's data.
        // The adapter is told to redraw at once, and again after a reply is parsed.
        listDoc.clear();
        adapter.notifyDataSetChanged();
        String url = "https://api.docs-service.example/Get_My_Document/"+userId;
        StringRequestMethod srm = new StringRequestMethod(this, url, "GET");
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jObject  = new JSONObject(response);
                    // A missing "success" key throws JSONException and ends in the parse-error
                    // toast.
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        JSONArray dataArr = jObject.getJSONArray("data");
                        if (dataArr.length()>0) {
                            for (int i =0; i<dataArr.length();i++) {
                                JSONObject objParent = dataArr.getJSONObject(i);

                                MyDoc.DocModel dm = new MyDoc.DocModel();
                                // getInt and getString throw when a key is missing, which stops
                                // the loop; rows added before that stay in listDoc, and the catch
                                // block's notify shows them.
                                dm.ID     = objParent.getInt("id_dokumen");
                                dm.NAME   = objParent.getString("label");
                                dm.IMG_LINK = objParent.getString("url");
                                dm.IMG_NAME = objParent.getString("nama_dokumen");
                                dm.STATUS_EXPIRED= objParent.getString("status_expired");
                                // isNull is true for a missing key as well as a JSON null, and
                                // both become "", which makes the row show the status text instead
                                // of a date.
                                dm.EXPIRED_DATE= objParent.isNull("expired_date")? "": objParent.optString("expired_date");
                                // A missing "validasi" counts as 0, so only an explicit 1 marks
                                // the document valid.
                                dm.isVALID= objParent.optInt("validasi",0)==1;
                                listDoc.add(dm);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A missing message key also throws and falls into the parse-error toast.
                        String message = jObject.getString(isLangIndo? "message":"messageEng");
                        Toast.makeText(MyDoc.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MyDoc.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onResponseErrorCall(VolleyError error) {
                // On a network failure the list stays empty, because it was cleared before the
                // request.
                lv.dismiss();
                Toast.makeText(MyDoc.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // Toolbar navigation goes through onBackPressed, so the changeData result is also set
        // here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list, not a copy.
        adapter = new DocAdapter(this, listDoc);
        rv.setAdapter(adapter);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                addDoc();
            }
        });
    }

    private void addDoc() {
        Intent it = new Intent(this, AddMyDoc.class);
        // Code 1 makes onActivityResult reload the list when the new screen returns OK.
        startActivityForResult(it,1);
    }

    /**
     * Uses a single row type. expandPos records the one expanded row, so only that row shows its
     * frame and loads its image.
     */
    public class DocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<MyDoc.DocModel> _list;

        public DocAdapter(Context context, ArrayList<MyDoc.DocModel> list) {
            this.context = context;
            _list = list;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc, parent, false);
            return new ViewHolder(v);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layDoc;
            TextView tvDoc;
            TextView tvExpired;
            ImageView ivDoc;
            FrameLayout flDoc;
            ProgressBar pb;
            CircleImageView civDocStatus;
            CircleImageView civValid;

            public ViewHolder(View itemView) {
                super(itemView);
                layDoc          = itemView.findViewById(R.id.lay_doc);
                tvDoc          = itemView.findViewById(R.id.tv_doc);
                tvExpired          = itemView.findViewById(R.id.tv_expired);
                ivDoc          = itemView.findViewById(R.id.iv_prop);
                flDoc = itemView.findViewById(R.id.fl_doc);
                pb            = itemView.findViewById(R.id.pb);
                civDocStatus   = itemView.findViewById(R.id.civ_status);
                civValid   = itemView.findViewById(R.id.civ_valid);
            }
        }

        /**
         * Starts at 0, so the first row is expanded on the first load; -1 means no row is
         * expanded.
         */
        int expandPos = 0;

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MyDoc.DocModel item = _list.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            int statusColorId;
            // Matched without regard to case: "green", "red" and "lifetime" get their own colors,
            // and any other value, including "", gets duskYellow.
            if (item.STATUS_EXPIRED.equalsIgnoreCase("green")) {
                statusColorId = R.color.green;
            } else if (item.STATUS_EXPIRED.equalsIgnoreCase("red")) {
                statusColorId = R.color.red;
            } else if (item.STATUS_EXPIRED.equalsIgnoreCase("lifetime")) {
                statusColorId = R.color.lightGrey;
            } else {
                statusColorId = R.color.duskYellow;
            }

            viewHolder.civDocStatus.setImageResource(statusColorId);

            viewHolder.civValid.setVisibility(item.isVALID?View.VISIBLE:View.GONE);
            // An empty date falls back to the status text, so a "lifetime" document with a null
            // date reads "<expired label> : lifetime".
            String exp =item.EXPIRED_DATE.equalsIgnoreCase("")? item.STATUS_EXPIRED: item.EXPIRED_DATE;
            String strExp = getString(R.string.expired_date)+" : "+exp;
            viewHolder.tvExpired.setText(strExp);


            viewHolder.tvDoc.setText( item.NAME);
            viewHolder.layDoc.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Tapping the expanded row collapses it and sets -1; tapping any other row
                    // makes it the expanded one. notifyDataSetChanged then rebinds every row, so
                    // with expandPos 0, tapping row 2 sets 2, row 0 rebinds collapsed and row 2
                    // loads its image.
                    TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView.getRootView());
                    if (expandPos == position && expandPos != -1) {
                        viewHolder.tvDoc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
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
            viewHolder.layDoc.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openPopupDelete(item);
                    return false;
                }
            });

            // Only the expanded row starts a Picasso load, so collapsed rows request no image.
            if (expandPos ==position) {
                Log.e("item pos", ""+position);
                viewHolder.tvDoc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_24, 0);
                viewHolder.flDoc.setVisibility(View.VISIBLE);
                // fit sizes the image to the view's measured bounds and centerCrop fills it.
                Picasso.get().load(item.IMG_LINK).
                        fit().centerCrop().into(viewHolder.ivDoc);
                viewHolder.ivDoc.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The full-screen viewer gets the image URL under "photo".
                        Intent it = new Intent(context, ZoomImageFullscreenActivity.class);
                        it.putExtra("photo", item.IMG_LINK);
                        context.startActivity(it);
                    }
                });
            } else {
                viewHolder.tvDoc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
                viewHolder.flDoc.setVisibility(View.GONE);
            }
        }

        private void openPopupDelete(MyDoc.DocModel item) {
            // The item name is put into the formatted warning string; only OK deletes, and cancel
            // or other close the popup without doing anything.
            CommonPopup.customConfirmPopup(context, context.getString(R.string.warning),
                    context.getString(R.string.are_you_sure_to_remove_itemx,item.NAME), -1, "OK",
                    context.getString(R.string.cancel), null,
                    new CommonPopup.OnEvent() {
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

        @Override public int getItemCount() {
            // The count comes from the shared listDoc, so it changes as soon as loadData clears or
            // fills that list.
            return _list.size();
        }
    }

    private void doDeleteAPI(DocModel doc) {
        final LoaderView lv = new LoaderView(this);
        String url = "https://api.docs-service.example/Delete_My_Document";
        // The body is built by hand: the id goes in as a quoted string and the name is escaped by
        // JSONObject.quote. For ID 7 and name a"b this gives {"id_dokumen":"7",
        // "nama_dokumen":"a\"b"}.
        String body = "{\"id_dokumen\":\""+doc.ID+"\", \"nama_dokumen\":"+JSONObject.quote(doc.IMG_NAME)+"}";
        StringRequestMethod srm = new StringRequestMethod(this, url , "POST", body);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jObject  = new JSONObject(response);
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // On success the list is fetched again from the server instead of the row
                        // being removed locally, and the caller is told about the change.
                        loadData();
                        changeData = true;
                    } else {
                        String message = jObject.getString(isLangIndo? "message":"messageEng");
                        Toast.makeText(MyDoc.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed leaves the list as it was and only shows a
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(MyDoc.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(MyDoc.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

}
