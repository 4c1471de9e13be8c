/*
 * Builds and shows a centered message box with a title, text, an OK button and an optional cancel
 * button. Every static factory ends in create, which builds the dialog, centers it, lets an
 * outside touch cancel it and shows it. When a cancel listener is given, create routes that cancel
 * to it with a null view. onClick runs the matching listener before dismissing.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixlefen.meeting.utils.StringUtils;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

	private String title;
	private String message;
	private String okText;
	private String cancelText;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	
	public MessageDialog(Context context, String title, String message, String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		
		setContentView(R.layout.dialog_msg);
		setContent(title, message, okText, cancelText, okListener, cancelListener);
		
		initViews();
	}
	
	public static MessageDialog createWithResources(Context context, int titleId, int messageId, int okTextId, int cancelTextId, View.OnClickListener okListener) {
		// The cancel text id is always resolved, so both buttons show, but cancel only closes
		// because no listener is passed.
		return create(context, context.getString(titleId), context.getString(messageId), context.getString(okTextId), context.getString(cancelTextId), okListener, null);
	}
	
	public static MessageDialog createSimple(Context context, String title, String message, View.OnClickListener okListener) {
		// With an OK listener both buttons show with the platform OK and Cancel labels; with none,
		// cancel text is null, so a lone OK just closes.
		if(okListener != null){
			return create(context, title, message, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), okListener, null);
		}else{
			return create(context, title, message, context.getString(android.R.string.ok), null, okListener, null);
		}
	}
	
	public static MessageDialog createTwoButtons(Context context, String title, String message, String okText, String cancelText, View.OnClickListener okListener) {
		// Cancel closes without a callback; sign-out in AboutDialog confirms through this.
		return create(context, title, message, okText, cancelText, okListener, null);
	}
	
	public static MessageDialog create(Context context, String title, String message, String okText, String cancelText, View.OnClickListener okListener, final View.OnClickListener cancelListener) {
		MessageDialog dialog = new MessageDialog(context, title, message, okText, cancelText, okListener, cancelListener);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		dialog.getWindow().setAttributes(params);
		// This also makes the dialog cancelable, so the back key cancels it too.
		dialog.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelListener.onClick(null);
				}
			});
		}
		dialog.show();
		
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
		// Empty or null cancel text hides the cancel button and switches OK to the single-button
		// background.
		if(StringUtils.isEmpty(cancelText)) {
			button.setVisibility(View.GONE);
			findViewById(R.id.btOk).setBackgroundResource(R.drawable.round_button_selector_save);
		} else {
			button.setText(cancelText);
			button.setOnClickListener(this);
		}
	}

	private void setContent(String title, String message, String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btOk:
			if(okListener != null) okListener.onClick(v);
			break;
		case R.id.btCancel:
			if(cancelListener != null) cancelListener.onClick(v);
			break;
		// Any other view returns without dismissing; for the two buttons the listener runs first
		// and the dialog closes after.
		default:
			return;
		}
		dismiss();
	}

}
