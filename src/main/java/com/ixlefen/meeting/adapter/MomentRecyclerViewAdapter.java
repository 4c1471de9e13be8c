/*
 * Binds each Moment of the shared list to an item_moment card and routes its taps to an
 * ActionCallback. onBindViewHolder fills the text fields and loads the avatar and at most the
 * first image through the ImageLoader singleton. Edit and delete show only when the moment's user
 * uid equals that of MyApplication.currentUser. Listeners are set again on every bind, so a
 * recycled card acts on the moment it now shows. The avatar, nickname and note button pass the
 * user, while edit, delete and the card pass the moment.
 */
package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.listener.ActionCallback;
import com.ixlefen.meeting.model.Moment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Moment feed cards. The avatar shows the profile image, the nickname the user's actions and the
 * note button the user's info; a tap on the card opens the moment, or tells that a moment hidden
 * by reports can't be opened. The author also gets edit and delete.
 */
public class MomentRecyclerViewAdapter extends RecyclerView.Adapter<MomentRecyclerViewAdapter.Holder> {
    private final ArrayList<Moment> moments;
    private final ActionCallback listener;

    public MomentRecyclerViewAdapter(ArrayList<Moment> moments, ActionCallback listener) {
        this.moments = moments;
        this.listener = listener;
    }

    /**
     * The field initialisers run after super(view) has set itemView, so these lookups search the
     * inflated card.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView ivProfile = itemView.findViewById(R.id.ivProfile), ivImage = itemView.findViewById(R.id.ivImage);
        TextView tvNickname = itemView.findViewById(R.id.tvNickname), tvDate = itemView.findViewById(R.id.tvDate),
                tvTitle = itemView.findViewById(R.id.tvTitle), tvDesc = itemView.findViewById(R.id.tvDesc),
                tvCounts = itemView.findViewById(R.id.tvCounts);
        View btNote = itemView.findViewById(R.id.btNote), btEdit = itemView.findViewById(R.id.btEdit),
                btDelete = itemView.findViewById(R.id.btDelete);

        Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        final Moment moment = moments.get(position);
        // The application context is cast to MyApplication to reach currentUser, which must be
        // non-null whenever a card is bound.
        MyApplication app = (MyApplication) h.itemView.getContext().getApplicationContext();
        h.tvNickname.setText(moment.user.nickname + " " + moment.user.getSexAndAgeText(h.itemView.getContext()));
        h.tvDate.setText(moment.createDate);
        h.tvTitle.setText(moment.title);
        h.tvDesc.setText(moment.desc);
        // moment_counts is filled with likes, comments and visits in that order, so the
        // placeholders of the string resource must follow the same order.
        h.tvCounts.setText(h.itemView.getContext().getString(R.string.moment_counts, moment.likeCount, moment.commentCount, moment.visitCount));
        ImageLoader.getInstance().displayImage(moment.user.profileImage, h.ivProfile);
        // Only the first url counts: a null or empty array, or an empty first url, hides the
        // image. For example, images {"", "b.jpg"} shows no image even though a second url exists.
        boolean hasImage = moment.images != null && moment.images.length > 0 && !moment.images[0].isEmpty();
        h.ivImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        // The load starts only when the view is shown, so a GONE image view never starts a
        // request.
        if (hasImage) ImageLoader.getInstance().displayImage(moment.images[0], h.ivImage);
        // One value drives both buttons; on another user's card GONE hides them and also frees
        // their space.
        int ownerOnlyVisibility = moment.user.uid == app.currentUser.uid ? View.VISIBLE : View.GONE;
        h.btEdit.setVisibility(ownerOnlyVisibility);
        h.btDelete.setVisibility(ownerOnlyVisibility);
        h.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileImageClick(moment.user);
            }
        });
        h.tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNicknameClick(moment.user);
            }
        });
        h.btNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoteClick(moment.user);
            }
        });
        h.btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditClick(moment);
            }
        });
        h.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(moment);
            }
        });
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status 0 is a visible moment; the server hides reported ones (status 1) from all but the author
                if (moment.status == 0) {
                    listener.onMomentClick(moment);
                } else {
                    // Every status other than 0 lands here, and only the author is passed, not the
                    // moment.
                    listener.onHiddenMomentClick(moment.user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }
}
