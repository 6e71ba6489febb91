/*
 * Shows reminders held in a JSON array as list rows, each with an "HH:mm" time, a message, a
 * random soft background colour and a delete icon. The adapter reads the array it is given and
 * never changes it. Deleting is handed to MainActivity.deleteListItemId with the row position, and
 * that method rebuilds the list. Each item is expected to hold "time" in "yyyy-MM-dd HH:mm" form
 * and a "message" string.
 */
package com.weldevik.speedid.speedReminder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.Misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both fields are set once in the constructor; the array's length drives the row count.
 */
public class AdapterListReminder extends RecyclerView.Adapter<AdapterListReminder.holderView> {
    private final Context context;
    private final JSONArray listItem;
    AdapterListReminder(Context context, JSONArray listItem) {
        this.context = context;
        this.listItem = listItem;
    }
    @Override
    public holderView onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the row without attaching it, because the RecyclerView attaches it itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.speedreminder_itemlist, viewGroup, false);
        return new holderView(view);
    }

    @Override
    public void onBindViewHolder(holderView holder, final int position) {

        // These empty defaults are what the row shows when the item is missing a key or its time
        // fails to parse.
        String time = "";
        String dateStr = "";
        String message = "";
        try {
            JSONObject jo = listItem.getJSONObject(position);
            // If "time" is missing, the JSONException skips the rest, so both the time and the
            // message stay empty.
            dateStr = jo.getString("time");
            message = jo.getString("message");
            // The stored pattern must match the one MainActivity writes. For example, a stored
            // value ending in " 07:30" is parsed and then shown as "07:30".
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // A parse failure leaves time empty, but message has already been read, so the row
            // still shows the text.
            Date dateObj = curFormater.parse(dateStr);
            SimpleDateFormat postFormater = new SimpleDateFormat("HH:mm");
            time = postFormater.format(dateObj);

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        holder.timeTx.setText(time);
        holder.messageTx.setText(message);
        // The colour is chosen again on every bind, so a row can change colour when it scrolls
        // back into view.
        holder.bgItem.setBackgroundColor(Misc.getRandomSoftColor(160));
        // This holds the HH:mm text, which the delete prompt shows.
        final String finalTime = time;
        final String final_msg = message;

        // The delete click confirms first; nothing is removed until OK is pressed.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("Delete Reminder?");
                alertDialog.setMessage("Are you sure want to delete:\n("+finalTime+"):"+final_msg);
                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion works only when the adapter was built with a
                                // MainActivity as its context. Otherwise OK just closes the
                                // dialog.
                                if (context instanceof  MainActivity){
                                    ((MainActivity)context).deleteListItemId(position);
                                }
                            }
                        });
                // Cancel has an empty handler; the dialog closes on its own.
                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alertDialog2 = alertDialog.create();
                alertDialog2.show();

            }
        });

    }

    @Override
    public int getItemCount() {
        // This is the JSONArray length at call time.
        return listItem.length();
    }

    /**
     * Looks up the four row views once per holder so binding does not search the layout again.
     */
    static class holderView extends RecyclerView.ViewHolder {
        TextView timeTx;
        TextView messageTx;
        ImageView deleteImg;
        LinearLayout bgItem;
        holderView(View itemView) {
            super(itemView);
            timeTx = itemView.findViewById(R.id.time_reminder_tx);
            messageTx = itemView.findViewById(R.id.message_reminder);
            deleteImg = itemView.findViewById(R.id.delete_reminder);
            bgItem = itemView.findViewById(R.id.time_lay);
        }
    }

}
