/*
 * initViews ties the four point buttons to selectPoint and starts on index 1, the 300-point
 * choice. selectPoint records selectedIndex, restyles the buttons, swaps the icon and rewrites the
 * hint in Korean or English. Send calls sendGift and dismisses right after starting the request.
 * sendGift checks the local balance first and, on success, lowers it, shows a toast and calls
 * sendListener with a null view. pointValues, giftIconResIds and pointButtons share one index
 * order.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SpanUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;

/**
 * Lets the user pick 100, 300, 500 or 1000 points and send them as a gift to the moment momentId.
 */
public class MomentGiftDialog extends BaseDialog {

    View.OnClickListener sendListener;
    String targetUserName;
    int momentId;

    public MomentGiftDialog(Context context, int momentId, String targetUserName, View.OnClickListener sendListener) {
        super(context);

        setContentView(R.layout.dialog_moment_gift);

        this.momentId = momentId;
        this.targetUserName = targetUserName;
        this.sendListener = sendListener;

        initViews();
    }

    ImageView giftPointImage;
    TextView hintView;
    /**
     * Same order as pointValues and giftIconResIds: index 2 is btn500, worth 500 points, with the
     * 500 icon.
     */
    Button btn100, btn300, btn500, btn1000, pointButtons[];
    int selectedIndex = 1;

    /**
     * Static and shared by every instance; reordering one array without the others breaks the
     * index match.
     */
    static int pointValues[] = new int[] { 100, 300, 500, 1000 };
    static int giftIconResIds[] = new int[] { R.drawable.ic_popup_100p, R.drawable.ic_popup_300p, R.drawable.ic_popup_500p, R.drawable.ic_popup_1000p };

    void initViews() {
        // A tap on the outer frame that no child consumes closes the dialog.
        findViewById(R.id.flDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.btSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGift();
                dismiss();
            }
        });

        giftPointImage = findViewById(R.id.ivGiftPoint);
        hintView = findViewById(R.id.tvHint);
        btn100 = findViewById(R.id.bt100p);
        btn300 = findViewById(R.id.bt300p);
        btn500 = findViewById(R.id.bt500p);
        btn1000 = findViewById(R.id.bt1000p);
        pointButtons = new Button[] { btn100, btn300, btn500, btn1000 };

        for (int i = 0; i < pointButtons.length; i++) {
            // A final copy per iteration gives each listener its own index, since the changing
            // loop variable cannot be captured.
            final int index = i;
            pointButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPoint(index);
                }
            });
        }

        selectPoint(1);
    }

    void selectPoint(int index) {
        selectedIndex = index;

        for (int i = 0; i < pointButtons.length; i++) {
            pointButtons[i].setTextColor(ContextCompat.getColor(getContext(), selectedIndex == i ? R.color.colorPrimary : R.color.sub_text_color));
            pointButtons[i].setBackgroundResource(selectedIndex == i ? R.drawable.round_button_selector_green_border : R.drawable.round_button_selector_gray_border);
        }
        giftPointImage.setImageResource(giftIconResIds[selectedIndex]);
        // Compares the server_lang resource with "korean"; any other value gets the English text.
        if (getContext().getString(R.string.server_lang).equals("korean")) {
            hintView.setText(new SpanUtils()
                    .append(String.format("%s", targetUserName)).setForegroundColor(Color.BLACK).setBold()
                    .append("님에게 ").setForegroundColor(Color.BLACK)
                    .append(pointButtons[selectedIndex].getText().toString()).setForegroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary)).setBold()
                    .append("를\n선물하시겠습니까?")
                    .setForegroundColor(Color.BLACK)
                    .create());
        } else {
            // The amount comes from the button's label rather than pointValues. The extra
            // targetUserName passed to formats without %s is ignored, so those pieces are fixed
            // text. With name N the text reads "Are you sure to give <label> to N as a gift?".
            hintView.setText(new SpanUtils()
                    .append("Are you sure to give ").setForegroundColor(Color.BLACK)
                    .append(pointButtons[selectedIndex].getText().toString()).setForegroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                    .append(String.format(" to", targetUserName)).setForegroundColor(Color.BLACK)
                    .append(String.format(" %s", targetUserName)).setForegroundColor(Color.BLACK).setBold()
                    .append(String.format(" as a gift?", targetUserName)).setForegroundColor(Color.BLACK)
                    .create());
        }
    }

    void sendGift() {
        final MyApplication app = (MyApplication)getContext().getApplicationContext();
        // Strict less-than: a balance of 250 blocks a 300 gift with a toast and no request, while
        // exactly 300 goes ahead.
        if (app.currentUser.point < pointValues[selectedIndex]) {
            Toast.makeText(getContext(), R.string.moment_unenough_point_for_gift, Toast.LENGTH_SHORT).show();
            return;
        }
        app.apiClient.sendMomentGift(getContext(), app.currentUser.uid, momentId, pointValues[selectedIndex], new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                app.currentUser.point -= pointValues[selectedIndex];
                // The toast starts with the number, for example 300 followed by the
                // moment_sent_gift_point text.
                Toast.makeText(getContext(), "" + (pointValues[selectedIndex]) + context.getString(R.string.moment_sent_gift_point), Toast.LENGTH_SHORT).show();
                if (sendListener != null) sendListener.onClick(null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
