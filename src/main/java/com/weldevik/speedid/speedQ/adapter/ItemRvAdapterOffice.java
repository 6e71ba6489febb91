/*
 * Binds a list of office sites into a RecyclerView, adding one loading row at the end while
 * loading is allowed. getItemCount and getItemViewType both read allowLoading, so they agree on
 * whether the last position is the spinner footer (type 0) or a site row (type 1), and
 * onCreateViewHolder inflates a different layout for each type. A site row shows the name,
 * address, type, an optional rating, and either a remote gallery image or a coloured initial.
 * Tapping a row stores the site and form ids in shared preferences and opens SpeedQCounterMain
 * with the site's details as extras.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.ItemModelOffice;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class ItemRvAdapterOffice extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ItemModelOffice> listOffices; // site
    private final Context context;
    private final SharedPref sharedPreferences;
    /**
     * Controls whether the trailing loading row is shown. It starts true, and setAllowLoading can
     * only switch it off.
     */
    boolean allowLoading = true;

    public ItemRvAdapterOffice(List<ItemModelOffice> list, Context context ) {
        listOffices = list;
        this.context = context;
        sharedPreferences = new SharedPref(context);
    }

    /**
     * Acts only while loading is still allowed. Once allowLoading is false, later calls change
     * nothing and trigger no refresh, even when they pass true. notifyDataSetChanged is needed
     * because the item count drops by one when the footer goes away.
     */
    public void setAllowLoading(boolean _alowload){
        if (allowLoading) {
            allowLoading = _alowload;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View view;

        // Type 1 is a site row. Every other type gets the loading footer, and getItemViewType only
        // ever returns 0 as the other type.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_office, parent, false);
            return new ViewHolder(view);

        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.speedq_more_loading_adapter, parent, false);
            return new ViewLoading(view);
        }

    }

    @Override
    public int getItemViewType(int position) {

        // With 10 offices and loading allowed, getItemCount is 11 and position 10 maps to type 0,
        // the footer. All other positions are type 1, and so is every position once loading is
        // off.
        if (allowLoading && position == listOffices.size()) return  0; else return  1;

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {


        super.onAttachedToRecyclerView(recyclerView);




    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {


        // Footer holders take the else branch, so listOffices.get is never called with the extra
        // position that equals the list size.
        if (viewHolder instanceof ViewHolder) {

            final ItemModelOffice itemModelOffice = listOffices.get(position);

            TextView _tv_Name = viewHolder.itemView.findViewById(R.id.txtNamaSite);
            ImageView _iv_gallery =  viewHolder.itemView.findViewById(R.id.iv_gallery);
            TextView _txtalamat = viewHolder.itemView.findViewById(R.id.txtAlamatSite);
            TextView _txtjenis = viewHolder.itemView.findViewById(R.id.txtJenisSite);
            RatingBar _rating = viewHolder.itemView.findViewById(R.id.ratingSite);
            final TextView _tv_Initial = viewHolder.itemView.findViewById(R.id.tv_initial);
            final ProgressBar pbImg = viewHolder.itemView.findViewById(R.id.pb_img);

            _tv_Name.setText(itemModelOffice.getNama());
            _txtalamat.setText(itemModelOffice.getAlamat());
            _txtjenis.setText(itemModelOffice.getJenis());

            // An empty rating or "0" hides the bar. Any other value is parsed as a float, so "4.5"
            // shows four and a half stars.
            if (itemModelOffice.getRating().equals("")||itemModelOffice.getRating().equals("0")) _rating.setVisibility(View.GONE);
            else {
                _rating.setVisibility(View.VISIBLE);
                _rating.setRating(Float.parseFloat(itemModelOffice.getRating()));
            }

            // Rows whose image name is empty or "default.jpg" skip the network load and show the
            // initial on the site colour instead.
            if (!itemModelOffice.img1.equals("") && !itemModelOffice.img1.equals("default.jpg")) {

                _tv_Initial.setVisibility(View.GONE);

                String _targetImg = "https://media.example/storage/gallery-l/"+itemModelOffice.img1;

                // The progress bar stays visible until one of the listener callbacks below hides
                // it.
                pbImg.setVisibility(View.VISIBLE);
                Glide.with(context).load(_targetImg)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .listener(new RequestListener<Drawable>() {
                            // On failure the row falls back to the same initial-and-colour look as
                            // the no-image branch. Returning false lets Glide carry on with its
                            // normal error handling.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                pbImg.setVisibility(View.GONE);
                                _tv_Initial.setVisibility(View.VISIBLE);
                                _tv_Initial.setText(itemModelOffice.getNama().substring(0, 1));
                                _iv_gallery.setBackgroundColor(itemModelOffice.COLOR);

                                return false;
                            }

                            // Returning false lets Glide place the loaded drawable into the image
                            // view itself.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                pbImg.setVisibility(View.GONE);
                                _tv_Initial.setVisibility(View.GONE);
                                return false;
                            }

                        }).into(_iv_gallery);



            } else {
                // Clearing cancels any request still running for this recycled view, so an image
                // from an earlier bind cannot land on this row later.
                Glide.with(context).clear(_iv_gallery);
                _iv_gallery.setImageBitmap(null);
                _iv_gallery.setBackgroundColor(itemModelOffice.COLOR);
                _tv_Initial.setVisibility(View.VISIBLE);
                pbImg.setVisibility(View.GONE);
                _tv_Initial.setText(itemModelOffice.getNama().substring(0,1));
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The site id and form id are written to shared preferences before the
                    // activity starts, and the form id is also passed as the "idform" extra.
                    sharedPreferences.setString("_siteID", itemModelOffice.getId());
                    sharedPreferences.setInt("idForm", itemModelOffice.getFormRegistration());
                    Intent intent = new Intent(context, SpeedQCounterMain.class);
                    intent.putExtra("backCached",true);
                    intent.putExtra("show_qcount",itemModelOffice.getShowQcount());
                    intent.putExtra("Site_Type",itemModelOffice.getJenis());
                    intent.putExtra("Site_Name",itemModelOffice.getNama());
                    intent.putExtra("lat",itemModelOffice.getLat());
                    intent.putExtra("longt",itemModelOffice.getLngt());
                    intent.putExtra("img1",itemModelOffice.img1);
                    intent.putExtra("img2",itemModelOffice.img2);
                    intent.putExtra("img3",itemModelOffice.img3);
                    intent.putExtra("img4",itemModelOffice.img4);
                    intent.putExtra("img5",itemModelOffice.img5);
                    intent.putExtra("des",itemModelOffice.des);
                    intent.putExtra("Site_Alamat",itemModelOffice.getAlamat());
                    intent.putExtra("Site_Rating",itemModelOffice.getRating());
                    intent.putExtra("favorite",itemModelOffice.getFavorite());
                    intent.putExtra("idform",itemModelOffice.getFormRegistration());
                    context.startActivity(intent);
                }
            });

        } else {
            ((ViewLoading) viewHolder).pb.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {

        // One extra position is reserved for the loading footer while allowLoading is true.
        if (allowLoading) {
            return listOffices.size()+1;
        } else {
            return listOffices.size();
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {


        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the footer row; pb is looked up once here and made visible on every bind.
     */
    static class ViewLoading extends RecyclerView.ViewHolder {

        ProgressBar pb;

        ViewLoading(View itemView) {
            super(itemView);

            pb = itemView.findViewById(R.id.loader);

        }
    }
}
