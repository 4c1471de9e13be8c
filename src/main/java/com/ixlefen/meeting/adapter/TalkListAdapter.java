/*
 * Binds each MessageItem of the shared list to an item_talk_list row that shows only the nickname
 * of its message's sender. The row and its two buttons each report the bound item to a different
 * TalkActionListener method. The listeners are set on every bind, so a recycled row reports the
 * item it now shows.
 */
package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.meeting.model.MessageItem;

import java.util.ArrayList;

/**
 * Friend rows from the local store, each with a note button and a profile button.
 */
public class TalkListAdapter extends RecyclerView.Adapter<TalkListAdapter.ViewHolder> {

    /**
     * One callback per tap target of a row; each gets the whole MessageItem, so the receiver reads
     * the sender from item.message.
     */
    public interface TalkActionListener {
        void onTalkClick(MessageItem talk);

        void onNoteClick(MessageItem talk);

        void onProfileClick(MessageItem talk);
    }

    private final ArrayList<MessageItem> items;
    private final TalkActionListener listener;

    public TalkListAdapter(ArrayList<MessageItem> items, TalkActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MessageItem item = items.get(position);
        // item.message and its sender must be non-null; the nickname is the only data the row
        // shows.
        holder.tvNickname.setText(item.message.sender.nickname);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTalkClick(item);
            }
        });
        holder.btNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoteClick(item);
            }
        });
        holder.btProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once at creation, so binding only sets text and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNickname;
        View btNote, btProfile;

        ViewHolder(View view) {
            super(view);
            tvNickname = view.findViewById(R.id.tvNickname);
            btNote = view.findViewById(R.id.btNote);
            btProfile = view.findViewById(R.id.btProfile);
        }
    }
}
