/*
 * Shows report rows in MainActivity's list and, when withNewRecord is set, reserves position 0 for
 * a tappable add card. Row binding reads each ItemRecordModel, loads its photo with Picasso and
 * wires the row and its delete icon; every action is forwarded to MainActivity by casting the
 * context, so the adapter works only when created by that activity.
 */
package com.weldevik.speedid.speedMeter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.tts.ToWord;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MeterItemRecord extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ItemRecordModel> listRecord;
    private final Context context;
    /**
     * True when the list's first element is a blank placeholder for the add card rather than a
     * real report.
     */
    private final boolean withNewRecord;
    private final boolean isLangIndo;
    private static final int NEWLAYOUT  = 0;
    private static final int HISTORYLAYOUT = 1;

    MeterItemRecord(List<ItemRecordModel> recordList, Context context, boolean withNewRecord) {
        isLangIndo = true;
        this.listRecord = recordList;
        this.context = context;
        this.withNewRecord = withNewRecord;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // getItemViewType reports NEWLAYOUT for position 0 even without the add card, so the flag
        // is checked here too; otherwise the first real report would get the add layout.
        if (withNewRecord && viewType == NEWLAYOUT) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.speedmeter_itemnewrecord, parent, false);
            vh = new ViewHolderAddRecord(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.speedmeter_itemrecord, parent, false);

            vh = new ViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Skips only the add card, whose placeholder model has null fields and could not be parsed
        // or displayed as a report.
        if (!withNewRecord || position != 0){

            TextView textView1 = viewHolder.itemView.findViewById(R.id.tv_title);
            // The month word is requested with the language flag set to true here rather than
            // isLangIndo, and only the Indonesian category text is shown below.
            textView1.setText(ToWord.monthToWord(Integer.parseInt(listRecord.get(position).BULAN), true)
                    + " " + listRecord.get(position).TAHUN);

            TextView textView2 = viewHolder.itemView.findViewById(R.id.tv_idpelanggan);
            textView2.setText(": " + listRecord.get(position).pelangganId);

            TextView textView3 = viewHolder.itemView.findViewById(R.id.tv_idlapor);
            textView3.setText(": " + listRecord.get(position).laporId);

            TextView textView4 = viewHolder.itemView.findViewById(R.id.tv_status);
            String sts = ": " + listRecord.get(position).STATUS_TEXT;
            textView4.setText(sts);

            RatingBar rating = (RatingBar) viewHolder.itemView.findViewById(R.id.ratingLapor);
            rating.setRating(listRecord.get(position).RATING);

            TextView item_text = viewHolder.itemView.findViewById(R.id.cat_item);
            item_text.setText(listRecord.get(position).text_kategori);


            // image loader
            ImageView imageView = viewHolder.itemView.findViewById(R.id.iv_photo);
            // A random soft background colour fills the frame while the photo loads and stays
            // behind a failed load.
            imageView.setBackgroundColor(Misc.getRandomSoftColor(160));
            String url = listRecord.get(position).URL_GAMBAR;
            Picasso.get()
                    .load(url)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .error(R.drawable.image_error)
                    .fit()
                    .centerCrop()
                    .into(imageView);

            // delete button
            ImageView delete = viewHolder.itemView.findViewById(R.id.iv_delete);
            // The icon is hidden first because row views are recycled; a view that showed a
            // removable report must not keep its delete icon for one that cannot be removed.
            delete.setVisibility(View.GONE);
            if (listRecord.get(position).isREMOVEABLE) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Hapus Laporan?");
                        builder.setMessage("Yakin menghapus laporan ini?" );
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is the final value captured at bind time, so the
                                // listener deletes the report bound to this view then;
                                // MainActivity refreshes the list with a new adapter afterwards.
                                doDeleteRecord(listRecord.get(position).laporId, listRecord.get(position).GAMBAR);
                            }
                        });
                        builder.setNegativeButton( "Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                });
            }



            RelativeLayout lay = viewHolder.itemView.findViewById(R.id.lay_item);
            lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere in the row opens the detail screen for the record captured
                    // at bind time.
                    showDetailItem(listRecord.get(position));
                }
            });

        }
    }

    private void showDetailItem(ItemRecordModel itemData) {
        ((MainActivity)context).showDetailItem(itemData);
    }

    private void doAddNewRecord() {
        ((MainActivity)context).addNewRecordMeter();
    }

    private void doDeleteRecord(String laporId, String imgUrl) {
        ((MainActivity)context).deleteRecord(laporId, imgUrl);
    }

    @Override
    public int getItemCount() {
        // Counts the placeholder too, so with the add card the list has one more item than there
        // are reports.
        return listRecord.size();
    }

    private class ViewHolderAddRecord extends RecyclerView.ViewHolder {
        ViewHolderAddRecord(View v) {
            super(v);
            // The whole add card is the click target and opens the new-entry form through
            // MainActivity.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doAddNewRecord();
                }
            });
        }
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return NEWLAYOUT;
        }
        return HISTORYLAYOUT;
    }
}
