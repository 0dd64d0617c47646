/*
 * Lists city names for a single choice, marking the chosen row with a grey check drawable to the
 * left of its name. lastCheckedPosition holds the chosen index. A tap stores the index, rebinds
 * every row so only that row keeps the check, and passes the city's name and id to the listener
 * set through setClickListener, which must be set before any tap.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.CitiesModel;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.mViewHolder> {
    private ArrayList<CitiesModel> itemData;
    private ItemClickListener clickListener;
    private Context context;
    /**
     * Index of the checked row; -1 means no row is checked, so no row matches it on first bind.
     */
    private int lastCheckedPosition = -1;



    public CitiesAdapter(Context context, ArrayList<CitiesModel> itemData) {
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
    public void onBindViewHolder(final mViewHolder holder, final int position) {
        holder.nameText.setText(itemData.get(position).getName());
        // Both branches set the drawable because a recycled row may still show an earlier check.
        if (position == lastCheckedPosition)
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_grey, 0, 0, 0);
        else
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the check at once; notifyDataSetChanged then rebinds all rows, which
                // clears the check from the previously chosen row.
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_grey, 0, 0, 0);
                // position is captured at bind time, so it is the index this row had when last
                // bound.
                lastCheckedPosition = position;
                notifyDataSetChanged();
                clickListener.onClick(itemData.get(position).getName(), itemData.get(position).getId());
            }
        });
        Utils.setAnimation(holder.nameText, position, lastCheckedPosition, context);

    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        void onClick(String cityName,int cityId);
    }
}
