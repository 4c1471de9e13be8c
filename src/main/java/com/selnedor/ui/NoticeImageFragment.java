/*
 * Shows one notice image loaded by Glide and opens the notice's link in a viewer when the image is
 * tapped. The creator passes the image URL, text and link through setContent, which stores them as
 * arguments. onCreateView reads them back and initViews binds the image and its click handler.
 */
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

public class NoticeImageFragment extends Fragment {

    private String imageUrl;
    private String text;
    private String linkUrl;

    ImageView noticeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_content1, container, false);
        // The content is kept in the arguments, which a fragment re-created by the system gets back.
        imageUrl = getArguments().getString("image_url");
        text = getArguments().getString("text");
        linkUrl = getArguments().getString("link_url");
        initViews(view);
        return view;
    }

    public void openLink() {
        // ACTION_VIEW lets the system choose an app for the URI, for example a browser for an http
        // link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
    }

    /**
     * Must be called before the fragment is added, because onCreateView reads the arguments.
     */
    void setContent(String imageUrl, String text, String linkUrl) {
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putString("text", text);
        args.putString("link_url", linkUrl);
        setArguments(args);
    }

    void initViews(View view) {
        noticeImage = view.findViewById(R.id.ivNotice1);
        noticeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });
        // An empty link leaves the image unclickable, so openLink is never reached with "".
        noticeImage.setClickable(!linkUrl.isEmpty());
        Glide.with(getContext())
           .load(imageUrl)
           .into(noticeImage);
    }
}
