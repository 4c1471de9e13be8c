/*
 * Binds each GroupInfo of the shared list to an item_talk card and routes taps to an
 * ItemActionListener. On each bind the image strip is emptied and rebuilt with one square
 * ImageView per non-empty url in members. All of these images share a single listener that passes
 * the whole talk. Delete shows only when the owner's uid equals that of MyApplication.currentUser.
 * All listeners are set fresh, so a recycled card acts on the talk it now shows.
 */
package com.ixlefen.meeting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.listener.ItemActionListener;
import com.ixlefen.meeting.model.GroupInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Talk posts (GroupInfo as a talk: groupName the title, groupImage the text, members the image
 * urls, intro the date, owner the author). The avatar shows the author's info, the nickname the
 * author's actions, an image the image viewer; the author can delete the post.
 */
public class TalkAdapter extends RecyclerView.Adapter<TalkAdapter.Holder> {
    private final ArrayList<GroupInfo> talks;
    private final ItemActionListener listener;

    public TalkAdapter(ArrayList<GroupInfo> talks, ItemActionListener listener) {
        this.talks = talks;
        this.listener = listener;
    }

    /**
     * The field initialisers run after super(view) has set itemView, so the lookups search the
     * inflated card.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView ivProfile = itemView.findViewById(R.id.ivProfile);
        TextView tvNickname = itemView.findViewById(R.id.tvNickname), tvDate = itemView.findViewById(R.id.tvDate),
                tvTitle = itemView.findViewById(R.id.tvTitle), tvDesc = itemView.findViewById(R.id.tvDesc);
        LinearLayout llImages = itemView.findViewById(R.id.llImages);
        View btDelete = itemView.findViewById(R.id.btDelete);

        Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        final GroupInfo talk = talks.get(position);
        // currentUser must be non-null before a card is bound, since its uid decides whether
        // delete shows.
        MyApplication app = (MyApplication) h.itemView.getContext().getApplicationContext();
        h.tvNickname.setText(talk.owner.nickname + " " + talk.owner.getSexAndAgeText(h.itemView.getContext()));
        h.tvDate.setText(talk.intro);
        h.tvTitle.setText(talk.groupName);
        h.tvDesc.setText(talk.groupImage);
        ImageLoader.getInstance().displayImage(talk.owner.profileImage, h.ivProfile);
        h.btDelete.setVisibility(talk.owner.uid == app.currentUser.uid ? View.VISIBLE : View.GONE);
        // A recycled holder still carries the previous talk's images, so without this they would
        // pile up in front of the new ones.
        h.llImages.removeAllViews();
        // One listener serves every image of the card; it passes the talk, not the tapped url, so
        // the receiver can't tell which image was tapped.
        View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImagesClick(talk);
            }
        };
        // 80 dp converted to pixels: at density 2.0 each tile is 160 px square; the cast truncates
        // any fraction.
        int size = (int) (80 * h.itemView.getResources().getDisplayMetrics().density);
        // members must be non-null, and an empty list leaves the strip empty. Empty urls are
        // skipped, so {"a.jpg", "", "b.jpg"} gives two tiles.
        for (String url : talk.members) {
            if (url.isEmpty()) continue;
            ImageView image = new ImageView(h.itemView.getContext());
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(imageClick);
            h.llImages.addView(image);
            // The ImageLoader singleton fills each tile asynchronously once it has been added to
            // the strip.
            ImageLoader.getInstance().displayImage(url, image);
        }
        h.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileImageClick(talk.owner);
            }
        });
        h.tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNicknameClick(talk.owner);
            }
        });
        h.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(talk);
            }
        });
    }

    @Override
    public int getItemCount() {
        return talks.size();
    }
}
