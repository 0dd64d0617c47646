/*
 * Lists price entries by name for a choice, reusing the cities row layout and its name view. Each
 * bind fills the name and attaches a click listener. The listener reports the entry's name and id
 * to the ItemClickListener set through setItemClickListener, which must be set before any row is
 * tapped. Unlike CitiesAdapter, no row is marked as chosen.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.PricesModel;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class PricesAdapter extends RecyclerView.Adapter<PricesAdapter.mViewHolder> {
    private ArrayList<PricesModel> itemData;
    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * Passed to Utils.setAnimation for every row; nothing in this adapter changes it from -1.
     */
    private int lastPosition = -1;

    public PricesAdapter(Context context, ArrayList<PricesModel> itemData) {
        this.context = context;
        this.itemData = itemData;
    }


    @Override
    public int getItemCount() {
        if (itemData != null)
            return itemData.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, final int position) {
        holder.nameText.setText(itemData.get(position).getName());
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and id are read from itemData when the tap happens, using the index the row
                // had when bound.
                itemClickListener.onClick(itemData.get(position).getName(), itemData.get(position).getId());
            }
        });
        Utils.setAnimation(holder.nameText, position, lastPosition, context);

    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout as CitiesAdapter, so the holder reads cities_name_tv.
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

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(String name, int id);
    }
}
