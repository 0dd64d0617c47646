/*
 * Shows a list of workers, each row with a round photo loaded through Utils.loadImage, a name and
 * a rating bar. RecyclerView calls onCreateViewHolder to inflate a row and find its four views
 * once, then onBindViewHolder to fill that row for a position. The bind also sets a tap handler,
 * which hands the worker's id and name to the listener given through setClickListener. The adapter
 * keeps the caller's list itself and reads it on every bind.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.AllWorkersModel;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Workers with photo, name and rating. The tapped worker's id and name are reported to
 * ItemClickListener.
 */
public class AllWorkersAdapter extends RecyclerView.Adapter<AllWorkersAdapter.mViewHolder> {
    private ArrayList<AllWorkersModel> itemData;
    private Context context;
    private ItemClickListener clickListener;
    /**
     * Passed to Utils.setAnimation on each bind; nothing in this class changes it, so it stays -1.
     */
    private int lastPosition = -1;

    public AllWorkersAdapter(Context context, ArrayList<AllWorkersModel> itemData) {
        this.context = context;
        this.itemData = itemData;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        if (itemData != null)
            return itemData.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, final int position) {
        final AllWorkersModel worker = itemData.get(position);
        Utils.loadImage(context, worker.getPhoto(), holder.image);
        holder.name.setText(worker.getName());
        holder.rating.setRating(worker.getRate());
        // A new handler is set on each bind and replaces the one a recycled row had, so a tap
        // always reports the worker now bound to that row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickListener is read at tap time, so setClickListener must have been called
                // before any row can be tapped; it may be called after the adapter is attached.
                clickListener.onClick(worker.getId(), worker.getName());
            }
        });
        Utils.setAnimation(holder.container, position, lastPosition, context);
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_workers_item_raw, parent, false);
        return new mViewHolder(view);
    }

    class mViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        CircleImageView image;
        TextView name;
        RatingBar rating;

        public mViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.worker_container);
            image = itemView.findViewById(R.id.worker_img);
            name = itemView.findViewById(R.id.worker_name_tv);
            rating = itemView.findViewById(R.id.worker_rating);
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(int id, String name);
    }
}
