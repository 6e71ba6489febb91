/*
 * Shows the user's notifications as a paged list that loads the next page when the user scrolls to
 * the end. Each page is a POST with the user id, "jenis" 2, an optional covid filter and a
 * "lastid" cursor, and the last item's id becomes the cursor for the next page. isLoading and
 * addMore together gate the scroll listener, so only one page request runs at a time and none is
 * sent after the final page. When the activity is opened from a "CALL" notification, CallBoy sends
 * the call first, and the list loads once the result popup is closed. CallBoy posts to
 * Call_To_Kiosk and reports back through OnData.
 */
package com.weldevik.speedid;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.data.InternetConnection;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.NotifManager;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifActivity extends AppCompatActivity {
  NotifAdapter notifAdapter;
  LinearLayoutManager llManager;
  RecyclerView rv;
  SharedPref sharedPref;
  /**
   * Passed to the adapter when it is created and then appended in place, so later pages show up
   * without a new adapter.
   */
  final List<NotifModel> notifList = new ArrayList<>();
  /**
   * lastId is the paging cursor. It starts at "0" for the first page and afterwards holds the id
   * of the last item received.
   */
  String lastId = "0", idUser;
  /**
   * isLoading is true while a page request is in flight. addMore turns false once a page shows
   * there is nothing more to load.
   */
  boolean isLoading = false, addMore = false;
  int visibleItemCount, totalItemCount, pastVisiblesItems;
  ProgressBar avi;
  TextView tvEmpty, tvTitle;
  boolean isLangIndo;
  /**
   * A JSON fragment, including its trailing comma, that is spliced into the request body. An empty
   * string means no filter.
   */
  String extraParam="";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notif);

    tvTitle = findViewById(R.id.tv_title);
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

    // True only for the language code "in". CallBoy uses it to choose between "message" and
    // "messageEng".
    isLangIndo = new LanguageManager(this).getLanguage().equals("in");

    avi = findViewById(R.id.avi);
    tvEmpty = findViewById(R.id.tv_notif_empty);
    rv = findViewById(R.id.rv);
    sharedPref = new SharedPref(this);
    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView rv, int dx, int dy) {
        // Checked only on downward scrolls. With 10 items, the first visible at position 4 and 6
        // visible, 4+6 ≥ 10 triggers the next page.
        if (dy > 0) {
          visibleItemCount = llManager.getChildCount();
          totalItemCount = llManager.getItemCount();
          pastVisiblesItems = llManager.findFirstVisibleItemPosition();
          if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
            if (!isLoading) {
              if (addMore) getNotif(false);
            }
          }
        }
      }
    });
    idUser = sharedPref.getString("_userID");
    Log.e("userID", idUser);

    if (getIntent().hasExtra("filter")) {
      if (getIntent().getStringExtra("filter").equals("covid")) {
        extraParam = "\"covid\":\"1\",";
        tvTitle.setText(R.string.covid_history);
      }
    }

    // In the CALL case the list is loaded from onCancel of the result popup, not straight away.
    if (getIntent().hasExtra(NotifManager.PENDING_INTENT_NOTIF)) {
      if (getIntent().getStringExtra(NotifManager.PENDING_INTENT_NOTIF).equals("CALL")) {
        new CallBoy(this, idUser, getIntent().getStringExtra("idCall"), isLangIndo).sendApi(new CallBoy.OnData() {
          @Override
          public void onData(String data) {
            CommonPopup.customConfirmPopup(NotifActivity.this, "Info", "Call was sent!", null, getString(R.string.close), new CommonPopup.OnEvent() {
              @Override
              public void onOk() {

              }

              @Override
              public void onCancel() {
                getNotif(true);
              }

              @Override
              public void onOther() {

              }
            });
          }

          @Override
          public void onError(String error) {
            CommonPopup.customConfirmPopup(NotifActivity.this, getString(R.string.warning), "Calling was error. Try again!", null, getString(R.string.close), new CommonPopup.OnEvent() {
              @Override
              public void onOk() {

              }

              @Override
              public void onCancel() {
                getNotif(true);
              }

              @Override
              public void onOther() {

              }
            });
          }
        });
      } else {
        getNotif(true);
      }
    } else {
      getNotif(true);
    }

  }

  /**
   * Asks the user to confirm and only then sends the call. The success or error popup is shown
   * without an event handler.
   */
  public void callSpeedQ(String idLonceng) {
    CommonPopup.customConfirmPopup(this, getString(R.string.warning), getString(R.string.are_you_sure_to_call), "OK", getString(R.string.cancel), new CommonPopup.OnEvent() {
      @Override
      public void onOk() {
        new CallBoy(NotifActivity.this, idUser, idLonceng, isLangIndo).sendApi(new CallBoy.OnData() {
          @Override
          public void onData(String data) {
            CommonPopup.customConfirmPopup(NotifActivity.this, "Info", "Call was sent!", null, getString(R.string.close), null);
          }

          @Override
          public void onError(String error) {
            CommonPopup.customConfirmPopup(NotifActivity.this, getString(R.string.warning), error, null, getString(R.string.close), null);
          }
        });
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onOther() {

      }
    });
  }

  /**
   * Holds everything needed for one call request. Being static, it can be used from any Context
   * that is passed in.
   */
  public static class CallBoy {
    Context context;
    String userid, idLonceng;
    boolean isLangIndo;

    public CallBoy(Context context, String userid, String idLonceng, boolean isLangIndo) {
      this.context = context;
      this.userid = userid;
      this.idLonceng = idLonceng;
      this.isLangIndo = isLangIndo;
    }

    /**
     * Shows a loader, posts the user and id_lonceng as a JSON body built by joining strings, and
     * dismisses the loader on every reply. The listener receives onData("") on success and onError
     * with a message for any failure.
     */
    private void sendApi(OnData onData) {
      LoaderView lv = new LoaderView(context, "Calling!");
      StringRequestMethod stringRequestMethod = new StringRequestMethod(context, "https://api.example/Call_To_Kiosk", "POST", "{\"id_user\":\"" + userid + "\", \"id_lonceng\":\"" + idLonceng + "\"}");
      stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
          @Override
          public void onResponseCall(String response) {
            lv.dismiss();
            try {
              JSONObject jObject = new JSONObject(response);
              // Because of short-circuiting, "success" is read only when "error" is false. A
              // missing key throws JSONException and ends in the parse-error branch.
              if (jObject.getBoolean("error") || !jObject.getBoolean("success")) {
                String msg = jObject.getString(isLangIndo ? "message" : "messageEng");
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if (onData != null) {
                  onData.onError(msg);
                  // The return sits inside the null check. With no listener the code falls through
                  // to the success line, whose own null check makes it do nothing.
                  return;
                }
              }
              if (onData != null) onData.onData("");
            } catch (JSONException e) {
              e.printStackTrace();
              if (onData != null) onData.onError(context.getString(R.string.error_parsing_data));
            }
          }

          @Override
          public void onResponseErrorCall(VolleyError error) {
            lv.dismiss();
            Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            if (onData != null) onData.onError(context.getString(R.string.con_failed_retry));
          }
        });
      stringRequestMethod.call();
    }

    public interface OnData {
      void onData(String s);

      void onError(String error);
    }

  }

  /**
   * For the first unfiltered page of user 42 the body is
   * {"id_user":"42","jenis":"2","lastid":"0"}. With the covid filter, "covid":"1", is inserted
   * before "lastid".
   */
  private void getNotif(boolean isFirstTime) {
    // Both flags are set before the request is sent, so scroll events during the request cannot
    // start a second one.
    isLoading = true;
    addMore = true;
    if (isFirstTime) avi.setVisibility(View.VISIBLE);

    String params = "{\"id_user\":\"" + idUser + "\",";
    params += "\"jenis\":\"2\",";
    params += extraParam;
    params += "\"lastid\":\"" + lastId + "\"}";

    String url = "https://api.example/data_lonceng";
    StringRequestMethod stringRequestMethod = new StringRequestMethod(this, url, "POST", params);
    stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
      @Override
      public void onResponseCall(String response) {

        avi.setVisibility(View.GONE);
        JSONObject jobj;
        try {
          jobj = new JSONObject(response);
          boolean error = jobj.getBoolean("error");
          if (!error) {
            JSONArray array = jobj.getJSONArray("data");
            // An empty page ends paging. The empty-state text is shown only when no notifications
            // were loaded at all, and the filtered view gets its own text.
            if (array.length() == 0) {

              if (notifList.size() == 0) {
                if (!extraParam.equals("")) {
                  tvEmpty.setText(R.string.empty_data);
                }
                tvEmpty.setVisibility(View.VISIBLE);
              }

              addMore = false;
              if (notifAdapter != null) {
                notifAdapter.setAllowLoading(false);
              }
              return;
            }
            for (int i = 0; i < array.length(); i++) {
              JSONObject obj = array.getJSONObject(i);
              NotifModel notifModel = new NotifModel();
              notifModel.appCode = obj.optInt("asalpengirim");
              notifModel.id = obj.optString("id_lonceng");
              // The first item stored while the list is still empty has its id saved under
              // "last_notif".
              if (notifList.size() == 0) {
                sharedPref.setString("last_notif", notifModel.id);
              }
              notifModel.status = obj.optInt("status");
              notifModel.title = obj.optString("judul");
              notifModel.message = obj.optString("isi");
              notifModel.date = obj.optString("waktu");
              notifModel.callAble = obj.optString("call_to_kiosk", "0").equals("1");
              if (i == array.length() - 1) {
                lastId = notifModel.id;
              }
              notifList.add(notifModel);
            }
            isLoading = false;

            // The first successful page creates the adapter and llManager. The scroll listener
            // reads llManager, which is only assigned here.
            if (notifAdapter == null) {
              notifAdapter = new NotifAdapter(notifList, NotifActivity.this);
              llManager = new LinearLayoutManager(NotifActivity.this);
              rv.setLayoutManager(llManager);
              rv.setAdapter(notifAdapter);
            } else {
              notifAdapter.setAllowLoading(true);
            }
            // A page with fewer than 10 items is treated as the last one. For example, 7 items
            // stop paging, while 10 items leave another request possible.
            if (array.length() < 10) {
              addMore = false;
              if (notifAdapter != null) {
                notifAdapter.setAllowLoading(false);
              }
            } else {
              addMore = true;
            }

          } else {
            Log.e("getNotif", jobj.getString("message"));
            Toast.makeText(getApplicationContext(), jobj.getString("message"), Toast.LENGTH_LONG).show();
          }
        } catch (JSONException e) {
          isLoading = false;
          e.printStackTrace();
        }
      }

      @Override
      public void onResponseErrorCall(VolleyError error) {
        // lastId is left unchanged, so a retry through InternetConnection asks for the same page
        // again and shows the spinner.
        isLoading = false;
        avi.setVisibility(View.GONE);
        new InternetConnection(NotifActivity.this, new InternetConnection.InternetConnListener() {
          @Override
          public void onRetry() {
            getNotif(true);
          }
        });
      }
    });
    stringRequestMethod.call();
  }

  /**
   * Filled with opt* reads, so a missing key gives 0 or "". callAble is true only when
   * "call_to_kiosk" is "1". destinationApp, pengirim and idPengirim are not set in this class.
   */
  public static class NotifModel {
    int appCode, status, destinationApp;
    String id, title, message, date;
    String pengirim, idPengirim;
    public boolean callAble = false;
  }
}
