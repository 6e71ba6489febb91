// Stand-in for MonthYearPicker (com.twinkle94.monthyearpicker.picker), written from this app's callers; not served by any registry here.
package com.twinkle94.monthyearpicker.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog with a month and a year picker, starting at the current month. OK calls the listener
 * with the year and the 0-based month (as Calendar.MONTH).
 */
public class YearMonthPickerDialog {

    public interface OnDateSetListener {
        void onYearMonthSet(int year, int month);
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final AlertDialog dialog;

    /**
     * @param styleRes dialog theme (0 for the default)
     * @param colorRes colour resource of the title, which shows the chosen month and year
     */
    public YearMonthPickerDialog(Context context, final OnDateSetListener listener, int styleRes, int colorRes) {
        Calendar now = Calendar.getInstance();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);

        final TextView title = new TextView(context);
        title.setPadding(pad, pad, pad, pad / 2);
        title.setTextSize(20);
        if (colorRes != 0) {
            title.setTextColor(context.getResources().getColor(colorRes));
        }

        final NumberPicker month = new NumberPicker(context);
        month.setMinValue(0);
        month.setMaxValue(11);
        String[] names = new String[12];
        System.arraycopy(new DateFormatSymbols().getShortMonths(), 0, names, 0, 12);
        month.setDisplayedValues(names);
        month.setValue(now.get(Calendar.MONTH));

        final NumberPicker year = new NumberPicker(context);
        year.setMinValue(MIN_YEAR);
        year.setMaxValue(MAX_YEAR);
        year.setValue(now.get(Calendar.YEAR));
        year.setWrapSelectorWheel(false);

        NumberPicker.OnValueChangeListener update = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showTitle(title, year.getValue(), month.getValue());
            }
        };
        month.setOnValueChangedListener(update);
        year.setOnValueChangedListener(update);
        showTitle(title, year.getValue(), month.getValue());

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        pickers.setPadding(pad, 0, pad, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, 0, pad, 0);
        pickers.addView(month, lp);
        pickers.addView(year, lp);

        AlertDialog.Builder builder = styleRes != 0
                ? new AlertDialog.Builder(context, styleRes) : new AlertDialog.Builder(context);
        dialog = builder.setCustomTitle(title)
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        month.clearFocus();
                        year.clearFocus();
                        if (listener != null) {
                            listener.onYearMonthSet(year.getValue(), month.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static void showTitle(TextView title, int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime()));
    }

    public void show() {
        dialog.show();
    }
}
