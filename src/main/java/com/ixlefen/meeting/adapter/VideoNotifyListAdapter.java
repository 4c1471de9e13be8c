/*
 * Binds each VCallItem of the shared list to an item_video_notify row built from its VCall and
 * that call's caller. A single View.OnClickListener is attached to every row root in
 * onCreateViewHolder. It gets only the row view, never the item, so the receiver has to find the
 * item from that view. Rows are inflated with the context given to the constructor rather than the
 * parent's.
 */
package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.model.VCall;
import com.ixlefen.meeting.model.VCallItem;

import java.util.ArrayList;

/**
 * Video-call notification rows: the caller with online/busy state, the time, and the number of
 * calls (unread rows in bold). The click listener is set on each row's root view.
 */
public class VideoNotifyListAdapter extends RecyclerView.Adapter<VideoNotifyListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<VCallItem> items;
    private final View.OnClickListener listener;

    public VideoNotifyListAdapter(Context context, ArrayList<VCallItem> items, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_notify, parent, false);
        // Set once per holder, not per bind, because the listener does not depend on the item.
        view.setOnClickListener(listener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VCallItem item = items.get(position);
        User caller = item.vcall.caller;
        holder.tvNickname.setText(caller.nickname);
        // Bold only for VCallStatus_Unread; NORMAL is set otherwise, so a recycled row does not
        // keep bold from an earlier item.
        holder.tvNickname.setTypeface(null, item.vcall.vcallStatus == VCall.VCallStatus.VCallStatus_Unread ? Typeface.BOLD : Typeface.NORMAL);
        // Offline wins over busy: an offline caller shows vnl_offline even when busy is non-zero.
        holder.tvStatus.setText(!caller.online ? R.string.vnl_offline : caller.busy != 0 ? R.string.user_busy : R.string.vnl_online);
        // A null startedAt clears the time; otherwise it shows as year-month-day and 24-hour time,
        // so a call at 9:05 pm shows 21:05.
        holder.tvTime.setText(item.vcall.startedAt == null ? "" : DateFormat.format("yyyy-MM-dd HH:mm", item.vcall.startedAt));
        // A count of 0 or less leaves the text empty instead of showing "0".
        holder.tvCount.setText(item.count > 0 ? String.valueOf(item.count) : "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNickname, tvStatus, tvTime, tvCount;

        ViewHolder(View view) {
            super(view);
            tvNickname = view.findViewById(R.id.tvVnlNickname);
            tvStatus = view.findViewById(R.id.tvVnlStatus);
            tvTime = view.findViewById(R.id.tvVnlTime);
            tvCount = view.findViewById(R.id.tvVnlCount);
        }
    }
}
