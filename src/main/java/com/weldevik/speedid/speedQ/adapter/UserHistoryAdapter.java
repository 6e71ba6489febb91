/*
 * Shows a list of history rows in a RecyclerView. Each row has three text fields and up to two
 * strips of five thumbnails, and the thumbnails are loaded with Picasso as squares of the same 80
 * dp size. The holder listens for taps on all ten thumbnail views, reads the tapped row back from
 * imgList, and opens ZoomImageFullscreenActivity with that image string under the "photo" extra.
 * The context passed to the constructor is used both to size the thumbnails and to start that
 * activity.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.ZoomImageFullscreenActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

@SuppressWarnings("deprecation")
public class UserHistoryAdapter extends RecyclerView.Adapter<UserHistoryAdapter.MyHolder> {

    /**
     * Rows are read from this list both when binding and when a thumbnail is tapped, so it has to
     * stay in step with what the RecyclerView was last told.
     */
    List<UserObject> imgList ;
    Context ctx;
    int imgSize;
    public UserHistoryAdapter(Context ctx, List<UserObject> imgList) {
        this.imgList = imgList;
        // Converts the thumbnail edge from 80 dp to pixels. For example, a density of 2.0 gives
        // 160 px and a density of 3.0 gives 240 px. The constructor parameter is used because
        // this.ctx is not assigned yet.
        imgSize =  Math.round(convertDpToPx(ctx, 80));
        this.ctx=ctx;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speedq_item_history,viewGroup,false);
        return new MyHolder(view);
    }

    /**
     * One listener instance, the holder itself, serves all ten thumbnails, and onClick tells them
     * apart by identity.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvResult,tvUser;
        HorizontalScrollView hsvImg1,hsvImg2;
        ImageView ivImg,ivImg2,ivImg3,ivImg4,ivImg5;
        ImageView ivImg_,ivImg2_2,ivImg2_3,ivImg2_4,ivImg2_5;
        TextView tvKet,tvTgl,tvCounter;

        MyHolder(View r) {
            super(r);
            tvResult= r.findViewById(R.id.tv_result);
            tvUser= r.findViewById(R.id.tv_user);
            hsvImg1= r.findViewById(R.id.foto);
            hsvImg2= r.findViewById(R.id.foto2);

            ivImg= r.findViewById(R.id.iv_photo);
            ivImg2= r.findViewById(R.id.iv_photo2);
            ivImg3= r.findViewById(R.id.iv_photo3);
            ivImg4= r.findViewById(R.id.iv_photo4);
            ivImg5= r.findViewById(R.id.iv_photo5);

            ivImg_= r.findViewById(R.id.iv_photo2_);
            ivImg2_2= r.findViewById(R.id.iv_photo2_2);
            ivImg2_3= r.findViewById(R.id.iv_photo2_3);
            ivImg2_4= r.findViewById(R.id.iv_photo2_4);
            ivImg2_5= r.findViewById(R.id.iv_photo2_5);

            tvKet= r.findViewById(R.id.tv_ket);
            tvTgl= r.findViewById(R.id.tv_tgl);
            tvCounter= r.findViewById(R.id.tv_counter);

            ivImg.setOnClickListener(this);
            ivImg2.setOnClickListener(this);
            ivImg3.setOnClickListener(this);
            ivImg4.setOnClickListener(this);
            ivImg5.setOnClickListener(this);

            ivImg_.setOnClickListener(this);
            ivImg2_2.setOnClickListener(this);
            ivImg2_3.setOnClickListener(this);
            ivImg2_4.setOnClickListener(this);
            ivImg2_5.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row is read at click time from the binding position. The first strip's views map
            // to imgs[0..4] and the second strip's to imgs2[0..4]. A tap on slot k reads index k,
            // and a slot past the end of that row's array opens nothing.
            Intent i = new Intent(ctx, ZoomImageFullscreenActivity.class);
            try {
            if(v== ivImg){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs[0]);
            }else if(v== ivImg2){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs[1]);
            }else if(v== ivImg3){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs[2]);
            }else if(v== ivImg4){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs[3]);
            }else if(v== ivImg5){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs[4]);
            }else if(v== ivImg_){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs2[0]);
            }else if(v== ivImg2_2){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs2[1]);
            }else if(v== ivImg2_3){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs2[2]);
            }else if(v== ivImg2_4){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs2[3]);
            }else if(v== ivImg2_5){
                i.putExtra("photo", imgList.get(getBindingAdapterPosition()).imgs2[4]);
            }
            } catch (ArrayIndexOutOfBoundsException e) {
                return;
            }
            // The intent is started only after an index was read without going past the end of its
            // array.
            ctx.startActivity(i);
        }
    }

    /**
     * Multiplies dp by the display density, so 80 dp at a density of 1.5 is 120.0, which
     * Math.round keeps as 120.
     */
    public float convertDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int i) {
        holder.tvKet.setText(imgList.get(i).ket);
        holder.tvTgl.setText(imgList.get(i).tgl);
        holder.tvCounter.setText(imgList.get(i).counter);

        String[] imgs = imgList.get(i).imgs;
        String[] imgs2 = imgList.get(i).imgs2;

        // An empty array hides the first strip together with its heading, tvResult. Otherwise each
        // non-empty string at index j loads into slot j. Empty strings leave their slot as the
        // layout shows it, and indices above 4 match no case and are ignored.
        if(imgs.length > 0){
            for (int j = 0; j < imgs.length; j++) {
                String photo = imgs[j];
                if(!photo.equals("")){
                    switch (j) {
                        case 0:
                            // The image is scaled to an imgSize square, centerCrop cuts off the
                            // overflow instead of letterboxing, and a failed load shows
                            // image_error.
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg);
                            // continue moves on to the next index once the slot is filled.
                            continue;
                        case 1:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg2);
                            continue;
                        case 2:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg3);
                            continue;
                        case 3:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg4);
                            continue;
                        case 4:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg5);
                            continue;
                    }
                }
            }
        }else {
            holder.hsvImg1.setVisibility(View.GONE);
            holder.tvResult.setVisibility(View.GONE);
        }

        // Same rules as the first strip, applied to imgs2. An empty array hides hsvImg2 and its
        // heading, tvUser.
        if(imgs2.length > 0){
            for (int j = 0; j < imgs2.length; j++) {
                String photo = imgs2[j];
                if(!photo.equals("")){
                    switch (j) {
                        case 0:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg_);
                            continue;
                        case 1:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg2_2);
                            continue;
                        case 2:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg2_3);
                            continue;
                        case 3:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg2_4);
                            continue;
                        case 4:
                            Picasso.get().load(photo).resize(imgSize,imgSize).centerCrop().error(R.drawable.image_error).into(holder.ivImg2_5);
                            continue;
                    }
                }
            }
        }else {
            holder.hsvImg2.setVisibility(View.GONE);
            holder.tvUser.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        Log.e("inidia", String.valueOf(imgList.size()));
        return imgList.size();
    }


    /**
     * Returning the position makes every row its own view type. RecyclerView pools holders by
     * type, so a holder is only rebound at the same position and does not show images or hidden
     * strips left over from another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
