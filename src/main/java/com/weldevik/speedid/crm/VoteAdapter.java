/*
 * Shows vote options in a RecyclerView list, either as selectable cards or as results with an
 * animated percentage bar. The adapter and its inner ViewHolder share the caller's list and an
 * isVote flag. While isVote is false, tapping a card marks that option as the only selected one
 * and redraws every row. After setVoted(true), taps are ignored and each bind animates its bar up
 * to the option's percentage.
 */
package com.weldevik.speedid.crm;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;

import java.util.List;

public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.ViewHolder> {
    private final List<VoteModel> votes;
    private final Context context;
    /**
     * Switches every row between choice mode (false: taps select, bar and percent hidden) and
     * result mode (true: taps ignored, bar animated, percent shown).
     */
    private boolean isVote = false;

    public VoteAdapter(List<VoteModel> votes, Context context){
        this.votes = votes;
        this.context = context;
    }

    /**
     * Both overloads only set the mode and rebind all rows, which restarts every visible bar
     * animation.
     */
    public void setVoted(boolean b, String voteSelected ) {
        this.isVote = b;

        notifyDataSetChanged();
    }
    public void setVoted(boolean b) {
        this.isVote = b;

        notifyDataSetChanged();
    }

    private void animate() {
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.view_vote_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VoteModel voteModel = votes.get(position);
        holder.tvTitle.setText(voteModel.voteTitle);
        holder.vSelected.setVisibility(View.GONE);
        // votePoint is stored as text, so "42" is shown as "42 %".
        holder.tvPoint.setText(voteModel.votePoint+ " %");

        if (isVote) {
            Log.e("update anim", voteModel.voteId);
            holder.tvPoint.setVisibility(View.VISIBLE);
            // votePoint must be plain integer text or parseInt throws; "42" animates the bar from
            // 0 to 42 over 2000 ms through the ProgressBar's setProgress property.
            int toPoint = Integer.parseInt(voteModel.votePoint);
            ObjectAnimator anim = ObjectAnimator.ofInt(holder.pb, "progress", 0, toPoint);
            anim.setDuration(2000);
            anim.start();

            holder.pb.setVisibility(View.VISIBLE);
        } else {
            holder.pb.setVisibility(View.GONE);
            holder.tvPoint.setVisibility(View.GONE);

        }

        // Both branches set elevation, colour and marker because recycled holders keep the styling
        // of the row they showed last.
        if (voteModel.isSelected) {
            holder.cv.setCardElevation(5);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorPrimaryResto));
            holder.vSelected.setVisibility(View.VISIBLE);
        } else {
            holder.cv.setCardElevation(0);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
            holder.vSelected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return votes.size();
    }

    /**
     * Non-static, so click handlers can read isVote, change the shared votes list and call the
     * adapter's notifyDataSetChanged.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvPoint;
        ProgressBar pb;
        View vSelected;
        CardView cv;

        ViewHolder(View itemView) {
            super(itemView);

            vSelected = itemView.findViewById(R.id.view_selected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isVote) {
                        // NO_POSITION means the holder is not bound to a current adapter row, so
                        // the tap is dropped.
                        int position = getBindingAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Clearing every flag before setting one keeps at most one option
                        // selected.
                        for (int i = 0; i < votes.size(); i++) {
                            votes.get(i).isSelected = false;
                        }

                        votes.get(position).isSelected = true;

                        notifyDataSetChanged();
                    }
                }
            });
            cv = (CardView) itemView.findViewById(R.id.cv);

            pb = (ProgressBar) itemView.findViewById(R.id.progressBar);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvPoint = (TextView) itemView.findViewById(R.id.tv_point);
        }
    }

}
