package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.CallRecord;
import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The moment as the first row (author, text, images, like, report, gift, follow, and edit and
 * delete for the author), then its comments (a CallRecord as a comment: caller the author,
 * startTime the text, endTime the date, callStatus the depth). Every action goes to the listener.
 */
public class CommentAdapter extends BaseAdapter {

    public interface OnMomentActionListener {
        void onCommentDeleteRequested(CallRecord comment);
        void showMomentUser(Moment moment);
        void openImageViewer(Moment moment, int index);
        void onCommentReplyRequested(User author);
        void openImage(String imageURL);
        void onMomentDeleteRequested(Moment moment);
        void onMomentEditRequested(Moment moment);
        void onMomentLikeRequested(Moment moment);
        void onMomentUnlikeRequested(Moment moment);
        void onMomentReportRequested(Moment moment);
        void onMomentGiftRequested(Moment moment);
        void onMomentFollowToggled(Moment moment);
    }

    private final Context context;
    private final Moment moment;
    private final ArrayList<CallRecord> comments;
    private final OnMomentActionListener listener;
    private final MyApplication app;

    public CommentAdapter(Context context, Moment moment, ArrayList<CallRecord> comments, OnMomentActionListener listener) {
        this.context = context;
        this.moment = moment;
        this.comments = comments;
        this.listener = listener;
        this.app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return comments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? moment : comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /** Runs action when the view is clicked. */
    private void click(View view, final Runnable action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(position == 0 ? R.layout.item_moment_header : R.layout.item_comment, parent, false);
        }
        if (position == 0) {
            bindMoment(view);
        } else {
            bindComment(view, comments.get(position - 1));
        }
        return view;
    }

    private void bindMoment(View view) {
        boolean own = moment.user.uid == app.currentUser.uid;
        ImageView profile = view.findViewById(R.id.ivProfile);
        ImageLoader.getInstance().displayImage(moment.user.profileImage, profile);
        ((TextView) view.findViewById(R.id.tvNickname)).setText(moment.user.nickname + " " + moment.user.getSexAndAgeText(context));
        ((TextView) view.findViewById(R.id.tvDate)).setText(moment.createDate);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(moment.title);
        ((TextView) view.findViewById(R.id.tvDesc)).setText(moment.desc);
        ((TextView) view.findViewById(R.id.tvCounts)).setText(context.getString(R.string.moment_counts, moment.likeCount, moment.commentCount, moment.visitCount));
        LinearLayout images = view.findViewById(R.id.llImages);
        images.removeAllViews();
        for (int i = 0; i < moment.images.length; i++) {
            if (moment.images[i].isEmpty()) continue;
            final int index = i;
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            images.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageLoader.getInstance().displayImage(moment.images[i], image);
            click(image, new Runnable() { public void run() { listener.openImageViewer(moment, index); } });
        }
        Button like = view.findViewById(R.id.btLike);
        like.setText(moment.liked ? R.string.moment_unlike : R.string.moment_like);
        Button follow = view.findViewById(R.id.btFollow);
        follow.setText(app.dbHelper.isFriend(moment.user) ? R.string.moment_unfollow : R.string.moment_follow);
        for (int id : new int[] {R.id.btFollow, R.id.btReport, R.id.btGift}) view.findViewById(id).setVisibility(own ? View.GONE : View.VISIBLE);
        for (int id : new int[] {R.id.btEdit, R.id.btDelete}) view.findViewById(id).setVisibility(own ? View.VISIBLE : View.GONE);
        click(profile, new Runnable() { public void run() { listener.showMomentUser(moment); } });
        click(like, new Runnable() {
            public void run() {
                if (moment.liked) listener.onMomentUnlikeRequested(moment);
                else listener.onMomentLikeRequested(moment);
            }
        });
        click(follow, new Runnable() { public void run() { listener.onMomentFollowToggled(moment); } });
        click(view.findViewById(R.id.btReport), new Runnable() { public void run() { listener.onMomentReportRequested(moment); } });
        click(view.findViewById(R.id.btGift), new Runnable() { public void run() { listener.onMomentGiftRequested(moment); } });
        click(view.findViewById(R.id.btEdit), new Runnable() { public void run() { listener.onMomentEditRequested(moment); } });
        click(view.findViewById(R.id.btDelete), new Runnable() { public void run() { listener.onMomentDeleteRequested(moment); } });
    }

    private void bindComment(View view, final CallRecord comment) {
        ImageView profile = view.findViewById(R.id.ivProfile);
        ImageLoader.getInstance().displayImage(comment.caller.profileImage, profile);
        // replies (depth 1, 2, ...) are indented under their comment
        view.setPadding((int) (24 * comment.callStatus * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        ((TextView) view.findViewById(R.id.tvNickname)).setText(comment.caller.nickname);
        ((TextView) view.findViewById(R.id.tvComment)).setText(comment.startTime);
        ((TextView) view.findViewById(R.id.tvDate)).setText(comment.endTime);
        boolean mine = comment.caller.uid == app.currentUser.uid;
        view.findViewById(R.id.btDelete).setVisibility(mine || moment.user.uid == app.currentUser.uid ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btReply).setVisibility(mine ? View.GONE : View.VISIBLE);
        click(profile, new Runnable() { public void run() { listener.openImage(comment.caller.profileImage); } });
        click(view.findViewById(R.id.btReply), new Runnable() { public void run() { listener.onCommentReplyRequested(comment.caller); } });
        click(view.findViewById(R.id.btDelete), new Runnable() { public void run() { listener.onCommentDeleteRequested(comment); } });
    }
}
