/*
 * Collects bank refund details and an amount, checks them, asks for confirmation and sends them
 * through app.apiClient.refundBank. The amount is kept as an Integer tag on cashInput, and the
 * field text is only its formatted display; the text watcher, the plus and minus buttons and
 * restoreInfo each rewrite that tag and the fee view together. saveInfo writes the entered details
 * to the "refund_info" preferences, and restoreInfo reads them back at the end of bindViews, so
 * the form reopens with the last values. After a successful refund the user's point and cash are
 * replaced from the reply and the hosting RefundActivity refreshes its title.
 */
package com.ixlefen.meeting.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.utils.StringUtils;

import java.text.NumberFormat;

public class RefundFragment extends Fragment {

    MyApplication app;                // 애플리케이션 Context

    private TextView bankNameView, feeView;
    /**
     * saveInfo, the buttons and submitRefund read the amount from cashInput's tag, not its text,
     * and each casts it, so the tag must hold an Integer.
     */
    private EditText bankHolderInput, phoneInput, citizenIdInput, addressInput, accountInput, cashInput;

    public RefundFragment() {
    }

    public static RefundFragment newInstance() {
        RefundFragment fragment = new RefundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes each field under a fixed key in the "refund_info" store. It runs before the
     * confirmation dialog and again after a successful refund, so the values are kept even if the
     * user then declines.
     */
    private void saveInfo() {
        SPUtils spUtils = SPUtils.getInstance("refund_info");
        spUtils.put("bank_holder", bankHolderInput.getText().toString());
        spUtils.put("phone_number", phoneInput.getText().toString());
        spUtils.put("citizen_id", citizenIdInput.getText().toString());
        spUtils.put("address", addressInput.getText().toString());
        spUtils.put("bank", bankNameView.getText().toString());
        spUtils.put("account_number", accountInput.getText().toString());
        spUtils.put("withdraw_cash", (int) cashInput.getTag());
    }

    /**
     * Mirrors saveInfo key for key. Setting cashInput's text fires the text watcher, which parses
     * the formatted text into the tag; the setTag calls after it then write the exact value again,
     * so the tag holds cash even if that parse fails.
     */
    private void restoreInfo() {
        SPUtils spUtils = SPUtils.getInstance("refund_info");
        bankHolderInput.setText(spUtils.getString("bank_holder"));
        phoneInput.setText(spUtils.getString("phone_number"));
        citizenIdInput.setText(spUtils.getString("citizen_id"));
        addressInput.setText(spUtils.getString("address"));
        bankNameView.setText(spUtils.getString("bank"));
        accountInput.setText(spUtils.getString("account_number"));

        // With nothing saved, the amount starts at 0 and overrides the rewardBankCash tag set
        // earlier in bindViews.
        int cash = spUtils.getInt("withdraw_cash", 0);
        int fee = calculateFee(cash);

        cashInput.setText(NumberFormat.getNumberInstance().format(cash));
        cashInput.setTag(cash);
        feeView.setText(NumberFormat.getNumberInstance().format(fee));
        feeView.setTag(fee);
    }

    /**
     * Offers the entries of R.array.banks and looks the chosen index up in the same array, so the
     * bank text becomes one of those entries. Touching outside the dialog or pressing back closes
     * it without changing the bank.
     */
    private void showBankPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("은행 선택");
        builder.setItems(R.array.banks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                bankNameView.setText(getResources().getStringArray(R.array.banks)[which]);

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }


    /**
     * Must run after app is set, because it reads app.currentUser.rewardBankCash for the starting
     * tag and fee. It ends with restoreInfo, which needs every view found here to be assigned
     * first.
     */
    private void bindViews(View view) {
        bankHolderInput = view.findViewById(R.id.option_bank_holder);
        phoneInput = view.findViewById(R.id.option_phone_number);
        citizenIdInput = view.findViewById(R.id.option_citizenid);
        addressInput = view.findViewById(R.id.option_address);
        accountInput = view.findViewById(R.id.option_account_number);

        bankNameView = view.findViewById(R.id.button_bank_name);
        bankNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBankPicker();
            }
        });

        cashInput = view.findViewById(R.id.option_withdraw_cash);
        // Seeds the tag with the minimum withdrawal so the buttons have an Integer to read even
        // before restoreInfo runs.
        cashInput.setTag(app.currentUser.rewardBankCash);
        cashInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Commas are removed before parsing, so "12,345" gives 12345 and an empty field
                // gives 0. Text that still fails to parse or overflows int throws, and the
                // exception is ignored, leaving the previous tag and fee in place.
                try {
                    int cash = 0;
                    if (editable.toString().length() > 0) {
                        cash = Integer.parseInt(editable.toString().replace(",", ""));
                    }

                    cashInput.setTag(cash);

                    int fee = calculateFee(cash);
                    feeView.setText(String.format("%,d", fee));
                    feeView.setTag(fee);
                } catch (Exception e) {
                }
            }
        });

        feeView = view.findViewById(R.id.text_fee);
        // Only the tag is set here; restoreInfo writes the fee text later.
        feeView.setTag(calculateFee(app.currentUser.rewardBankCash));

        // 전송 버튼 클릭
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRefund();
            }
        });

        // 플러스 버튼
        view.findViewById(R.id.btn_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps up by 10,000 and caps the result at the current balance. A tag of 45,000
                // with a balance of 50,000 becomes 50,000, not 55,000.
                int cash = (int) cashInput.getTag() + 10000;
                if (cash > app.currentUser.cash) {
                    cash = app.currentUser.cash;
                }

                int fee = calculateFee(cash);
                cashInput.setTag(cash);
                cashInput.setText(NumberFormat.getNumberInstance().format(cash));
                feeView.setTag(fee);
                feeView.setText(NumberFormat.getNumberInstance().format(fee));
            }
        });
        // 마이너스 버튼
        view.findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going down from 80,000 gives 70,000, which is kept as long as it is still at or
                // above rewardBankCash.
                int cash = (int) cashInput.getTag() - 10000;
                // Dropping below rewardBankCash resets to the minimum, or to the balance if that is
                // smaller. A minimum of 50,000 with a balance of 30,000 gives 30,000, which
                // submitRefund then rejects.
                if (cash < app.currentUser.rewardBankCash) {
                    cash = Math.min(app.currentUser.rewardBankCash, app.currentUser.cash);
                }

                int fee = calculateFee(cash);
                cashInput.setTag(cash);
                cashInput.setText(NumberFormat.getNumberInstance().format(cash));
                feeView.setTag(fee);
                feeView.setText(NumberFormat.getNumberInstance().format(fee));
            }
        });

        restoreInfo();
    }

    /**
     * Checks the six text fields in order and stops at the first empty one with a toast naming it.
     * It then requires the tagged amount to be at least rewardBankCash. Only when every check
     * passes does it save the form and open the two-button dialog, whose listener sends the
     * request.
     */
    private void submitRefund() {
        if (StringUtils.isEmpty(bankHolderInput.getText().toString())) {
            Toast.makeText(getContext(), "예금주명을 입력해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            Toast.makeText(getContext(), "휴대폰번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(citizenIdInput.getText().toString())) {
            Toast.makeText(getContext(), "주민번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(addressInput.getText().toString())) {
            Toast.makeText(getContext(), "주소를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(bankNameView.getText().toString())) {
            Toast.makeText(getContext(), "은행명을 선택 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(accountInput.getText().toString())) {
            Toast.makeText(getContext(), "계좌번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        int cash = (int) cashInput.getTag();
        if (cash < app.currentUser.rewardBankCash) {
            Toast.makeText(getContext(), String.format("%,d캐시이상 입력해주세요", app.currentUser.rewardBankCash), Toast.LENGTH_SHORT).show();
            return;
        }

        saveInfo();
        MessageDialog.createTwoButtons(
                getContext(),
                "환급신청", "환급신청하시겠습니까?", "예", "아니오",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field values are read again when the dialog button is clicked, not
                        // when the checks ran, and the amount is the tag at that moment.
                        app.apiClient.refundBank(
                                getContext(),
                                app.currentUser.uid,
                                bankHolderInput.getText().toString(),
                                phoneInput.getText().toString(),
                                citizenIdInput.getText().toString(),
                                addressInput.getText().toString(),
                                bankNameView.getText().toString(),
                                accountInput.getText().toString(),
                                (Integer) cashInput.getTag(),
                                new ApiClient.ApiCallback() {
                                    @Override
                                    public void onFailure(int code, String message) {
                                        // A failure only shows the server's message; the form and
                                        // the balances stay as they were.
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(ApiClient.ApiResult result) {
                                        // The reply is cast to PointResult, and its point and cash
                                        // replace the current user's values, so later plus-button
                                        // caps use the new balance.
                                        ApiClient.PointResult pointResult = (ApiClient.PointResult) result;
                                        app.currentUser.point = pointResult.point;
                                        app.currentUser.cash = pointResult.cash;

                                        saveInfo();

                                        ((RefundActivity)getActivity()).updatePointTitle();

                                        Toast.makeText(getContext(), R.string.message_saved, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                }
        );
    }

    // returns the amount unchanged
    private int calculateFee(int balance) {
        return balance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refund, container, false);

        // Set before bindViews, which reads app.currentUser.
        app = (MyApplication) getActivity().getApplicationContext();

        bindViews(view);

        return view;
    }
}
