/*
 * Runs the PayPal exchange screen: the user verifies a PayPal email, chooses a number of coins and
 * submits it. Verification takes the same path as on the gift-card screen, and savePaypal stores
 * the address in paypalEmail, locks the input and writes it to the "refund_email" preferences
 * under "paypal". The chosen amount is kept as an Integer tag on amountInput and updated by a text
 * watcher and by the increase and decrease buttons. feeLabel holds the matching fee from
 * calculateFee as both text and tag. submitRefund checks for a verified email and for a tagged
 * amount of at least currentUser.rewardPaypalCash before calling refundPaypal, then updates the
 * shared balances.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

import java.text.NumberFormat;

// 환전신청/페이팔 페지
public class PaypalRefundFragment extends Fragment  {

    private TextView verifyButton;

    private EditText paypalInput;
    private EditText amountInput;
    private TextView feeLabel;

    MyApplication app;
    /**
     * Set only by savePaypal. submitRefund will not send while it is empty.
     */
    private String paypalEmail;

    public PaypalRefundFragment() {
    }

    public static PaypalRefundFragment newInstance() {
        PaypalRefundFragment fragment = new PaypalRefundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paypal_refund, container, false);

        // Assigned before bindViews, which reads currentUser through app to get the starting
        // amount.
        app = (MyApplication) getActivity().getApplicationContext();

        bindViews(view);
        return view;
    }

    // email인증 대화창에 넘겨주는 Callback
    EmailVerifyDialog.VerifiedListener emailListener = new EmailVerifyDialog.VerifiedListener() {
        @Override
        public void onVerified(String email) {
            savePaypal(email);
        }
    };

    //환전신청
    private void submitRefund() {
        if (StringUtils.isEmpty(paypalInput.getText().toString())) {
            Toast.makeText(getContext(), R.string.enter_paypal_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // A prefilled input is not enough, because only a verified address sets paypalEmail.
        if (StringUtils.isEmpty(paypalEmail)) {
            Toast.makeText(getContext(), R.string.verify_paypal_email_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // The tag, not the text, holds the amount, and anything below rewardPaypalCash is refused.
        // Example: with rewardPaypalCash 50000, a tag of 40000 shows this toast.
        if ((int) amountInput.getTag() < app.currentUser.rewardPaypalCash) {
            Toast.makeText(getContext(), R.string.coin_lower_than_allowed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends the verified paypalEmail and the tagged amount. The input text is not sent.
        app.apiClient.refundPaypal(getContext(), app.currentUser.uid, paypalEmail, (int) amountInput.getTag(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ApiClient.ApiResult res) {
                        ApiClient.PointResult result = (ApiClient.PointResult) res;
                        // currentUser lives on the application object, so the new balances are
                        // seen by anything else that reads it.
                        app.currentUser.point = result.point;
                        app.currentUser.cash = result.cash;
                        ((RefundActivity) getActivity()).updatePointTitle();
                        Toast.makeText(getContext(), R.string.paypal_exchange_success,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void bindViews(View view) {

        paypalInput = view.findViewById(R.id.email_input);
        SharedPreferences preferences = getContext()
            .getSharedPreferences("refund_email",
                Context.MODE_PRIVATE);
        String savedPaypal = preferences.getString("paypal", "");
        paypalInput.setText(savedPaypal);

        verifyButton = view.findViewById(R.id.submit_button);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //키보드를 숨긴다
                KeyboardUtils.hideKeyboard(getActivity());

                verifyPaypal(paypalInput.getText().toString());
            }
        });

        amountInput = view.findViewById(R.id.amount_input);
        // Seeds the tag before the watcher is added, so submitRefund and the buttons find an
        // Integer even if the text never changes.
        amountInput.setTag(app.currentUser.rewardPaypalCash);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A value that does not parse, such as a number too large for int, throws, and the
                // empty catch leaves the tag and fee as they were.
                try {
                    int amount = 0;
                    if (s.toString().length() > 0) {
                        // Commas are removed because the buttons and the initial setText write the
                        // amount with grouping separators. An empty field counts as 0.
                        amount = Integer.parseInt(s.toString().replace(",", ""));
                    }

                    amountInput.setTag(amount);
                    int fee = calculateFee(amount);
                    feeLabel.setText(String.format("%,d", fee));
                    feeLabel.setTag(fee);
                } catch (Exception e) {
                }
            }
        });

        feeLabel = view.findViewById(R.id.fee_label);
        // Only the tag is set here. The fee text is filled at the end of bindViews.
        feeLabel.setTag(calculateFee(app.currentUser.rewardPaypalCash));

        view.findViewById(R.id.submit_paypal_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRefund();
            }
        });

        view.findViewById(R.id.increase_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by 10000, capped at the user's cash. The cap can land below
                // rewardPaypalCash, and submitRefund then rejects the amount.
                int newValue = (int) amountInput.getTag() + 10000;

                if (newValue > app.currentUser.cash) {
                    newValue = app.currentUser.cash;
                }

                int fee = calculateFee(newValue);

                // The tag is set before setText, so it is correct even if the watcher, which runs
                // on setText, cannot parse the formatted text.
                amountInput.setTag(newValue);
                amountInput.setText(NumberFormat.getNumberInstance().format(newValue));
                feeLabel.setTag(fee);
                feeLabel.setText(NumberFormat.getNumberInstance().format(fee));
            }
        });

        view.findViewById(R.id.decrease_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 10000 but not below rewardPaypalCash, or below cash when cash is smaller.
                // Example: with rewardPaypalCash 50000 and cash 30000, the result is 30000.
                int newValue = (int) amountInput.getTag() - 10000;

                if (newValue < app.currentUser.rewardPaypalCash) {
                    newValue = Math.min(app.currentUser.rewardPaypalCash, app.currentUser.cash);
                }

                int fee = calculateFee(newValue);

                // The tag is set before setText for the same reason as in the increase handler.
                amountInput.setTag(newValue);
                amountInput.setText(NumberFormat.getNumberInstance().format(newValue));
                feeLabel.setTag(fee);
                feeLabel.setText(NumberFormat.getNumberInstance().format(fee));
            }
        });

        // Starts at rewardPaypalCash. This runs last so that the watcher and feeLabel are both in place
        // when setText fires.
        int value = app.currentUser.rewardPaypalCash;
        int fee = calculateFee(value);
        amountInput.setText(NumberFormat.getNumberInstance().format(value));
        amountInput.setTag(value);
        feeLabel.setText(NumberFormat.getNumberInstance().format(fee));
        feeLabel.setTag(fee);
    }

    // paypal Email의 유효성을 검사한다
    private void verifyPaypal(final String email) {
        if (StringUtils.isEmpty(email)) {
            Toast.makeText(getContext(), R.string.enter_paypal_email, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CommonUtils.isValidEmail(email)) {
            Toast.makeText(getContext(), R.string.invalid_paypal_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // onSuccess opens EmailVerifyDialog, whose listener saves the address once the user
        // confirms it.
        app.apiClient.verifyEmail(getContext(), app.currentUser.uid, email, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code, String message) {
                // Code 100 saves the address without the dialog. There is no early return, so the
                // server message is shown afterwards as well.
                if (code == 100) {
                    savePaypal(email);
                }

                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                new EmailVerifyDialog(getContext(), email, emailListener).show();
            }
        });
    }

    //코인수에 따라 수수료를 계산한다.
    private int calculateFee(int coins) {
        // Integer division truncates. Example: 50000 coins give 45, since 45 * 1100 = 49500, and
        // any amount below 1100 gives 0.
        return coins / 1100;
    }

    // 페이팔 Email을 저장하고 Email입력칸을 비류동상태로 한다.
    private void savePaypal(String email) {
        paypalEmail = email;

        // Disabling the button and the input keeps the shown address equal to paypalEmail for the
        // life of the view.
        verifyButton.setText(R.string.paypal_verified);
        verifyButton.setEnabled(false);
        paypalInput.setEnabled(false);

        // 선택한 입금계정을 저장한다.
        SharedPreferences preferences = getContext()
            .getSharedPreferences("refund_email",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("paypal", email);
        // commit writes synchronously. GiftRefundFragment uses the same preferences file with the
        // key "gift".
        editor.commit();
    }
}
