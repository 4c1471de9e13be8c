/*
 * Binds each User of the shared list to an item_user tile and hands the tapped user to a
 * UserSelectListener. The photo comes from profileImage through the ImageLoader singleton, or from
 * a drawable chosen by sex when StringUtils reports the url empty. The info line is
 * getSexAndAgeText, with the user_busy label added for a busy user.
 */
package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * User tiles: photo, nickname, sex and age, and busy state. A tap passes the user to the listener.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    private final ArrayList<User> users;
    private final UserSelectListener listener;

    public UserAdapter(ArrayList<User> users, UserSelectListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User user = users.get(position);
        // Without a url a drawable is set directly: sex 0 gives user_male and any other value
        // gives user_female. Setting it also replaces any photo left over from a recycled tile.
        if (StringUtils.isEmpty(user.profileImage)) {
            holder.ivPhoto.setImageResource(user.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        } else {
            ImageLoader.getInstance().displayImage(user.profileImage, holder.ivPhoto);
        }
        holder.tvNickname.setText(user.nickname);
        // A non-zero busy appends a space and the user_busy text to the sex-and-age text; busy 0
        // appends nothing.
        holder.tvInfo.setText(user.getSexAndAgeText(holder.itemView.getContext())
                + (user.busy != 0 ? " " + holder.itemView.getContext().getString(R.string.user_busy) : ""));
        // The listener is replaced on every bind, so a recycled tile selects the user it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserSelected(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvNickname, tvInfo;

        ViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.ivUserPhoto);
            tvNickname = view.findViewById(R.id.tvUserNickname);
            tvInfo = view.findViewById(R.id.tvUserInfo);
        }
    }
}
