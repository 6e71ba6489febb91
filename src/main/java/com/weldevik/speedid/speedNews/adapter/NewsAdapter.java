/*
 * Feeds a RecyclerView with news rows and, while loading is allowed, one extra spinner row at the
 * end. View type 1 is a news row and type 0 is that trailing loader. Each news row shows its
 * title, description, vote badge, like and read counts, and an image fetched by Glide. Tapping a
 * row calls MainNews.openDetail. Tapping the like area toggles the like locally, then asks
 * MainNews.like to send it and takes the final like state from its callback. The context must
 * therefore be a MainNews. The list is shared with the caller and is changed in place by the like
 * handler.
 */
package com.weldevik.speedid.speedNews.adapter;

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
import com.weldevik.speedid.speedNews.model.NewsModel;
import com.weldevik.speedid.speedNews.ui.MainNews;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<NewsModel> newsList;
    private final Context context;
    /**
     * True at first, so a loader row is appended until loading is switched off.
     */
    private boolean allowLoading = true;

    public NewsAdapter(List<NewsModel> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    /**
     * Loading can only be switched from true to false. Once it is false, passing true again does
     * nothing, but the list is still refreshed.
     */
    public void setAllowLoading(boolean allowLoading) {
        if (this.allowLoading) {
            this.allowLoading = allowLoading;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items and loading allowed, position 10 is the loader (type 0) and positions 0 to
        // 9 are news rows (type 1).
        if (allowLoading && (position == newsList.size()))
            return 0;
        else
            return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speednews_news_adapter, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter, parent, false);
            return new ViewLoading(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // The loader only ever sits at position newsList.size(), so any ViewHolder position
            // here is a valid list index.
            NewsModel newsModel = newsList.get(position);
            viewHolder.tvTitle.setText(newsModel.newsTitle);
            viewHolder.tvDes.setText(newsModel.newsDes);

            // Holders are recycled, so the spinner and the missing-image label are reset before
            // each new image load.
            viewHolder.pb.setVisibility(View.VISIBLE);
            viewHolder.emptyImgInfo.setVisibility(View.GONE);

            // The "Vote" text is set only for items with isRespond above 0. The visibility check
            // below hides the label for all other items.
            if (newsModel.isRespond > 0)
                viewHolder.tvType.setText("Vote");

            if (newsModel.isRespond > 0)
                viewHolder.tvType.setVisibility(View.VISIBLE);
            else
                viewHolder.tvType.setVisibility(View.GONE);


            // Only the string "1" counts as liked; any other value shows the empty heart. isLike
            // must be non-null.
            if (newsModel.isLike.equals("1"))
                viewHolder.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_liked));
            else
                viewHolder.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_black));

            // For example, like = 0 shows "Like", 1 shows "1 Like", and 5 shows "5 Likes".
            if (newsModel.like == 0)
                viewHolder.tvLike.setText("Like");
            else if (newsModel.like == 1)
                viewHolder.tvLike.setText(newsModel.like+" Like");
            else
                viewHolder.tvLike.setText(newsModel.like+" Likes");

            // For example, read = 0 shows "0 Read", 1 shows "1 Read", and 2 shows "2 Reads".
            if (newsModel.read <= 1)
                viewHolder.tvSeen.setText(newsModel.read + " Read");
            else
                viewHolder.tvSeen.setText(newsModel.read + " Reads");

            viewHolder.tvFrom.setText(newsModel.newsTag);

            String uri = newsModel.newsImg;
            // Both listener callbacks hide the spinner and return false, so Glide still does its
            // own handling and puts the image into the view. On failure the missing-image label is
            // also shown.
            Glide.with(context)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            viewHolder.emptyImgInfo.setVisibility(View.VISIBLE);
                            viewHolder.pb.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            viewHolder.emptyImgInfo.setVisibility(View.GONE);
                            viewHolder.pb.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into((viewHolder.ivLogo));

            viewHolder.layNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast throws if the adapter was created with any context other than
                    // MainNews. The position passed on is the one captured when the row was bound.
                    MainNews mainNews = (MainNews) context;
                    mainNews.openDetail(newsList.get(position), position);
                }
            });
        } else {
            ((ViewLoading) holder).pb.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // With 10 items, 11 rows are reported while loading is allowed and 10 once it is off.
        if (allowLoading)
            return newsList.size() + 1;
        else
            return newsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLike, ivLogo;
        ProgressBar pb;
        TextView tvTitle, tvDes, tvLike, tvSeen, tvType, tvFrom, emptyImgInfo;
        LinearLayout llLike, llVote, layNews;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLike = itemView.findViewById(R.id.iv_like);
            pb = itemView.findViewById(R.id.loader);
            ivLogo = itemView.findViewById(R.id.iv);
            llVote = itemView.findViewById(R.id.llVote);
            llLike = itemView.findViewById(R.id.llLike);
            layNews = itemView.findViewById(R.id.lay_news);
            emptyImgInfo = itemView.findViewById(R.id.empty_img);
            tvLike = itemView.findViewById(R.id.tv_like);
            tvSeen = itemView.findViewById(R.id.tv_seen);
            // The listener is attached once per holder. It reads the current binding position on
            // each click, so it stays correct after the holder is recycled or the list shifts.
            llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or relaid out, so the click is
                    // ignored.
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // Liking raises the count by one: with like = 4, the row shows "5 Like" and 5
                    // is stored. Unliking lowers it by one: with like = 1, the row shows "Like"
                    // and 0 is stored.
                    if (newsList.get(getBindingAdapterPosition()).isLike.equals("0")) {
                        ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_liked));
                        newsList.get(getBindingAdapterPosition()).isLike = "1";
                        tvLike.setText((newsList.get(getBindingAdapterPosition()).like + 1) + " Like");
                        newsList.get(getBindingAdapterPosition()).like = newsList.get(getBindingAdapterPosition()).like + 1;
                    } else {
                        ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_black));
                        newsList.get(getBindingAdapterPosition()).isLike = "0";

                        if ((newsList.get(getBindingAdapterPosition()).like - 1) <= 0) {
                            tvLike.setText("Like");
                        } else
                            tvLike.setText((newsList.get(getBindingAdapterPosition()).like - 1) + " Like");

                        newsList.get(getBindingAdapterPosition()).like = newsList.get(getBindingAdapterPosition()).like - 1;
                    }

                    // isLoading keeps a second request for the same item from starting while one
                    // is still pending. The local toggle above still happens on every tap. Both
                    // callbacks set only isLike from the result, clear the flag and rebind every
                    // row; the count keeps its local change.
                    if(!newsList.get(getBindingAdapterPosition()).isLoading) {
                        newsList.get(getBindingAdapterPosition()).isLoading = true;
                        final MainNews mainNews = (MainNews) context;
                        final NewsModel item = newsList.get(getBindingAdapterPosition());
                        mainNews.like(item, new MainNews.OnLike() {
                            @Override
                            public void onError(String isLike) {
                                item.isLike = isLike;
                                item.isLoading = false;
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(String isLike) {
                                item.isLike = isLike;
                                item.isLoading = false;
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDes = itemView.findViewById(R.id.tv_des);
            tvType = itemView.findViewById(R.id.tv_type);
            tvFrom = itemView.findViewById(R.id.tv_from);
        }
    }

    /**
     * Holder for the trailing loader row, which shows only a spinner and needs no adapter state.
     */
    static class ViewLoading extends RecyclerView.ViewHolder {
        ProgressBar pb;

        ViewLoading(@NonNull View itemView) {
            super(itemView);
            pb = itemView.findViewById(R.id.loader);
        }
    }
}
