package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.PhotoSelectDialog;
import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.utils.PermissionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes a new moment, or edits the one given in "moment_info": category, title, text and images.
 * Images come from the camera or the gallery (PhotoSelectDialog, PermissionHelper) and are
 * uploaded first (upload/images), then the moment is sent with the image urls joined by '#'
 * (moment/create or moment/update). A tap on an image takes it out.
 */
public class CreateMomentActivity extends BaseActivity implements PermissionHelper.ImagePickCallback {

    MyApplication app;
    PermissionHelper permissionHelper;
    Moment moment;
    Spinner category;
    EditText title, desc;
    LinearLayout imageList;
    /** upload/images category of the picked files */
    int uploadCategory = 1;
    /** Images already on the server, then the picked files still to upload. */
    final ArrayList<String> imageUrls = new ArrayList<>(), imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_moment);
        app = (MyApplication) getApplicationContext();
        permissionHelper = new PermissionHelper(this, this);
        moment = (Moment) getIntent().getSerializableExtra("moment_info");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(moment == null ? R.string.moment_create : R.string.moment_edit);
        initCommon();

        category = findViewById(R.id.spCategory);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.moment_category, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(adapter);
        title = findViewById(R.id.etTitle);
        desc = findViewById(R.id.etDesc);
        imageList = findViewById(R.id.llImages);
        if (moment != null) {
            category.setSelection(moment.category);
            title.setText(moment.title);
            desc.setText(moment.desc);
            for (String url : moment.images) {
                if (!url.isEmpty()) imageUrls.add(url);
            }
        }
        showImages();

        findViewById(R.id.btAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoSelectDialog.show(CreateMomentActivity.this, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btCamera) permissionHelper.checkCameraPermissions();
                        else permissionHelper.checkGalleryPermissions();
                    }
                });
            }
        });
        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPhotoPicked(String path) {
        imagePaths.add(path);
        showImages();
    }

    void showImages() {
        imageList.removeAllViews();
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (final ArrayList<String> list : new ArrayList[] {imageUrls, imagePaths}) {
            for (final String image : list) {
                ImageView view = new ImageView(this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageList.addView(view, new ViewGroup.LayoutParams(size, size));
                ImageLoader.getInstance().displayImage(list == imagePaths ? Uri.fromFile(new File(image)).toString() : image, view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.remove(image);
                        showImages();
                    }
                });
            }
        }
    }

    void save() {
        if (imagePaths.isEmpty()) {
            submit();
            return;
        }
        app.apiClient.uploadFiles(this, uploadCategory, imagePaths.toArray(new String[imagePaths.size()]), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                // uploaded files become server images, so a failed send does not upload them twice
                imageUrls.addAll(((ApiClient.FileUploadResult) result).fileUrls);
                imagePaths.clear();
                submit();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(CreateMomentActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    void submit() {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                Toast.makeText(CreateMomentActivity.this, R.string.moment_saved, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(CreateMomentActivity.this, message, Toast.LENGTH_LONG).show();
            }
        };
        submit(TextUtils.join("#", imageUrls), callback);
    }

    void submit(String urls, ApiClient.ApiCallback callback) {
        int uid = app.currentUser.uid, cat = category.getSelectedItemPosition();
        if (moment == null) {
            app.apiClient.createMoment(this, uid, cat, title.getText().toString(), urls, desc.getText().toString(), callback);
        } else {
            app.apiClient.updateMoment(this, uid, moment.id, cat, title.getText().toString(), urls, desc.getText().toString(), callback);
        }
    }
}
