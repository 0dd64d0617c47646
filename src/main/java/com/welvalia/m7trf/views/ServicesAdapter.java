/*
 * Shows services as image-and-title rows in a RecyclerView, striping alternate rows, and opens
 * InternalReservationActivity for the tapped service. The user session is read once in the
 * constructor. A tap then either starts the reservation screen with the service's name and id as
 * extras or, when that session is null, calls Utils.toaster instead. No listener is involved: the
 * adapter starts the activity itself through the context it was given.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.InternalReservationActivity;
import com.welvalia.m7trf.models.ServicesModel;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.mViewHolder> {

    private Context context;
    private ArrayList<ServicesModel> itemData;
    private int lastPosition = -1;
    /**
     * Set only in the constructor, so a login or logout after the adapter is built is not seen
     * until a new adapter is made.
     */
    private User user;


    public ServicesAdapter(Context context, ArrayList<ServicesModel> itemData) {
        this.context = context;
        this.itemData = itemData;

        user = Utils.getUserSession(context);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (itemData != null)
            return itemData.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(final mViewHolder holder, final int position) {
        // Image and title are set on every bind, since a recycled row still holds the previous
        // service's values.
        Utils.loadImage(context, itemData.get(position).getImage(), holder.image);
        holder.title.setText(itemData.get(position).getName());

        // Odd positions (1, 3, 5, ...) get a light grey background to stripe the list; even ones
        // are set back to none, since a reused row may have shown an odd one.
        if (position % 2 != 0)
            holder.background.setBackgroundColor(Color.parseColor("#F5F5F5"));
        else
            holder.background.setBackgroundColor(Color.TRANSPARENT);

        // Set on the whole row container, so a tap anywhere in the row acts on it; the position
        // captured at this bind is the one read when the tap comes.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no session the reservation screen is not opened at all.
                if (user != null) {
                    Intent intent = new Intent(context, InternalReservationActivity.class);
                    // The extras are keyed serviceTitle and serviceId; the receiving activity must
                    // read the same keys.
                    intent.putExtra("serviceTitle", itemData.get(position).getName());
                    intent.putExtra("serviceId", itemData.get(position).getId());
                    context.startActivity(intent);

                } else {
                    Utils.toaster(context);
                }
            }
        });

        Utils.setAnimation(holder.container, position, lastPosition, context);
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_item_raw, parent, false);
        return new mViewHolder(v);
    }

    class mViewHolder extends RecyclerView.ViewHolder {

        /**
         * background serves only as a colour layer for the row stripe; image shows the service
         * picture.
         */
        ImageView image, background;
        TextView title;
        ConstraintLayout container;

        public mViewHolder(View itemView) {
            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(R.id.service_container);
            image = (ImageView) itemView.findViewById(R.id.service_img);
            title = (TextView) itemView.findViewById(R.id.service_title_tv);
            background = (ImageView) itemView.findViewById(R.id.service_background_img);
        }
    }
}
