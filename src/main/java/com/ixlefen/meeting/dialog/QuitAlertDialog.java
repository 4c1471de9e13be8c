/*
 * Asks the user to confirm quitting, with the app name inserted into the title format. The show
 * helper builds, centres and displays the dialog. OK runs the caller's ConfirmListener, if there
 * is one, and then closes the dialog; Cancel only closes it.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class QuitAlertDialog extends BaseDialog implements View.OnClickListener{
    @BindView(R.id.tvTitle)
    TextView m_tvTitle;

    private ConfirmListener confirmListener;
    public QuitAlertDialog(Context context, ConfirmListener listener) {
        super(context);
        setContentView(R.layout.dialog_quit_alert);
        // Without a view argument, ButterKnife binds against the dialog's window, so this must
        // follow setContentView.
        ButterKnife.bind(this);
        this.confirmListener = listener;
        updateTitle();
    }

    public static QuitAlertDialog show(Context context, ConfirmListener listener) {
        QuitAlertDialog dlg = new QuitAlertDialog(context, listener);
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dlg.getWindow().setAttributes(params);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        return dlg;
    }

    private void updateTitle(){
        // app_name is the single argument to the quit_alert_title format.
        m_tvTitle.setText(String.format(getContext().getResources().getString(R.string.quit_alert_title),
                getContext().getResources().getString(R.string.app_name)));
    }

    @Override
    @OnClick({R.id.btOk, R.id.btCancel})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btOk:
                // OK falls through into the Cancel case, so confirming also dismisses, once the
                // listener has returned.
                if(confirmListener != null){
                    confirmListener.onConfirm();
                }
                // no break
            case R.id.btCancel:
                dismiss();
        }
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
