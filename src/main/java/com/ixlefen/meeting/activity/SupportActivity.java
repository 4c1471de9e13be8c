package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.PermissionHelper;
import com.ixlefen.meeting.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 고객센터
 */

public class SupportActivity extends BaseActivity implements PermissionHelper.ImagePickCallback {

    private Spinner typeSpinner;
    private EditText contentEdit;
    private ImageView imageView;

    private PermissionHelper permissionHelper;

    private String imagePath = null;
    MyApplication app;

    private void bindViews() {
        typeSpinner = findViewById(R.id.spSupportType);
        contentEdit = findViewById(R.id.etMsg);
        imageView = findViewById(R.id.ivUpload);
        findViewById(R.id.btFromGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionHelper.checkGalleryPermissions();
            }
        });

    }


    /**
     * Joins the uploaded URLs with '#', so ["a", "b"] becomes "a#b". A null or empty list sends an
     * empty string.
     */
    private void sendSupportRequest(List<String> imageUrls) {
        String fileUrl = "";
        if (imageUrls != null)
            for (int i = 0; i < imageUrls.size(); i++) {
                if (fileUrl.isEmpty())
                    fileUrl = imageUrls.get(i);
                else
                    fileUrl += "#" + imageUrls.get(i);
            }

        // The text of the selected spinner item is sent as the support type.
        app.apiClient.createSupport(this,
                app.currentUser.uid,
                typeSpinner.getSelectedItem().toString(),
                "",
                fileUrl,
                contentEdit.getText().toString(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.makeText(SupportActivity.this, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        Toast.makeText(SupportActivity.this, R.string.support_sending_completed, Toast.LENGTH_SHORT).show();
                        // The screen finishes only on success. On failure the message is shown and
                        // the typed content stays, so the user can send again.
                        finish();
                    }
                }
        );
    }

    /**
     * Content is required, and the image is optional. When an image was picked, it is uploaded
     * first so its URL can go into the support request.
     */
    private void validateAndSend() {
        if (StringUtils.isBlank(contentEdit.getText().toString())) {
            Toast.makeText(SupportActivity.this, R.string.support_empty_content, Toast.LENGTH_SHORT).show();
            return;
        }
        final List<String> imageUrls = new ArrayList<>();

        List<String> fileList = new ArrayList<>();
        // fileList holds at most one path, the last image picked.
        if (!StringUtils.isBlank(this.imagePath)) {
            fileList.add(this.imagePath);
        }
        if (!fileList.isEmpty())
            app.apiClient.uploadFiles(SupportActivity.this,
                    4,
                    fileList.toArray(new String[fileList.size()]),
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            Toast.makeText(SupportActivity.this, msg, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(ApiClient.ApiResult result) {
                            ApiClient.FileUploadResult fileUploadResult = (ApiClient.FileUploadResult) result;
                            // The support request is sent only after the upload succeeds. An
                            // upload failure shows the message and sends nothing.
                            imageUrls.addAll(fileUploadResult.fileUrls);

                            sendSupportRequest(imageUrls);
                        }
                    }
            );
        else
            sendSupportRequest(imageUrls);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_support, menu);
        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed may show a confirmation dialog instead of closing right away.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Closes at once only when there is neither text nor an image. Otherwise it asks first, so
        // entered content is not dropped by accident.
        if (StringUtils.isBlank(contentEdit.getText().toString()) && StringUtils.isBlank(this.imagePath)) {
            super.onBackPressed();
        } else {
            MessageDialog.createWithResources(SupportActivity.this,
                    R.string.common_confirm_title,
                    R.string.support_confirm_delete,
                    R.string.common_confirm_yes,
                    R.string.common_confirm_no,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SupportActivity.this.finish();
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_send) {
            validateAndSend();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        app = (MyApplication) getApplicationContext();

        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.setCropEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupActionBar();
        bindViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the helper can continue its permission and image pick flows.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPhotoPicked(String path) {
        // The path is kept for the upload and for the back-press check.
        this.imagePath = path;
        ImageLoader.getInstance().displayImage(imagePath, imageView);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Hides the keyboard when an up or move touch lands outside the focused EditText. Web view
        // inputs are excluded by their class name.
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the same coordinate space as getLeft and
            // getTop, so it can be compared with the view bounds. The formula is x = rawX -
            // screenX + left.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) { // 키패드내림
                KeyboardUtils.hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes picked-image results on to the helper, which reports them through
        // onPhotoPicked.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }
}
