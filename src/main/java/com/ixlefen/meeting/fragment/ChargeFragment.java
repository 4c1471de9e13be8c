/*
 * Shows the user's point balance and a set of purchase rows, with the activity's action bar
 * hidden. On view creation it paints the cached balance from app.currentUser, then fetches fresh
 * charge info from the server and repaints. It also repaints whenever an ErrorEvent arrives, which
 * the push handler posts after raising the balance. Taps on the item rows are forwarded to the
 * hosting activity, which must be castable to both MainActivity and BillingActivity.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.BillingActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.Events;

import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeFragment extends Fragment {

    @BindView(R.id.tvTitle)
    TextView m_tvTitle;

    @BindView(R.id.tvMyPoint)
    TextView m_tvMyPoint;

    private MainActivity mainActivity;

    private MyApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge, container, false);
        ButterKnife.bind(this, view);

        // The host is cast to MainActivity here and to BillingActivity on purchase taps; a host
        // that is not both throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().hide();

        app = (MyApplication) mainActivity.getApplicationContext();

        // setupViews reads app.currentUser, so app has to be assigned before this call.
        setupViews(view);
        fetchMyPoint();
        setupListeners();

        // Register EventBus
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView. EventBus throws if the same subscriber is
        // registered twice without unregistering.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupListeners() {
    }

    private void setupViews(View view) {
        // INVISIBLE keeps the two rows' space in the layout; they stay bound to onClick, but their
        // handlers do nothing.
        view.findViewById(R.id.llItemAdSync).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.llItemTnk).setVisibility(View.INVISIBLE);

        // Grouping follows the default locale, for example 12345 shows as "12,345" in English.
        m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.currentUser.point));

        m_tvTitle.setShadowLayer(2, 2, 2, Color.GRAY);
    }

    @OnClick({R.id.llItem2, R.id.llItem3, R.id.llItem4, R.id.llItem5, R.id.llItem6, R.id.llItem7, R.id.llItemFbLike, R.id.llItemAdSync, R.id.llItemTnk})
    public void onClick(View view) {
        // Rows llItem2 to llItem7 map to purchaseItem(1) to purchaseItem(6); the like, AdSync and
        // Tnk rows start no purchase.
        switch (view.getId()) {
            case R.id.llItem2:
                ((BillingActivity) mainActivity).purchaseItem(1);
                return;
            case R.id.llItem3:
                ((BillingActivity) mainActivity).purchaseItem(2);
                return;
            case R.id.llItem4:
                ((BillingActivity) mainActivity).purchaseItem(3);
                return;
            case R.id.llItem5:
                ((BillingActivity) mainActivity).purchaseItem(4);
                return;
            case R.id.llItem6:
                ((BillingActivity) mainActivity).purchaseItem(5);
                return;
            case R.id.llItem7:
                ((BillingActivity) mainActivity).purchaseItem(6);
                return;
            case R.id.llItemFbLike:
                return;
            case R.id.llItemAdSync:
                onAdSyncClick();
                return;
            case R.id.llItemTnk:
                onTnkClick();
                return;
            default:
                return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyPointUpdated(Events.ErrorEvent errorEvent) {
        // Reads the balance from app.currentUser rather than the event, relying on the push
        // handler having stored the new value before posting.
        m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.currentUser.point));
    }

    private void fetchMyPoint() {
        // On success, point and cash are updated in memory only and not saved to preferences; a
        // failure is ignored, leaving the cached balance on screen.
        if(mainActivity != null) {
            app.apiClient.getChargeInfo(mainActivity, app.currentUser.uid, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(ApiClient.ApiResult result) {
                    ApiClient.ChargeInfoResult chargeInfoResult = (ApiClient.ChargeInfoResult) result;
                    app.currentUser.point = chargeInfoResult.point;
                    app.currentUser.cash = chargeInfoResult.cash;
                    m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.currentUser.point));
                }

                @Override
                public void onFailure(int resultCode, String message) {

                }
            });
        }
    }

    private void onTnkClick() {

    }

    private void onAdSyncClick() {

    }
}
