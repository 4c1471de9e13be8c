/*
 * Shows a one-button check-in notice: showCentered builds it, centers its window, lets an outside
 * touch close it and shows it, and OK just dismisses it.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class CheckInAlertDialog extends BaseDialog implements View.OnClickListener {
    public CheckInAlertDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_checkin_alert);

        findViewById(R.id.btOk).setOnClickListener(this);
    }

    public static CheckInAlertDialog showCentered(Context context) {
        CheckInAlertDialog dialog = new CheckInAlertDialog(context);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The two center flags together put the window in the middle of the screen on both axes.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btOk) {
            dismiss();
        }
    }
}
