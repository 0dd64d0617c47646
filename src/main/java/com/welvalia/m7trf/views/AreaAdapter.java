/*
 * Lists area names, one text row each, and reports the tapped name to the listener set through
 * setClickListener. Rows are inflated and their text view found once in onCreateViewHolder.
 * onBindViewHolder then fills each row, attaches the tap handler and calls Utils.setAnimation.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.AreaModel;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

/**
 * Areas of a city listed by name. The tapped name is reported to ItemClickListener.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.mViewHolder> {
    private ArrayList<AreaModel> itemData;
    private Context context;
    private ItemClickListener clickListener;
    private int lastPosition = -1;

    public AreaAdapter(ArrayList<AreaModel> itemData, Context context) {
        this.itemData = itemData;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (itemData != null)
            return itemData.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, final int position) {
        holder.nameText.setText(itemData.get(position).getName());
        // The tap target is the text view itself; this row has no separate container.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is looked up again at tap time, by the position captured at bind time,
                // so it reads whatever the list then holds at that index. As in the worker list, a
                // listener must already be set.
                clickListener.onClick(itemData.get(position).getName());
            }
        });
        Utils.setAnimation(holder.nameText, position, lastPosition, context);
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the city row layout, as the other name lists do.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cities_item_raw, parent, false);
        return new mViewHolder(view);
    }

    class mViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public mViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.cities_name_tv);
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(String area);
    }
}
