/*
 * Shows a list of service quality names as a single-choice list in a RecyclerView and reports the
 * chosen one to a listener. Each row is a reused text view whose left check icon appears only on
 * the row at lastCheckedPosition. Tapping a row stores its position, rebinds every row so only one
 * check shows, and passes the name with a fixed score taken from the row's position. The listener
 * must be set through setClickListener before any row is tapped, since the click handler calls it
 * without a null check.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.ServiceQualityModel;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class ServiceQualityAdapter extends RecyclerView.Adapter<ServiceQualityAdapter.mViewHolder> {

    private Context context;
    private ArrayList<ServiceQualityModel> itemData;
    private ItemClickListener clickListener;
    /**
     * Position of the one checked row, or -1 while nothing has been picked; it is read on each
     * bind to decide which row shows the check icon.
     */
    private int lastCheckedPosition = -1;


    public ServiceQualityAdapter(Context context, ArrayList<ServiceQualityModel> itemData) {
        this.context = context;
        this.itemData = itemData;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        if (itemData != null)
            return itemData.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(final mViewHolder holder, final int position) {
        holder.nameText.setText(itemData.get(position).getName());

        // Both branches are needed because views are recycled: a row that last showed the check
        // must have it cleared when bound to another position.
        if (position == lastCheckedPosition)
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_grey, 0, 0, 0);
        else
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the check at once; the full rebind below then clears it from the
                // previously checked row, which no longer matches lastCheckedPosition.
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_grey, 0, 0, 0);
                lastCheckedPosition = position;
                notifyDataSetChanged();

                // The score comes from the row position, not from the model: positions 0, 1, 2 and
                // 3 give 5, 4, 3 and 1, so the fourth row skips 2. Rows at position 4 or later
                // move the check but send no callback.
                if (position == 0) {
                    clickListener.onClick(itemData.get(position).getName(), 5);
                } else if (position == 1) {
                    clickListener.onClick(itemData.get(position).getName(), 4);
                } else if (position == 2) {
                    clickListener.onClick(itemData.get(position).getName(), 3);
                } else if (position == 3) {
                    clickListener.onClick(itemData.get(position).getName(), 1);
                }
            }
        });

        Utils.setAnimation(holder.nameText, position, lastCheckedPosition, context);
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the cities_item_raw layout; attachToRoot is false so the RecyclerView adds
        // the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cities_item_raw, parent, false);
        return new mViewHolder(v);
    }

    public interface ItemClickListener {
        public void onClick(String serviceQualityName, int qualityLevel);
    }

    public void setClickListener(ItemClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    class mViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public mViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.cities_name_tv);
        }
    }


}
