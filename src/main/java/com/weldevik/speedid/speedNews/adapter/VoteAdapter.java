/*
 * Shows poll options as cards that allow a single selection. Tapping a card clears isSelected on
 * every option, marks the tapped one, and rebinds all rows. The selected card is raised, drawn in
 * the primary colour and shows its marker view. After setVoted(true), every card also shows its
 * percentage text and a progress bar animated from 0 to the rounded percentage over two seconds;
 * before that, both are hidden.
 */
package com.weldevik.speedid.speedNews.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedNews.model.VoteModel;

import java.util.List;

public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.ViewHolder> {
    private final List<VoteModel> votes;
    private final Context context;
    /**
     * False until setVoted(true) is called. Decides whether results are shown on every row.
     */
    private boolean isVote = false;

    public VoteAdapter(List<VoteModel> votes, Context context) {
        this.votes = votes;
        this.context = context;
    }

    /**
     * Rebinds every row so that results appear or disappear at once.
     */
    public void setVoted(boolean isVote){
        this.isVote = isVote;

        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public VoteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_vote_item, parent, false);
        return new VoteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VoteModel voteModel = votes.get(position);
        holder.tvTitle.setText(voteModel.voteTitle);
        holder.vSelected.setVisibility(View.GONE);

        // votePoint is a string, so "42.6" is shown as "42.6 %".
        String s = voteModel.votePoint + " %";

        holder.tvPoint.setText(s);

        if(isVote) {
            holder.tvPoint.setVisibility(View.VISIBLE);
            // votePoint must parse as a number, or parseDouble throws a NumberFormatException. For
            // example, "42.6" rounds to a progress of 43. The animator then starts again from 0
            // and climbs to that value.
            holder.pb.setProgress((int) Math.round(Double.parseDouble(voteModel.votePoint)));
            ObjectAnimator.ofInt(holder.pb, "progress", 0, (int) Math.round(Double.parseDouble(voteModel.votePoint))) // animate from 0 up to the vote percentage
                    .setDuration(2000)
                    .start();
            holder.pb.setVisibility(View.VISIBLE);
        }
        else{
            holder.pb.setVisibility(View.GONE);
            holder.tvPoint.setVisibility(View.GONE);
        }

        // The elevation, title colour and marker are set in both branches, so recycled cards never
        // keep a previous selection's look.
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

    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ProgressBar pb;
        TextView tvTitle;
        TextView tvPoint;
        View vSelected;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            vSelected = itemView.findViewById(R.id.view_selected);
            // Clearing every option before marking the tapped one keeps at most one option
            // selected. The click works whether or not results are shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getBindingAdapterPosition();
                    // A row without a binding position is ignored, so no stale index reaches the
                    // list.
                    if (position == RecyclerView.NO_POSITION) return;
                    for(int i = 0; i < votes.size(); i++){
                        votes.get(i).isSelected=false;
                    }

                    votes.get(position).isSelected = true;
                    notifyDataSetChanged();
                }
            });
            cv = itemView.findViewById(R.id.cv);
            pb = itemView.findViewById(R.id.progressBar);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPoint = itemView.findViewById(R.id.tv_point);
        }
    }

}
