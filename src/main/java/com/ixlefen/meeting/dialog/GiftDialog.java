/*
 * Shows a centered confirm dialog with a title, message, OK button and optional cancel button,
 * built and shown through create. create shows the window as not focusable, copies the host
 * activity's system UI visibility onto the dialog's decor view, and only then makes it focusable;
 * the context must therefore be an Activity for the cast. Each button runs its listener, if any,
 * before dismissing. An outside touch or back press cancels and, when a cancel listener is given,
 * calls it with a null view.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixlefen.meeting.utils.StringUtils;

public class GiftDialog extends BaseDialog implements View.OnClickListener {

    private String title;
    private String message;
    private String okText;
    private String cancelText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public GiftDialog(Context context, String title, String message, String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context);

        setContentView(R.layout.dialog_gift);
        setContent(title, message, okText, cancelText, okListener, cancelListener);

        initViews();
    }

    public static GiftDialog createWithResources(Context context, int titleId, int messageId, int okTextId, int cancelTextId, View.OnClickListener okListener) {
        // No cancel listener is given, so the cancel button only closes; both text ids must name
        // real strings or getString throws.
        return create(context, context.getString(titleId), context.getString(messageId), context.getString(okTextId), context.getString(cancelTextId), okListener, null);
    }

    public static GiftDialog create(Context context, String title, String message, String okText, String cancelText, View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        GiftDialog dialog = new GiftDialog(context, title, message, okText, cancelText, okListener, cancelListener);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dialog.getWindow().setAttributes(params);
        // Showing while not focusable, then copying the activity's system UI flags before clearing
        // the flag, keeps the dialog from taking focus with default system bar settings, such as
        // leaving an immersive mode.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The listener gets a null view here, so it must not rely on its argument.
                    cancelListener.onClick(null);
                }
            });
        }
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

    private void initViews() {
        TextView textView = findViewById(R.id.tvTitle);
        textView.setText(title);
        textView = findViewById(R.id.tvMsg);
        textView.setText(message);
        Button button = findViewById(R.id.btOk);
        button.setText(okText);
        button.setOnClickListener(this);

        button = findViewById(R.id.btCancel);
        // A null or empty cancel text removes the cancel button and gives OK the single-button
        // background.
        if (StringUtils.isEmpty(cancelText)) {
            button.setVisibility(View.GONE);
            findViewById(R.id.btOk).setBackgroundResource(R.drawable.round_button_selector_save);
        } else {
            button.setText(cancelText);
            button.setOnClickListener(this);
        }
    }

    /**
     * Stores everything initViews reads, so the constructor must call it before initViews.
     */
    private void setContent(String title, String message, String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    /**
     * A button press dismisses without cancelling, so the cancel listener fires once from here and
     * not a second time through the cancel hook set in create.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btOk:
                if (okListener != null) okListener.onClick(v);
                break;
            case R.id.btCancel:
                if (cancelListener != null) cancelListener.onClick(v);
                break;
            default:
                return;
        }
        dismiss();
    }

}
