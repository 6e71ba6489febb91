/*
 * Builds a balance screen with a greeting made from the stored username as HTML, a toolbar with
 * help, filter and top-up actions, and a history list backed by listHistory. onCreate wires the
 * views first, then fills the greeting and the default dates, then starts a BiometricHelper whose
 * callbacks only show toasts. The filter dialog edits local copies of filterType, dateFrom and
 * dateTo. It writes them back to the fields only when OK is pressed, and the next dialog opens
 * with those saved values. The top-up button shows a "Coming soon!" popup.
 */
package com.weldevik.speedid.speedSaldo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.WebViewCustom;
import com.weldevik.speedid.utils.device.BiometricHelper;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.dialog.TimePopup;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    TextView tvHello, tvLastTopup;
    HistoryAdapter adapter;
    SharedPref sp;
    /**
     * Index into the filter_saldo string array; 0 selects its first entry, so the value must stay
     * below that array's length.
     */
    int filterType = 0;
    /**
     * Holds dd-MM-yyyy text. initData sets it to today, and the filter dialog's OK button
     * overwrites it; dateTo follows the same rules.
     */
    String dateFrom = "";
    String dateTo = "";
    /**
     * Passed by reference to HistoryAdapter, which reads its size and items directly from this
     * same list.
     */
    ArrayList<SaldoModel> listHistory = new ArrayList<>();
    /**
     * Row data for one history entry. The defaults are placeholders; an untouched model renders as
     * a green "+0" because its type is INPUT.
     */
    private static class SaldoModel{
        String name = "";
        String desc = "";
        String amount = "0";
        String date = "dd-mm-yyyy (hh:mm)";
        String type = "INPUT";
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssaldo_main);
        sp = new SharedPref(this);
        // initLayout must run before initData, because initData writes into tvHello; in the
        // reverse order that view would still be null.
        initLayout();
        initData();
        initBiometric();
    }

    private void initBiometric() {
        // Each outcome only produces a toast; no callback changes any state of this screen.
        new BiometricHelper(this, new BiometricHelper.OnBiometricProcess() {
            @Override
            public void onSuccess() {
                Toast.makeText(MainActivity.this, "Biometric success!!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedAuth(String errorMsg) {
                Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEmptyBio() {
                Toast.makeText(MainActivity.this, "Biometric not Registered yet", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData(){
        // Parses the current time with the yyyy-MM-dd HH:mm pattern and keeps only the date as
        // dd-MM-yyyy, so both ends of the default range are today.
        dateFrom = StaticTime.formatDateFromString("yyyy-MM-dd HH:mm", "dd-MM-yyyy", StaticTime.getCurrentDateTime());
        dateTo = StaticTime.formatDateFromString("yyyy-MM-dd HH:mm", "dd-MM-yyyy", StaticTime.getCurrentDateTime());
        // The white color resource is inserted into the markup as its int value, and the username
        // is wrapped in bold and big tags.
        String html = "Hello, <b><big><font size='120' color='"+getResources().getColor(R.color.white)+"'>" + sp.getString(SharedPref.TAG_USERNAME)  + "</font></big></b>";
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT requires API 24 (N), so older
        // devices fall back to the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvHello.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvHello.setText(Html.fromHtml(html));
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initLayout(){
        tvHello = findViewById(R.id.tv_hello);
        tvLastTopup = findViewById(R.id.tv_last_topup);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, WebViewCustom.class);
                // The help page opens in WebViewCustom, which receives the url, title and header
                // color as extras.
                intent.putExtra("url", "https://www.appserver.example/app_help_saldo.php");
                intent.putExtra("title", getString(R.string.speedsaldo_help_center));
                intent.putExtra("colorHeader", "#30a2de");
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_topup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top-up action only shows a warning popup with the "Coming soon!" text and a
                // close label.
                CommonPopup.customConfirmPopup(
                        MainActivity.this,
                        getString(R.string.warning),
                        "Coming soon!",
                        null,
                        getString(R.string.close),
                        null
                        );
            }
        });
        findViewById(R.id.iv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilter();
            }
        });
        RecyclerView rvHistory = (RecyclerView) findViewById(R.id.rv_history);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        rvHistory.setLayoutManager(llm);
        // The adapter is created once over listHistory and kept in the adapter field.
        rvHistory.setAdapter(adapter = new HistoryAdapter(this, listHistory));
    }

    /**
     * Builds a new dialog on every call, seeded from the current fields. Any way of closing it
     * other than OK discards the type and date edits, because only the OK listener writes them
     * back.
     */
    private void openFilter(){
        // one-element array so the menu listener can change the selection
        int[] intFilter = new int[]{filterType};
        String dFrom = dateFrom;
        String dTo = dateTo;
        // intFilter[0] indexes this array both here and in the menu, so it must hold a valid
        // position in it.
        String[] listFilter = getResources().getStringArray(R.array.filter_saldo);

        View formView = LayoutInflater.from(this).inflate(R.layout.ssaldo_filter_setting1, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(formView);

        final TextView tvType = formView.findViewById(R.id.tv_type);
        tvType.setText(listFilter[intFilter[0]]);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu opens on the current selection. onOK stores the chosen index in the
                // shared array; onCancel leaves it unchanged.
                SimpleMenu.singleChoice(MainActivity.this, tvType, listFilter, intFilter[0], new SimpleMenu.ChooserBuilderListener() {
                    @Override
                    public void onOK(int data) {
                        intFilter[0] = data;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        final TextView tvFrom = formView.findViewById(R.id.tv_from);
        tvFrom.setText(dFrom);
        tvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is given tvFrom itself with DEFAULT_DATE_FORMAT2, and OK later reads
                // the chosen date back from that view's text.
                TimePopup.dateSelect2TxView(
                        MainActivity.this,
                        tvFrom,
                        StaticTime.DEFAULT_DATE_FORMAT2,
                        -1,
                        null
                );
            }
        });

        final TextView tvTo = formView.findViewById(R.id.tv_to);
        tvTo.setText(dTo);
        tvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the start date, except the picker writes into tvTo.
                TimePopup.dateSelect2TxView(
                        MainActivity.this,
                        tvTo,
                        StaticTime.DEFAULT_DATE_FORMAT2,
                        -1,
                        null
                );
            }
        });

        Button btnOK = formView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the type and both dates together, then closes the dialog.
                filterType = intFilter[0];
                dateFrom = tvFrom.getText().toString();
                dateTo = tvTo.getText().toString();
                dialog.dismiss();
            }
        });
        // Showing a dialog for an activity that is finishing can fail because its window token is
        // no longer valid, so the dialog is skipped in that case.
        if (!isFinishing()) dialog.show();
    }

    /**
     * Binds SaldoModel rows into ssaldo_history_item views. It holds the same list instance as
     * listHistory, so getItemCount follows that list's size.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        Context context;
        ArrayList<SaldoModel> historyList;

        public HistoryAdapter(Context context, ArrayList<SaldoModel> historyList) {
            this.context = context;
            this.historyList = historyList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself. The parent is still
            // passed so the row's layout params are applied.
            View formView = LayoutInflater.from(MainActivity.this).inflate(R.layout.ssaldo_history_item, parent, false);
            return new ViewHolder(formView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SaldoModel item = historyList.get(position);

            final String amount;
            // The type decides sign and color: INPUT gives green with a plus, and any other type
            // gives red with a minus. For example, amount 25000 of a non-INPUT type shows -25000.
            // The color is set in both branches because recycled holders keep the previous row's
            // color.
            if (item.type.equals("INPUT")){
                ((ViewHolder)holder).tvAmount.setTextColor(getResources().getColor(R.color.color_green_open));
                amount = "+"+item.amount;
            }else{
                ((ViewHolder)holder).tvAmount.setTextColor(getResources().getColor(R.color.red));
                amount = "-"+item.amount;
            }
            ((ViewHolder)holder).tvAmount.setText(amount);
            ((ViewHolder)holder).tvTitle.setText(item.name);
            ((ViewHolder)holder).tvDesc.setText(item.desc);
            ((ViewHolder)holder).tvDate.setText(item.date);
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }

        /**
         * Looks up the four text views once per inflated row, so binding does not search the view
         * tree again.
         */
        private class ViewHolder extends RecyclerView.ViewHolder{
            TextView tvTitle, tvDesc, tvAmount, tvDate;
            public ViewHolder(View formView) {
                super(formView);
                tvTitle = formView.findViewById(R.id.tv_title);
                tvDesc = formView.findViewById(R.id.tv_desc);
                tvAmount = formView.findViewById(R.id.tv_amount);
                tvDate = formView.findViewById(R.id.tv_date);
            }
        }
    }
}
