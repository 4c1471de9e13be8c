/*
 * Shows a full-window dialog with two image buttons, camera and gallery, and reports which one was
 * tapped. The static show helper builds the dialog, centres its window, lets an outside touch
 * cancel it and displays it. The constructor inflates the layout and has ButterKnife bind the
 * views and click handlers found under the content frame. A tap on either button passes that
 * button's view to the caller's listener and then closes the dialog; a tap elsewhere on the frame
 * only closes it.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class PhotoSelectDialog extends BaseDialog {
    View.OnClickListener clickListener = null;

    @BindView(R.id.llButtons)
    LinearLayout m_llButtons;
    @BindView(R.id.btCamera)
    ImageButton m_btCamera;
    @BindView(R.id.btGallary)
    ImageButton m_btGallary;

    public PhotoSelectDialog(Context context, boolean centerButtons, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_photo_select);
        // Binding needs the inflated layout, so it must follow setContentView; views are looked up
        // under the content frame, including the frame itself.
        ButterKnife.bind(this,findViewById(R.id.flDialogContent));
        // When centerButtons is true, the button row is centred in its frame. Otherwise the layout's own
        // gravity stays.
        if(centerButtons) ((FrameLayout.LayoutParams)m_llButtons.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        clickListener = listener;
    }

    public static PhotoSelectDialog show(Context context, boolean centerButtons, View.OnClickListener listener) {
        PhotoSelectDialog dlg = new PhotoSelectDialog(context, centerButtons, listener);
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dlg.getWindow().setAttributes(params);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        return dlg;
    }

    @OnClick(R.id.flDialogContent) void onViewClick() {
        dismiss();
    }
    @OnClick(R.id.btCamera) void onCamera() {
        // The listener gets the tapped button itself, so a caller tells camera from gallery by
        // comparing the view or its id; it runs before the dialog is dismissed.
        if(clickListener != null) clickListener.onClick(m_btCamera);
        dismiss();
    }
    @OnClick(R.id.btGallary) void onGallary() {
        if(clickListener != null) clickListener.onClick(m_btGallary);
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stretching the window to the full screen lets the content frame, whose taps dismiss,
        // cover the area around the buttons.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
}
