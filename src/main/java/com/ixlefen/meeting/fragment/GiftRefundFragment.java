/*
 * Runs the gift-card exchange screen: the user enters an email, verifies it through the server and
 * an EmailVerifyDialog, picks one of five amounts with radio buttons and submits. The verify
 * button calls verifyEmail, which either saves the email directly or opens the dialog whose
 * listener saves it. saveEmail stores the address in the email field, locks the input and writes
 * it to the "refund_email" preferences under "gift". submitRefund will not send until that field
 * is set, so each new instance needs verification again even when the input was prefilled from
 * preferences. A successful refund updates the shared currentUser point and cash and asks
 * RefundActivity to refresh its title.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

// 환전신청/선물카드 페지
public class GiftRefundFragment extends Fragment {

    private TextView verifyButton;

    /**
     * Prefilled from preferences in bindViews and disabled once an email is saved.
     */
    private EditText emailInput;
    private RadioButton amount15kButton;
    private RadioButton amount30kButton;
    private RadioButton amount50kButton;
    private RadioButton amount100kButton;
    private RadioButton amount150kButton;

    MyApplication app;
    /**
     * Verified address sent with the refund. It stays null until saveEmail runs, and it is the
     * only thing submitRefund checks for verification.
     */
    private String email;

    public GiftRefundFragment() {
    }

    public static GiftRefundFragment newInstance() {
        GiftRefundFragment fragment = new GiftRefundFragment();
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
        View view = inflater.inflate(R.layout.fragment_gift_refund, container, false);

        // The application object holds the apiClient and currentUser used by every request on this
        // screen.
        app = (MyApplication) getActivity().getApplicationContext();

        bindViews(view);
        return view;
    }

    // Email인증대화창에 넘겨주는 콜백
    EmailVerifyDialog.VerifiedListener emailListener = new EmailVerifyDialog.VerifiedListener() {
        @Override
        public void onVerified(String email) {
            // The dialog reports the address it confirmed, which is then saved the same way as a
            // direct confirmation from the server.
            saveEmail(email);
        }
    };
    
    //환전신청 - 선물카드
    private void submitRefund() {
        if (StringUtils.isEmpty(emailInput.getText().toString())) {
            Toast.makeText(getContext(), R.string.enter_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // Text in the input is not enough, because email is only set after verification, so a
        // prefilled but unverified address stops here.
        if (StringUtils.isEmpty(email)) {
            Toast.makeText(getContext(), R.string.verify_email_first, Toast.LENGTH_SHORT).show();
            return;
        }

        MessageDialog.createWithResources(getContext(), R.string.title_point_exchange_confirm,
                R.string.message_point_exchange_confirm, R.string.yes, R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The amount is read only when the user confirms, so the radio choice at
                        // that moment counts. If no button is checked it stays 0 and that value is
                        // passed on.
                        int amount = 0;
                        if (amount15kButton.isChecked()) {
                            amount = 15000;

                        } else if (amount30kButton.isChecked()) {
                            amount = 30000;

                        } else if (amount50kButton.isChecked()) {
                            amount = 50000;

                        } else if (amount100kButton.isChecked()) {
                            amount = 100000;

                        } else if (amount150kButton.isChecked()) {
                            amount = 150000;
                        }

                        // Sends the verified email field rather than the input text. The two match
                        // because saveEmail disables the input.
                        app.apiClient.refundGift(getContext(), app.currentUser.uid, email, amount,
                                new ApiClient.ApiCallback() {
                                    @Override
                                    public void onFailure(int code, String message) {
                                        if (getContext() == null) return; // the screen was left
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(ApiClient.ApiResult res) {
                                        ApiClient.PointResult result = (ApiClient.PointResult) res;
                                        // currentUser lives on the application object, so the new
                                        // balances are seen by anything else that reads it.
                                        app.currentUser.point = result.point;
                                        app.currentUser.cash = result.cash;
                                        // Once the screen is left there is no title to refresh.
                                        if (getActivity() == null) return;
                                        ((RefundActivity) getActivity()).updatePointTitle();
                                        Toast.makeText(getContext(), R.string.point_exchange_success,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
    }

    private void bindViews(View view) {

        amount15kButton = view.findViewById(R.id.amount_15k_button);
        amount30kButton = view.findViewById(R.id.amount_30k_button);
        amount50kButton = view.findViewById(R.id.amount_50k_button);
        amount100kButton = view.findViewById(R.id.amount_100k_button);
        amount150kButton = view.findViewById(R.id.amount_150k_button);

        emailInput = view.findViewById(R.id.email_input);
        SharedPreferences preferences = getContext()
            .getSharedPreferences("refund_email",
                Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet, which leaves the input blank.
        String savedEmail = preferences.getString("gift", "");
        emailInput.setText(savedEmail);

        verifyButton = view.findViewById(R.id.submit_button);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //키보드를 감춘다.
                KeyboardUtils.hideKeyboard(getActivity());

                // Verifies whatever is in the input at click time, including a prefilled address.
                verifyEmail(emailInput.getText().toString());
            }
        });

        view.findViewById(R.id.submit_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitRefund();
            }
        });
    }

    //email을 확인한다.
    private void verifyEmail(final String email) {
        if (StringUtils.isEmpty(email)) {
            Toast.makeText(getContext(), R.string.enter_email, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CommonUtils.isValidEmail(email)) {
            Toast.makeText(getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // onSuccess means the user must still confirm in EmailVerifyDialog. onFailure with code
        // 100 skips the dialog and saves at once, and any other code only shows the server
        // message.
        app.apiClient.verifyEmail(getContext(), app.currentUser.uid, email, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code, String message) {
                // 코드가 100이면 email을 저장하고 끝낸다.
                if (code == 100) {
                    saveEmail(email);
                    return;
                }

                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                new EmailVerifyDialog(getContext(), email, emailListener).show();
            }
        });
    }

    // Email을 저장하고 email입력칸을 비류동상태로 둔다.
    private void saveEmail(String email) {
        this.email = email;

        // Disabling both controls stops re-verification and keeps the input equal to the saved
        // email until the fragment is recreated.
        verifyButton.setText(R.string.email_verified);
        verifyButton.setEnabled(false);
        emailInput.setEnabled(false);

        //입금계정을 저장한다.
        SharedPreferences preferences = getContext()
            .getSharedPreferences("refund_email",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gift", email);
        // commit writes synchronously, so the address is stored before the method returns.
        // PaypalRefundFragment uses the same preferences file with the key "paypal".
        editor.commit();
    }
}
