/*
 * Shows offer photos in a RecyclerView, one image per OffersModel, loaded with Utils.loadImage.
 * Tapping an image opens ImageViewActivity with the photo's location as the "path" extra.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.ImageViewActivity;
import com.welvalia.m7trf.models.OffersModel;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.mViewHolder> {
    private ArrayList<OffersModel> itemData;
    private Context context;

    public OffersAdapter(Context context, ArrayList<OffersModel> itemData) {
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
        // Each bind also sets a new click listener, so a recycled row gets this offer's target in
        // place of the old one.
        Utils.loadImage(context, itemData.get(position).getPhoto(), holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index at bind time; the photo is read again from itemData when
                // the tap happens.
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("path", itemData.get(position).getPhoto());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_item_raw, parent, false);
        return new mViewHolder(view);
    }

    class mViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public mViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.offers_img);
        }


    }
}
