/*
 * Lists the user's conversations and opens a chat room when one is tapped. For each row,
 * onBindViewHolder loads the other person's photo and shows their name, a plain-text preview of
 * the last message and the time text from TimeAgo. It also sets a tap handler that starts
 * ChatRoomActivity through the adapter's context. Unlike the worker and area lists, this adapter
 * has no listener: the screen to open is chosen here.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.ChatRoomActivity;
import com.welvalia.m7trf.models.ChatConversationListModel;
import com.welvalia.m7trf.utils.TimeAgo;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The user's conversations: the other person, the last message and when it was sent. Tapping a row
 * opens the chat room with that person.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.mViewHolder> {
    private ArrayList<ChatConversationListModel> itemData;
    private Context context;
    private int lastPosition = -1;

    public ChatAdapter(Context context, ArrayList<ChatConversationListModel> itemData) {
        this.context = context;
        this.itemData = itemData;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (itemData != null)
            return itemData.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, int position) {
        final ChatConversationListModel conversation = itemData.get(position);
        Utils.loadImage(context, conversation.getPhoto(), holder.image);
        holder.name.setText(conversation.getName());
        // Messages may carry HTML, as in the notifications, so the preview is plain text.
        holder.lastMessage.setText(Html.fromHtml(conversation.getLastMessage()).toString().trim());
        // The conversation's created-at value is turned into the displayed time text by TimeAgo.
        holder.time.setText(TimeAgo.getTimeAgo(conversation.getCreatedAt()));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be able to start an activity; ChatTest taps a row inside
                // HomeActivity and follows this intent into the room.
                Intent intent = new Intent(context, ChatRoomActivity.class);
                // The other person's user id goes under the key workerId and their name under
                // title; ChatTest checks that the room's toolbar shows that name.
                intent.putExtra("workerId", conversation.getUserId());
                intent.putExtra("title", conversation.getName());
                context.startActivity(intent);
            }
        });
        // lastPosition is never changed here, so setAnimation always receives -1 with the row's
        // position.
        Utils.setAnimation(holder.container, position, lastPosition, context);
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_conversation_item_raw, parent, false);
        return new mViewHolder(view);
    }

    class mViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        CircleImageView image;
        TextView name;
        TextView lastMessage;
        TextView time;

        public mViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.chat_item_container);
            image = itemView.findViewById(R.id.chat_item_img);
            name = itemView.findViewById(R.id.chat_item_name_tv);
            lastMessage = itemView.findViewById(R.id.chat_item_message_tv);
            time = itemView.findViewById(R.id.chat_item_time_tv);
        }
    }
}
