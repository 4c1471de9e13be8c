/*
 * Binds each MessageItem of the shared list to a conversation row. The sender of the item's
 * ChatMessage gives the nickname and status, the message gives the preview and time, and the
 * item's count gives the badge. onCreateViewHolder inflates item_message_list and ViewHolder
 * caches its five TextViews. onBindViewHolder fills them and sets a fresh click listener that
 * hands the bound item to OnItemClickListener. The list is kept by reference, so its owner changes
 * it and notifies the adapter.
 */
package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.model.MessageItem;
import com.ixlefen.meeting.model.User;

import java.util.ArrayList;

/**
 * Conversation rows: the peer with their online/busy state, the last message, its time and the
 * number of unread messages.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

    /**
     * Receives the whole MessageItem of the tapped row, so the receiver reads the message and
     * sender from it.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageItem item);
    }

    private final ArrayList<MessageItem> items;
    private final OnItemClickListener listener;

    public MessageListAdapter(ArrayList<MessageItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // item is final so the anonymous listener below can capture it; the listener is replaced
        // on every bind, so a recycled row always reports the item it now shows.
        final MessageItem item = items.get(position);
        ChatMessage message = item.message;
        User user = message.sender;
        holder.tvNickname.setText(user.nickname);
        // Types 1 and 2 show the chat_photo and chat_emoticon labels instead of the body; every
        // other type shows the raw body text.
        holder.tvMsg.setText(message.messageType == 1 ? holder.itemView.getContext().getString(R.string.chat_photo)
                : message.messageType == 2 ? holder.itemView.getContext().getString(R.string.chat_emoticon) : message.body);
        holder.tvTime.setText(message.sentTime);
        // A count of 0 or less clears the badge text instead of showing "0"; a count of 3 shows
        // "3".
        holder.tvCount.setText(item.count > 0 ? String.valueOf(item.count) : "");
        // Offline wins over busy: a user whose online is false shows chat_offline whatever busy
        // holds, and an online user with any non-zero busy shows chat_busy.
        int status = !user.online ? R.string.chat_offline : user.busy != 0 ? R.string.chat_busy : R.string.chat_online;
        holder.tvStatus.setText(status);
        // The color is chosen from the same string id as the text, so label and color always
        // agree.
        holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                status == R.string.chat_offline ? R.color.chat_offline : status == R.string.chat_busy ? R.color.chat_busy : R.color.chat_online));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNickname, tvMsg, tvTime, tvCount, tvStatus;

        ViewHolder(View view) {
            super(view);
            tvNickname = view.findViewById(R.id.tvNickname);
            tvMsg = view.findViewById(R.id.tvMsg);
            tvTime = view.findViewById(R.id.tvTime);
            tvCount = view.findViewById(R.id.tvCount);
            tvStatus = view.findViewById(R.id.tvStatus);
        }
    }
}
