/*
 * Stand-in for the tooltip library's ui.tooltip.view.popup.Tooltip (not served): a popup bubble
 * with a text, shown above or below an anchor view. Only the members the app calls.
 */
package ui.tooltip.view.popup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builds a padded text bubble in a PopupWindow that outside touches dismiss, shown below the
 * anchor unless gravity is Gravity.TOP.
 */
public class Tooltip {
    private final PopupWindow popup;
    private final View anchor;
    private final int gravity;

    private Tooltip(Builder b) {
        TextView text = new TextView(b.context);
        int pad = (int) (8 * b.context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(b.text);
        text.setTextColor(b.textColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(b.backgroundColor);
        bg.setCornerRadius(b.cornerRadius);
        text.setBackground(bg);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        anchor = b.anchor;
        gravity = b.gravity;
    }

    public void show() {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With TOP, a 48 px anchor and 40 px bubble give y = -88, moving it from below the anchor
        // to just above.
        int y = gravity == Gravity.TOP ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchor, 0, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int backgroundColor = 0xb0000000, textColor = 0xffffffff, gravity = Gravity.BOTTOM;
        private float cornerRadius;
        private CharSequence text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View view) {
            anchor = view;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** The bubble is drawn without an arrow, so its colour is only kept for the call. */
        public Builder arrowColor(int color) {
            return this;
        }

        public Builder cornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
