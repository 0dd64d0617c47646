/*
 * Builds the notification list. Each row shows the notifier's photo or a placeholder, the
 * notifier's name, a relative time, a description chosen by notification type, and a background
 * chosen by the seen flag. onBindViewHolder fills the row and then calls setupClickListener, which
 * captures the row's position, id and message and attaches the tap behaviour. Taps on the
 * acepet_service, reject_service, ask_service and request_receipt types first call markSeen, which
 * reports the id to the application's notifications API. Neither markSeen nor the tap changes the
 * local seen flag, so the background changes only when the row is bound again with new data.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.ChatRoomActivity;
import com.welvalia.m7trf.controllers.activities.RateActivity;
import com.welvalia.m7trf.controllers.activities.ImageViewActivity;
import com.welvalia.m7trf.models.NotificationModel;
import com.welvalia.m7trf.utils.TimeAgo;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.mViewHolder> {
    private ArrayList<NotificationModel> itemData;
    private Context context;
    /**
     * Passed to Utils.setAnimation with each row's position; nothing in this adapter changes it
     * from -1.
     */
    private int lastPosition = -1;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> itemData) {
        this.context = context;
        this.itemData = itemData;
    }

    /**
     * Only reports the id to the API; the matching NotificationModel in itemData is left as it is.
     */
    void markSeen(int id) {
        Application.getInstance().getNotificationsAPI().setNotificationSeen(id);
    }

    /**
     * Tap behaviour by type. "acepet_service" opens the chat with the notifier. "reject_service"
     * and "ask_service" only mark the notification seen. "request_receipt" opens RateActivity
     * unless the request is completed. "message" containing an image opens the image viewer. Any
     * other type does nothing on tap.
     */
    void setupClickListener(final mViewHolder holder, final String type, final int position, final String message) {
        // The id is read at bind time, so the listener marks the notification that was at this
        // position when the row was bound.
        final int id = itemData.get(position).getId();
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (type.equals("acepet_service")) {
                    markSeen(id);
                    intent = new Intent(context, ChatRoomActivity.class);
                    intent.putExtra("workerId", itemData.get(position).getNotifierData().getId());
                    intent.putExtra("title", itemData.get(position).getNotifierData().getName());
                    context.startActivity(intent);
                } else if (type.equals("reject_service") || type.equals("ask_service")) {
                    markSeen(id);
                } else if (type.equals("request_receipt")) {
                    markSeen(id);
                    // getRequest() must be non-null for request_receipt notifications. The else-if
                    // tests the exact opposite, so one of the two branches always runs: a request
                    // not yet "completed" opens rating with its id, and a completed one only shows
                    // an Arabic toast.
                    if (!itemData.get(position).getRequest().getStatus().equals("completed")) {
                        intent = new Intent(context, RateActivity.class);
                        intent.putExtra("requestId", itemData.get(position).getRequest().getId());
                        context.startActivity(intent);
                    } else if (itemData.get(position).getRequest().getStatus().equals("completed")) {
                        Toast.makeText(context, "لقد تم الانتهاء والتقييم لهذة الخدمة", Toast.LENGTH_SHORT).show();
                    }


                } else if (type.equals("message") && message.contains("<img")) {
                    String finalPath;
                    int startIndex = message.indexOf("http");
                    int endIndex = message.lastIndexOf("\"");
                    finalPath = message.substring(startIndex, endIndex);
                    System.out.println(finalPath);
                    intent = new Intent(context, ImageViewActivity.class);
                    // Uses the same "path" extra key that OffersAdapter uses to open
                    // ImageViewActivity.
                    intent.putExtra("path", finalPath);
                    context.startActivity(intent);
                }
            }
        });

        Utils.setAnimation(holder.container, position, lastPosition, context);
    }

    @Override
    public int getItemCount() {
        if (itemData != null)
            return itemData.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, int position) {
        String type = itemData.get(position).getType();
        String message = itemData.get(position).getMessage();
        RequestCreator requestCreator;
        // getPhoto() must not return null, since isEmpty is called on it. An empty string falls
        // back to the bundled male placeholder.
        if (!itemData.get(position).getNotifierData().getPhoto().isEmpty()) {
            requestCreator = Picasso.with(context).load(itemData.get(position).getNotifierData().getPhoto());
        } else {
            requestCreator = Picasso.with(context).load(R.drawable.placeholder_male1);
        }
        // NO_CACHE makes Picasso skip its memory cache for the avatar, so it is loaded again on
        // each bind.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.image);
        holder.username.setText(itemData.get(position).getNotifierData().getName());
        String time = TimeAgo.getTimeAgo(itemData.get(position).getCreated_at());
        holder.time.setText(time);

        // A reused row may still be bold from an image message, so every row starts normal.
        holder.description.setTypeface(null, Typeface.NORMAL);
        // These five types show the message exactly as received.
        if (type.equals("acepet_service") || type.equals("reject_service") || type.equals("ask_service") || type.equals("receipt") || type.equals("request_receipt")) {
            holder.description.setText(message);

        } else if (type.equals("message")) {
            // fromHtml turns the HTML into styled text. toString drops the styling and trim
            // removes leading and trailing whitespace, so only plain text is shown.
            holder.description.setText(Html.fromHtml(message).toString().trim());
            // An image message replaces that text with an Arabic prompt in bold. Tapping the row
            // then opens the image through the listener set below.
            if (message.contains("<img")) {
                holder.description.setText("اضغط لعرض الصورة");
                holder.description.setTypeface(holder.description.getTypeface(), Typeface.BOLD);
            }

        }
        // Seen notifications get a white background. Unseen rows are set back to the layout's own
        // (transparent) background, since a reused row may have shown a seen one.
        if (itemData.get(position).getIs_seen() == 1) {
            holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }
        // Called on every bind, so a recycled row's listener is replaced with one for its new
        // position and type.
        setupClickListener(holder, itemData.get(position).getType(), position, message);
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_raw, parent, false);
        return new mViewHolder(view);
    }

    class mViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView image;
        TextView username;
        TextView description;
        TextView time;

        public mViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.notification_container);
            image = itemView.findViewById(R.id.notification_img);
            username = itemView.findViewById(R.id.notification_username_tv);
            description = itemView.findViewById(R.id.notification_description_tv);
            time = itemView.findViewById(R.id.notification_time_tv);
        }


    }
}
