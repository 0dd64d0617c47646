/*
 * Lists orders as cards showing the type as title, the worker's name after a localized prefix, the
 * description, date and time. Deleting goes through a confirm dialog from Utils.customDialogAlert.
 * On confirm it shows an Arabic toast, asks the orders API to delete the order by id, and then
 * removes the row locally through removeItem. Tapping a card opens OrderDetailsDialog with that
 * order's model.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.OrdersModel;
import com.welvalia.m7trf.utils.OrderDetailsDialog;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.mViewHolder> {
    private ArrayList<OrdersModel> itemData;
    private Context context;
    private int lastPosition = -1;

    public OrdersAdapter(Context context, ArrayList<OrdersModel> itemData) {
        this.context = context;
        this.itemData = itemData;
    }

    /**
     * Removes the model and animates the row out, then rebinds the rows from position on so their
     * listeners capture the shifted indexes. For example, deleting index 1 of four orders moves
     * the old index 2 to 1, and the range change rebinds that row so a later tap uses 1.
     */
    void removeItem(int position) {
        itemData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemData.size());
    }


    @Override
    public int getItemCount() {
        if (itemData != null)
            return itemData.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, final int position) {
        holder.title.setText(itemData.get(position).getType());
        // The prefix comes from the worker string resource and is joined to the name by one space.
        holder.workerName.setText(context.getString(R.string.worker) + " " + itemData.get(position).getWorkerName());
        holder.description.setText(itemData.get(position).getDescription());
        holder.date.setText(itemData.get(position).getDate());
        holder.time.setText(itemData.get(position).getTime());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.customDialogAlert(context, R.string.delete_order_message, R.string.yes, R.string.cancel, new Utils.DialogOnclickListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(context, "تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                        // The id is read before removeItem, while itemData.get(position) still
                        // returns this order. Swapping these two lines would send the next order's
                        // id instead.
                        Application.getInstance().getOrdersApi().deleteOrder(itemData.get(position).getId());
                        removeItem(position);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the model at position, read from itemData when the tap happens.
                OrderDetailsDialog.showDetails(context, itemData.get(position));
            }
        });
        // lastPosition stays -1, as nothing in this adapter assigns it.
        Utils.setAnimation(holder.container, position, lastPosition, context);

    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_item_raw, parent, false);
        return new mViewHolder(view);
    }

    class mViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        TextView title;
        TextView workerName;
        TextView description;
        TextView date;
        TextView time;
        Button editButton;
        Button deleteButton;

        public mViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.order_container);
            workerName = itemView.findViewById(R.id.orders_item_worker_name_tv);
            editButton = itemView.findViewById(R.id.orders_item_edit_btn);
            deleteButton = itemView.findViewById(R.id.orders_item_delete_ntm);
            title = itemView.findViewById(R.id.orders_item_title_tv);
            description = itemView.findViewById(R.id.orders_item_description_tv);
            date = itemView.findViewById(R.id.orders_item_date_tv);
            time = itemView.findViewById(R.id.orders_item_time_tv);
        }


    }
}
