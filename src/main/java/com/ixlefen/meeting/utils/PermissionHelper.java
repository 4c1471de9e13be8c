/*
 * A pick starts with checkCameraPermissions or checkGalleryPermissions. check opens the picker at
 * once or asks for the permission. The activity passes the permission answer to
 * onRequestPermissionsResult, which opens the picker when permission is granted, and passes the
 * picker's result to onActivityResult. onActivityResult decodes the image, crops it to a centre
 * square if that is enabled, and writes it as JPEG before calling the callback. The request code
 * carries which source was used all the way through.
 */
package com.ixlefen.meeting.utils;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the camera or the gallery, asking for the runtime permission first. The
 * picture is written to a temporary file in the cache folder (optionally cropped to its centre
 * square) and its path handed to the callback. The activity forwards its permission and
 * activity results here.
 */
public class PermissionHelper {

    public interface ImagePickCallback {
        void onPhotoPicked(String path);
    }

    /**
     * The two request codes tell the forwarded results apart and decide which intent open()
     * builds.
     */
    private static final int REQUEST_CAMERA = 7001;
    private static final int REQUEST_GALLERY = 7002;

    private final Activity activity;
    private final ImagePickCallback callback;
    /**
     * Cropping is off until setCropEnabled(true) is called, and it applies to every pick after
     * that.
     */
    private boolean cropEnabled;

    public PermissionHelper(Activity activity, ImagePickCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void checkCameraPermissions() {
        check(Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    public void checkGalleryPermissions() {
        // From Android 13 the picker grants access to the picked image itself.
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? null : Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_GALLERY);
    }

    private void check(String permission, int requestCode) {
        // A null permission means no permission is needed, so the picker opens at once.
        if (permission == null || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            open(requestCode);
        } else {
            // The answer does not come back here. It only reaches onRequestPermissionsResult if
            // the activity forwards it.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    private void open(int requestCode) {
        Intent intent = requestCode == REQUEST_CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so the activity can forward every permission result
        // here.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return;
        // An empty grantResults array, which is what a cancelled request gives, counts as a denial
        // and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            open(requestCode);
        } else {
            Toast.makeText(activity, R.string.chat_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a foreign request code or a missing intent ends here without calling
        // the callback.
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) || resultCode != Activity.RESULT_OK || data == null) return;
        // The file name carries the current millisecond time, so each pick gets its own file in
        // the cache folder.
        File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            Bitmap bitmap;
            if (requestCode == REQUEST_CAMERA) {
                // Without an output file the camera returns a thumbnail in the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            if (cropEnabled) {
                // The square has the length of the shorter side and is centred on the longer one.
                // For example, 400×300 gives side 300 and a left offset of (400-300)/2 = 50, with
                // a top offset of 0.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The callback only runs after the file has been written and closed.
        callback.onPhotoPicked(file.getAbsolutePath());
    }
}
