/*
 * Binds a JSONArray of task objects to RecyclerView rows for SpeedTaskMain, which the adapter
 * assumes is its context. Each bind reads "time", "message", an optional "repeat" and an optional
 * "extra" JSON string. It then sets the time text, an AI or clock icon, the repeat label, a
 * reported marker from SpeedTaskMain.isReported and two click handlers. Deleting passes the stored
 * time string and the repeat flag back to SpeedTaskMain.deleteListItem. Tapping an unreported
 * repeating task opens SpeedTaskMain.openDialogReport with the "id_report" from "extra", or null.
 */
package com.weldevik.speedid.speedTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.time.StaticTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTask2 extends RecyclerView.Adapter<AdapterTask2.HolderView> {
    Context context;
    JSONArray listItem;
    /**
     * When true, past non-repeating tasks also show the repeat label, with the text OFF; it is
     * read on each bind, so rows change only once they are rebound.
     */
    boolean HISTORY_IS_SHOWN = false;
    AdapterTask2(Context _context, JSONArray _listItem) {
        context = _context;
        listItem = _listItem;
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speedtask_itemlist, parent, false);
        return new HolderView(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holder, @SuppressLint("RecyclerView") int position) {
        String date = "";
        String msg = "";
        boolean isRepeat = false;
        // All view updates sit inside this try, so a missing "time" or "message" skips setting
        // this row's views entirely.
        try {
            JSONObject obj = listItem.getJSONObject(position);
            msg = obj.getString("message");
            String dateStr = obj.getString("time");
            // Only the time part of the stored date-time is displayed, as converted by StaticTime
            // from DEFAULT_DATE_FORMAT to TIME_ONLY.
            date = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.TIME_ONLY, dateStr);

            isRepeat = obj.has("repeat")  && obj.getBoolean("repeat");

            holder.timeTx.setText(date);
            holder.messageTx.setText(msg);

            boolean isAi = false;
            // "extra" holds a nested JSON object stored as a string, and a task counts as
            // AI-created when its "ai" value is non-empty. A malformed string is rethrown
            // unchecked; the outer catch of JSONException does not stop it, so binding that row
            // fails.
            if (obj.has("extra")) {
                try {
                    JSONObject jO = new JSONObject(obj.getString("extra"));
                    isAi = jO.has("ai") && !jO.getString("ai").isEmpty();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
            holder.ivIco.setImageDrawable(isAi?context.getResources().getDrawable(R.drawable.speedtask_ai_icon):context.getResources().getDrawable(R.drawable.ic_access_time_black_100dp));

            boolean isPast = StaticTime.timeIsBefore2(dateStr, StaticTime.getCurrentDateTime(), StaticTime.DEFAULT_DATE_FORMAT);

            // Repeating tasks show the layout's label; with history shown, a past non-repeating
            // task shows OFF; every other task hides the label. The text is set on every bind
            // because holders are reused, and a holder that last showed OFF would otherwise keep
            // it.
            holder.tvRepeat.setVisibility(isRepeat || (HISTORY_IS_SHOWN && isPast) ?View.VISIBLE: View.GONE);
            if (!isRepeat && HISTORY_IS_SHOWN && isPast) {
                holder.tvRepeat.setText("OFF");
            } else {
                holder.tvRepeat.setText(holder.repeatText);
            }

            holder.bgItem.setBackgroundColor(Misc.getRandomSoftColor(160));
            // The cast requires the context to be a SpeedTaskMain; any other context throws
            // ClassCastException here, which the JSONException catch does not handle.
            boolean isReported = ((SpeedTaskMain) context).isReported(dateStr, msg);
            holder.ivIsReported.setVisibility(isReported ?View.VISIBLE: View.GONE);


            final String finalDateStr = date;
            final String finalMsg = msg;
            final boolean repeat = isRepeat;
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete Task?");
                    builder.setMessage("Are you sure want to delete:\n(" + finalDateStr + "):" + finalMsg);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Passes the full stored time string rather than the position, so the
                            // task is identified by its date-time and repeat flag.
                            if (context instanceof SpeedTaskMain) {
                                ((SpeedTaskMain) context).deleteListItem(dateStr, repeat);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.create().show();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only repeating tasks without the reported marker open the report dialog, and
                    // the marker's visibility is read at click time.
                    if (repeat && holder.ivIsReported.getVisibility() == View.GONE) {
                        String id = null;
                        if (obj.has("extra")) {
                            try {
                                JSONObject jO = new JSONObject(obj.getString("extra"));
                                // id stays null when "extra" or its "id_report" key is absent, and
                                // SpeedTaskMain then receives null.
                                if (jO.has("id_report")) {
                                    id = jO.getString("id_report");
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        ((SpeedTaskMain) context).openDialogReport(dateStr, finalMsg, id);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows.
        return listItem != null?listItem.length():0;
    }

    static class HolderView extends RecyclerView.ViewHolder {

        TextView timeTx;
        TextView messageTx;
        ImageView deleteImg;
        LinearLayout bgItem;
        TextView tvRepeat;
        /**
         * The label text from the layout, kept so that later binds can restore it after this row
         * showed OFF.
         */
        CharSequence repeatText;
        ImageView ivIsReported;
        ImageView ivIco;

        HolderView(View v) {
            super(v);
            timeTx = v.findViewById(R.id.time_reminder_tx);
            messageTx = v.findViewById(R.id.message_reminder);
            deleteImg = v.findViewById(R.id.delete_reminder);
            bgItem = v.findViewById(R.id.time_lay);
            tvRepeat = v.findViewById(R.id.tv_repeat);
            repeatText = tvRepeat.getText();
            ivIsReported = v.findViewById(R.id.iv_check_report);
            ivIco = v.findViewById(R.id.iv_ico);
        }
    }
}
