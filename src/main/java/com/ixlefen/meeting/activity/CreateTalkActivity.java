package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.os.Bundle;
import android.view.View;

import com.ixlefen.meeting.api.ApiClient;

/**
 * Writes a talk post: the moment editor without a category, sent to talk/create.
 */
public class CreateTalkActivity extends CreateMomentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.talk_create);
        category.setVisibility(View.GONE);
        uploadCategory = 2;
    }

    @Override
    void submit(String urls, ApiClient.ApiCallback callback) {
        app.apiClient.createTalk(this, app.currentUser.uid, title.getText().toString(), urls, desc.getText().toString(), callback);
    }
}
