/*
 * Shows a chat conversation in a RecyclerView, placing each message in a sent or received layout
 * by comparing its sender id with the id of the session user read once in the constructor.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the one holder class, which both layouts share through the same view ids,
 * with an image or text and a relative time. The adapter keeps the caller's list by reference, so
 * add and outside changes both act on the same list.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.ChatRoomModel;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.TimeAgo;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.MessageHolder> {

    private Context context;
    private ArrayList<ChatRoomModel> messages;

    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    /**
     * Session user, read once; messages whose sender id equals this user's id are shown as sent.
     */
    private User user;

    public ChatRoomAdapter(Context context, ArrayList<ChatRoomModel> messages) {
        this.context = context;
        this.messages = messages;
        user = Utils.getUserSession(context);
    }

    //update adapter
    public void add(ChatRoomModel model) {
        // Appends at the end and notifies only that slot. With three messages already shown, the
        // new one is at index 3 and notifyItemInserted(3) is called.
        messages.add(model);
        notifyItemInserted(messages.size() - 1);

    }

    @Override
    public int getItemCount() {
        if (messages != null)
            return messages.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ChatRoomModel model = messages.get(position);
        // Any sender id that differs from the session user's id is shown as received.
        if (user.getId() == model.getSenderId()) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }

    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        ChatRoomModel model = messages.get(position);
        // Holders are recycled between text and image messages, so both branches set the
        // visibility of both views; otherwise an old image or text could stay visible.
        if (model.isImage()) {
            holder.messageImage.setVisibility(View.VISIBLE);
            holder.messageBody.setVisibility(View.GONE);
            // For image messages the message text itself is the image location. NO_CACHE makes
            // Picasso skip its memory cache, so the image is loaded again on each bind.
            Picasso.with(context)
                    .load(model.getMessage())
                    .noPlaceholder()
                    .centerCrop()
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.messageImage);

        } else {
            holder.messageImage.setVisibility(View.GONE);
            holder.messageBody.setVisibility(View.VISIBLE);
            holder.messageBody.setText(model.getMessage());

        }

        holder.messageTime.setText(TimeAgo.getTimeAgo(model.getCreatedAt()));
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts must define text_message_body, text_message_time and iv_image, since
        // MessageHolder looks up the same ids in either.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            return new MessageHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_sent_messages, viewGroup, false));
        } else
            return new MessageHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_received_messages, viewGroup, false));
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        TextView messageBody;
        TextView messageTime;
        ImageView messageImage;

        MessageHolder(View view) {
            super(view);
            messageBody = view.findViewById(R.id.text_message_body);
            messageTime = view.findViewById(R.id.text_message_time);
            messageImage = view.findViewById(R.id.iv_image);
        }
    }

}
