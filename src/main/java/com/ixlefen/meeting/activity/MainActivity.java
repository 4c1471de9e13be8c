package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.AboutDialog;
import com.ixlefen.meeting.dialog.CheckInAlertDialog;
import com.ixlefen.meeting.dialog.ProfileEventDialog;
import com.ixlefen.meeting.dialog.QuitAlertDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.fragment.ChargeFragment;
import com.ixlefen.meeting.fragment.LiveUserFragment;
import com.ixlefen.meeting.fragment.MessageListFragment;
import com.ixlefen.meeting.fragment.MomentFragment;
import com.ixlefen.meeting.fragment.TalkTabsFragment;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.User;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen: the tab fragments behind a bottom menu, their toolbars, the screens and dialogs
 * they ask for, and in-app purchases.
 */
public class MainActivity extends BillingActivity {
    private MyApplication app;
    private BottomNavigationView bottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (MyApplication) getApplicationContext();
        // Every sign-in (typed, saved or by registration) ends here, so the chat connects here.
        if (!app.xmppClient.isConnected()) {
            app.xmppClient.start();
        }

        bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });

        initBilling();
        EventBus.getDefault().register(this);
        showTypeTab(getIntent());
        checkIn();
        if (app.currentUser.profileEventAttended == 0 && getSharedPreferences("profile_event_dialog", MODE_PRIVATE)
                .getLong("day_after", 0) <= System.currentTimeMillis()) {
            ProfileEventDialog.show(this);
        }
    }

    /** The day's check-in: the server adds its points once a day and refuses it again until tomorrow. */
    private void checkIn() {
        app.apiClient.checkin(this, app.currentUser.uid, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                app.currentUser.point = ((ApiClient.PointResult) result).point;
                app.currentUser.saveToPreferences(MainActivity.this);
                EventBus.getDefault().post(new Events.ErrorEvent(app.currentUser.point));
                CheckInAlertDialog.showCentered(MainActivity.this);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTypeTab(intent);
    }

    /** The "tab" asked for (a menu id), else a push notification's "type" (any but 0) opens the messages tab; otherwise the live users. */
    private void showTypeTab(Intent intent) {
        bottomMenu.setSelectedItemId(intent.getIntExtra("tab", intent.getIntExtra("type", 0) != 0 ? R.id.menu_messages : R.id.menu_live));
    }

    private void showTab(int menuId) {
        Fragment tab = menuId == R.id.menu_moment ? new MomentFragment()
                : menuId == R.id.menu_talk ? new TalkTabsFragment()
                : menuId == R.id.menu_messages ? new MessageListFragment()
                : menuId == R.id.menu_charge ? new ChargeFragment()
                : LiveUserFragment.newInstance(3);
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, tab).commit();
        showBottomMenu();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        releaseBilling();
        super.onDestroy();
    }

    /** Makes the fragment's toolbar the action bar; withAreaFilter adds the custom view holding ivAreaFilter. */
    public void setupActionBar(Toolbar toolbar, boolean withAreaFilter) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(withAreaFilter);
        if (withAreaFilter) {
            actionBar.setCustomView(R.layout.actionbar_area_filter);
        }
    }

    public void hideBottomMenu() {
        bottomMenu.setVisibility(View.GONE);
    }

    public void showBottomMenu() {
        bottomMenu.setVisibility(View.VISIBLE);
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commit();
    }

    public void popFragmentBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    public void showUserMenuDialog(User user) {
        UserProfileDialog.newInstance(this, user).show(getSupportFragmentManager(), null);
    }

    public void showProfileImage(User user) {
        openImageViewer(new ArrayList<>(Collections.singletonList(user.profileImage)), 0);
    }

    public void openImageViewer(ArrayList<String> images, int selected) {
        startActivity(new Intent(this, ImageViewActivity.class).putStringArrayListExtra("image_list", images).putExtra("selected_id", selected));
    }

    public void openRandomSearch(int favSex) {
        startActivity(new Intent(this, VideoRandomSearchActivity.class).putExtra("fav_sex", favSex));
    }

    @Override
    void deliverProduct(final String productId, String orderId, String data, String signature) {
        app.apiClient.purchaseItem(this, app.currentUser.uid, productId, orderId, data, signature, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                consumePurchase(productId);
                app.currentUser.point = ((ApiClient.PurchaseResult) result).point;
                app.currentUser.saveToPreferences(MainActivity.this);
                EventBus.getDefault().post(new Events.ErrorEvent(app.currentUser.point));
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() != R.id.main_menu) {
            return super.onOptionsItemSelected(item);
        }
        // The menu lists these screens in this order (orderInCategory), then the about dialog.
        Class<?>[] screens = {ProfileActivity.class, NotifySettingActivity.class, SupportActivity.class,
                RefundActivity.class, TermsActivity.class, MessageListActivity.class};
        if (item.getOrder() < screens.length) {
            startActivity(new Intent(this, screens[item.getOrder()]));
        } else {
            AboutDialog.newInstance(this).show(getFragmentManager(), null);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        QuitAlertDialog.show(this, new QuitAlertDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    /**
     * Posted when points run short (e.g. ProfileActivity's charge button), often from a screen in front of
     * this one: brings the home screen to the front, where onNewIntent opens the charge tab once it can.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeRequested(Events.DisconnectEvent event) {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tab", R.id.menu_charge));
    }

    /** Posted by ProfileEventDialog to go to the profile. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileRequested(Events.TypingEvent event) {
        startActivity(new Intent(this, ProfileActivity.class));
    }
}
