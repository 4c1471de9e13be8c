/*
 * Prepares the dialog window in the constructor, before any subclass adds content, and keeps the
 * creating context for subclasses to use.
 */
package com.ixlefen.meeting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Common base of the app's dialogs: no title, a transparent window for the layout's own
 * background, and the context it was made with.
 */
public class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // requestWindowFeature must be called before content is added, which is why it runs here
        // ahead of any subclass setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow can be null, and in that case the default background stays.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
