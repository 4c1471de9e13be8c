/*
 * Asks for the code sent to an email address and checks it with the server. Send reads the code
 * field and stops with a toast when it is empty. Otherwise it calls verifyEmailCode for the
 * current user, and only on success does it tell the VerifiedListener, when there is one, and
 * close. dispatchTouchEvent hides the soft keyboard when a move or release lands outside the
 * focused text field.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

public class EmailVerifyDialog extends BaseDialog implements View.OnClickListener {
	
	public interface VerifiedListener {
		void onVerified(String email);
	}
	
	private MyApplication app;
    
    private String email;
    private VerifiedListener callback;
    private EditText codeEdit;
    
    public EmailVerifyDialog(Context context, String email, VerifiedListener callback) {
        super(context);

        app = (MyApplication)context.getApplicationContext();
        
        setContentView(R.layout.dialog_email_verify);
        
        this.callback = callback;
        this.email = email;
        
        initViews();
    }
    
    private void initViews() {
    	TextView emailView = findViewById(R.id.tvEmail);
    	emailView.setText(this.email);
    	
    	codeEdit = findViewById(R.id.etNote);
    	
    	findViewById(R.id.btSend).setOnClickListener(this);
    	findViewById(R.id.btCancel).setOnClickListener(this);
    }
    
    private void sendVerification() {
    	String enteredCode = codeEdit.getText().toString();
    	if (StringUtils.isEmpty(enteredCode)) {
    		Toast.makeText(context, R.string.msg_input_email_code, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// On failure the dialog stays open with the server's message, so the user can correct the
    	// code and send again.
    	app.apiClient.verifyEmailCode(getContext(), app.currentUser.uid, email, enteredCode, new ApiClient.ApiCallback() {
			
			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(ApiClient.ApiResult result) {
				Toast.makeText(getContext(), R.string.msg_email_verify_completed, Toast.LENGTH_SHORT).show();
				if (callback != null) callback.onVerified(email);
				dismiss();
			}
		});
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	View view = getCurrentFocus();
    	// Views whose class lives in android.webkit are skipped even if they extend EditText.
    	if (view != null
    			&& (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
    			&& view instanceof EditText
    			&& !view.getClass().getName().startsWith("android.webkit.")) {
    		int[] location = new int[2];
    		view.getLocationOnScreen(location);
    		// Turns the raw screen point into the focused view's parent coordinates. For example,
    		// a view at screen x 100 and left 20, touched at raw x 150, gives x 70; that lies
    		// inside a 20 to 220 span, so the keyboard stays.
    		float x = ev.getRawX() + view.getLeft() - location[0];
    		float y = ev.getRawY() + view.getTop() - location[1];
    		if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
    			KeyboardUtils.hideKeyboard(this);
    		}
    	}
    	// The event is always passed on, so the touch still reaches the views underneath.
    	return super.dispatchTouchEvent(ev);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCancel:
			dismiss();
			break;
			
		case R.id.btSend:
			sendVerification();
			break;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
