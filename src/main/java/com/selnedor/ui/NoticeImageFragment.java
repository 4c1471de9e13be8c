package com.selnedor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one notice image; clicking it opens the notice's link in whatever app handles ACTION_VIEW.
 */
public class NoticeImageFragment extends Fragment {

    private String imageUrl;
    private String text;
    private String linkUrl;

    ImageView noticeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_content1, container, false);
        initViews(view);
        return view;
    }

    public void openLink() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
    }

    /**
     * Must be called before the view is created, because initViews reads imageUrl and linkUrl.
     */
    void setContent(String imageUrl, String text, String linkUrl) {
        this.imageUrl = imageUrl;
        this.text = text;
        this.linkUrl = linkUrl;
    }

    void initViews(View view) {
        noticeImage = (ImageView) view.findViewById(R.id.ivNotice1);
        noticeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });
        // An empty link_url leaves the image inert, so the click listener above never fires.
        noticeImage.setClickable(!linkUrl.isEmpty());
        Glide.with(getContext())
           .load(imageUrl)
           .into(noticeImage);
    }
}
