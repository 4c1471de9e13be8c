package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.meeting.model.ChatMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Chat bubbles of one conversation. messageType 0 is text, 1 an image URL, 2 an emoticon URL and
 * 11 a date line; isSent marks a message this user sent (shown on the right).
 */
public class MessageAdapter extends BaseAdapter {

    public interface MessageAdapterListener {
        void onMessageClick(ChatMessage message);

        void onImageClicked(String url);
    }

    private final Context context;
    private final ArrayList<ChatMessage> items;
    private final MessageAdapterListener listener;

    public MessageAdapter(Context context, ArrayList<ChatMessage> items, MessageAdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        final ChatMessage message = items.get(position);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvMsg = view.findViewById(R.id.tvMsg);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        TextView tvTime = view.findViewById(R.id.tvTime);
        String time = message.sentTime == null ? "" : message.sentTime;
        boolean isDate = message.messageType == 11;

        ((LinearLayout) view).setGravity(message.isSent ? Gravity.RIGHT : Gravity.LEFT);
        tvDate.setVisibility(isDate ? View.VISIBLE : View.GONE);
        tvDate.setText(time.length() >= 10 ? time.substring(0, 10) : time);
        tvTime.setVisibility(isDate ? View.GONE : View.VISIBLE);
        tvTime.setText(time.length() >= 16 ? time.substring(11, 16) : time);
        tvMsg.setVisibility(message.messageType == 0 ? View.VISIBLE : View.GONE);
        tvMsg.setText(message.body);
        tvMsg.setBackgroundResource(message.isSent ? R.color.chat_bubble_sent : R.color.chat_bubble_received);
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageClick(message);
            }
        });
        boolean isImage = message.messageType == 1 || message.messageType == 2;
        ivImage.setVisibility(isImage ? View.VISIBLE : View.GONE);
        if (isImage) {
            ImageLoader.getInstance().displayImage(message.body, ivImage);
        }
        ivImage.setOnClickListener(message.messageType != 1 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClicked(message.body);
            }
        });
        return view;
    }
}
