/*
 * Feeds a RecyclerView from a list of CRM models, with one extra progress row after the last item
 * while loading is allowed. Item rows show title, formatted date, description, like and read
 * counts, a new badge and an image loaded by Glide with its own spinner and empty state. The list
 * is shared with the caller and changed in place: binding marks short messages as viewed, and a
 * tap on the like area toggles the like at once, then asks the hosting MainCRM to send it and
 * takes the liked value it returns. The context must be a MainCRM for taps to work.
 */
package com.weldevik.speedid.crm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class CRMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so items the caller adds or changes appear after a notify
     * call.
     */
    private final List<CRMModel> crmList;
    private final Context context;
    /**
     * While true the adapter shows a trailing loading row; it starts true.
     */
    private boolean allowLoading = true;

    public CRMAdapter(List<CRMModel> crmList, Context context) {
        this.crmList = crmList;
        this.context = context;
    }

    /**
     * A full refresh is needed because toggling adds or removes the footer row and shifts the item
     * count by one.
     */
    public void setAllowLoading(boolean allowLoading) {
        this.allowLoading = allowLoading;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // View type 0 is the footer: with 10 items and loading allowed, position 10 is type 0 and
        // positions 0 to 9 are type 1; with loading off every position is type 1.
        return allowLoading && position == crmList.size() ? 0 : 1;

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the item layout; any other type, in practice 0, gets the loading layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.crm_item_view, parent, false);
            return new ViewHolder(view);
        } else {
            View loadingView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_adapter, parent, false);
            return new ViewLoading(loadingView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {
        // The holder class, not the position, decides what to bind, so the footer never reads
        // crmList.
        if (baseHolder instanceof ViewHolder) {
            ViewHolder holder =((ViewHolder) baseHolder);
            CRMModel crmModel = crmList.get(position);
            holder.tvTitle.setText(crmModel.crmTitle);
            holder.tvDate.setText(StaticTime.formatDateFromString("dd-MM-yyyy","dd MMMM yyyy", crmModel.date));
            holder.tvDes.setText(crmModel.crmDes);
            holder.pb.setVisibility(View.VISIBLE);

            // Only the string "1" counts as liked; any other value shows the plain heart.
            if (crmModel.liked.equals("1")) {
                holder.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_liked));
            } else {
                holder.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_black));
            }

            if (crmModel.stsVote==1)
                holder.tvVote.setVisibility(View.VISIBLE);
            else
                holder.tvVote.setVisibility(View.GONE);

            if (crmModel.stsLike.equals("1")) {
                holder.tvLike.setVisibility(View.VISIBLE);
                // Zero and one both use the singular, so 0 likes reads "0 Like".
                if (crmModel.likes <=1)
                    holder.tvLike.setText(crmModel.likes+" Like");
                else
                    holder.tvLike.setText(crmModel.likes+" Likes");
            } else {
                holder.tvLike.setVisibility(View.GONE);
            }

            // The badge is decided before the model is changed: a short message shows "new" on its
            // first bind, then is marked viewed in the shared list so a later rebind hides the
            // badge.
            holder.tvNew.setVisibility((crmModel.view.equals("0")) ? View.VISIBLE : View.GONE);
            if (crmList.get(position).jenis.equals("Short Message")) {
                crmList.get(position).view = "1";
            }

            if (crmModel.statusView.equals("1")) {
                holder.llView.setVisibility(View.VISIBLE);
                // views is a numeric string parsed here; a non-numeric value throws
                // NumberFormatException during bind.
                if (Integer.parseInt(crmModel.views) <= 1)
                    holder.tvSeen.setText(crmModel.views+" Read");
                else
                    holder.tvSeen.setText(crmModel.views+" Reads");
            } else
                holder.llView.setVisibility(View.GONE);

            // Recycled holders keep the state of their last image load, so the spinner and empty
            // text are reset before each new request.
            holder.pb.setVisibility(View.VISIBLE);
            holder.tvEmpty.setVisibility(View.GONE);

            // Both listener methods return false so Glide still applies its normal handling to the
            // target; they only switch the spinner off and, on failure, show the empty text.
            Glide.with(context).load(crmModel.crmImg).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.tvEmpty.setVisibility(View.VISIBLE);
                    holder.pb.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.pb.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .centerCrop().into(holder.ivLogo);
        } else {
            ((ViewLoading) baseHolder).pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the loading footer that getItemViewType reports as type 0.
        if (allowLoading)
            return crmList.size() + 1;
        else
            return crmList.size();
    }

    /**
     * Holds only the spinner of the loading footer.
     */
    static class ViewLoading extends RecyclerView.ViewHolder {
        ProgressBar pb;
        ViewLoading(@NonNull View itemView) {
            super(itemView);
            pb = itemView.findViewById(R.id.loader);
        }
    }

    /**
     * Inner, not static, so its click handlers can reach crmList, context and
     * notifyDataSetChanged.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLike, ivLogo;
        TextView tvTitle, tvDate, tvLike, tvDes, tvVote, tvFrom, tvNew, tvEmpty, tvSeen;
        ProgressBar pb;

        LinearLayout llLike, llView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);


            tvLike = itemView.findViewById(R.id.tv_like);
            ivLike = itemView.findViewById(R.id.iv_like);
            ivLogo = itemView.findViewById(R.id.iv);
            llView = itemView.findViewById(R.id.llVote);
            llLike = itemView.findViewById(R.id.llLike);
            tvNew = itemView.findViewById(R.id.tv_new);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDes = itemView.findViewById(R.id.tv_des);
            tvVote = itemView.findViewById(R.id.tv_vote);
            // Hidden until bind shows it for items whose stsVote is 1.
            tvVote.setVisibility(View.GONE);
            tvFrom = itemView.findViewById(R.id.tv_from);
            pb = itemView.findViewById(R.id.loader);
            tvEmpty = itemView.findViewById(R.id.empty_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION comes back while the holder is being removed or its position is
                    // pending, and indexing the list with it would fail.
                    int pos = getBindingAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Short messages open no detail; other items call MainCRM.openDetail, which
                    // needs the context to be that activity.
                    if (!crmList.get(pos).jenis.equals("Short Message")) {
                        ((MainCRM) context).openDetail(pos);
                    }
                }
            });
            tvSeen = itemView.findViewById(R.id.tv_seen);

            llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The toggle is applied locally before the server answers, and the label uses
                    // the count after the change: liking at 0 shows "1 Like", unliking at 3 shows
                    // "2 Likes", unliking at 1 shows just "Like".
                    if (crmList.get(getBindingAdapterPosition()).liked.equals("0")) {
                        ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_liked));
                        crmList.get(getBindingAdapterPosition()).liked = "1";
                        tvLike.setText((crmList.get(getBindingAdapterPosition()).likes+1)+((crmList.get(getBindingAdapterPosition()).likes+1 > 1) ? " Likes" : " Like"));

                        crmList.get(getBindingAdapterPosition()).likes = crmList.get(getBindingAdapterPosition()).likes+1;
                    } else {
                        ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_black));
                        crmList.get(getBindingAdapterPosition()).liked = "0";
                        if ((crmList.get(getBindingAdapterPosition()).likes-1)<=0)
                            tvLike.setText("Like");
                        else
                            tvLike.setText((crmList.get(getBindingAdapterPosition()).likes-1)+((crmList.get(getBindingAdapterPosition()).likes-1 > 1) ? " Likes" : " Like"));

                        crmList.get(getBindingAdapterPosition()).likes = crmList.get(getBindingAdapterPosition()).likes-1;

                    }

                    // isLoading lets only one like request per item run at a time; taps during it
                    // still flip the local state and count but send nothing, and the reply then
                    // overwrites liked.
                    if (!crmList.get(getBindingAdapterPosition()).isLoading) {
                        crmList.get(getBindingAdapterPosition()).isLoading = true;

                        // The item itself is captured so the reply updates the right model even if
                        // positions shift meanwhile.
                        final CRMModel item = crmList.get(getBindingAdapterPosition());
                        ((MainCRM) context).sendLike(item, new MainCRM.OnLike() {
                            @Override
                            public void onError(String liked) {
                                // The tapped item takes the server's liked value, even when its
                                // row has scrolled away. The like count is left as the tap set it.
                                item.liked = liked;
                                item.isLoading = false;
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(String liked) {
                                // The server's value replaces the optimistic one, and a full
                                // refresh redraws the heart wherever the item now sits.
                                item.liked = liked;
                                item.isLoading = false;
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }
}
