/*
 * Fetches notices from a server and shows them in a full-screen dialog that pages through one
 * image per notice. fetchNotices posts category, class and market to host. For each non-empty
 * "auto" or "manual" array in the reply it calls showIfNeeded, which opens a dialog unless a
 * stored "day_after" time is still ahead. The dialog holds its notices both in a field and as a
 * JSON string in its arguments, and onCreate reloads them from the arguments. Its adapter builds
 * one NoticeImageFragment per notice, while the buttons, dot indicators and page listener keep the
 * current position in step.
 */
package com.selnedor.ui;

import cz.msebera.android.httpclient.Header;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialogFragment extends DialogFragment implements View.OnClickListener {

    /** Server of the notices and their images; a program sets it to its own before fetchNotices. */
    public static String host = "https://announcements.example/";

    /**
     * Set by showIfNeeded on the new dialog, then replaced in onCreate by the activity the
     * fragment is attached to.
     */
    private AppCompatActivity activity = null;
    /**
     * The adapter's page count, the dot count and the button visibility are all taken from this
     * array, so it must be set before onCreateView runs.
     */
    private JSONArray notices = null;

    LinearLayout indicatorLayout;
    ImageButton previousButton;
    ImageButton nextButton;

    ViewPager viewPager;
    NoticePagerAdapter adapter;
    /**
     * One dot per page, indexed the same as pager positions; only the current page's dot uses the
     * selected drawable.
     */
    ImageView[] dots;

    /**
     * With synchronous mode off, the library posts callbacks back to the thread that created the
     * handler, which lets the callbacks below show Toasts.
     */
    public static abstract class NoticeResponseHandler extends JsonHttpResponseHandler {
        @Override
        public boolean getUseSynchronousMode() {
            return false;
        }
    }

    /**
     * Utils.init must run before showIfNeeded uses SPUtils. bShowForce opens the dialog even while
     * the stored "day_after" time lies in the future.
     */
    public static void fetchNotices(AppCompatActivity activity, int category, int class_, String market, boolean bShowForce) {
        Utils.init((Application) activity.getApplicationContext());
        AsyncHttpClient client = new AsyncHttpClient();

        String proxyHost = System.getProperty("http.proxyHost");
        // A proxy is used only when the http.proxyHost system property is non-empty, and
        // http.proxyPort must then hold an integer or parseInt throws.
        if (proxyHost != null && !proxyHost.isEmpty()) {
            String proxyPort = System.getProperty("http.proxyPort");
            client.setProxy(proxyHost, Integer.parseInt(proxyPort));
        }

        final RequestParams params = new RequestParams();
        params.put("category", category);
        params.put("class", class_);
        params.put("market", market);
        // The request URL is host followed by the API path, so host must end with a slash.
        client.post(host + "api/notice/getNotices", params, new NoticeResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The "(2)" suffix tells this failure, where the body was not JSON, apart from the
                // JSON error failure below, which shows the bare message.
                String result = activity.getString(R.string.msg_network_error) + "(2)";
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int resultCode = response.getInt("result_code");
                    // Any non-zero result_code is a server-side refusal, and its result_msg is
                    // shown instead of notices.
                    if (resultCode != 0) {
                        String resultMessage = response.getString("result_msg");
                        Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    JSONObject resultData = (JSONObject) response.get("result_data");
                    // Both arrays are checked in turn, so when "auto" and "manual" are both
                    // non-empty, two dialogs are opened.
                    if (resultData.has("auto")) {
                        JSONArray notices = resultData.getJSONArray("auto");
                        if (notices.length() > 0) {
                            showIfNeeded(activity, notices, bShowForce);
                        }
                    }

                    if (resultData.has("manual")) {
                        JSONArray notices = resultData.getJSONArray("manual");
                        if (notices.length() > 0) {
                            showIfNeeded(activity, notices, bShowForce);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // This also catches replies that lack result_code, result_data or the expected
                    // array types.
                    Toast.makeText(activity, R.string.msg_jsonparse_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(activity, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            }

        });
    }

    public class NoticePagerAdapter extends FragmentStatePagerAdapter {

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                JSONObject noticeInfo = notices.getJSONObject(position);
                NoticeImageFragment fragment = new NoticeImageFragment();
                fragment.setContent(
                        host + noticeInfo.getString("image_url"),
                        noticeInfo.getString("text"),
                        noticeInfo.getString("link_url")
                );
                return fragment;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A notice missing image_url, text or link_url yields null for that page.
            return null;
        }

        @Override
        public int getCount() {
            return notices.length();
        }
    }

    /**
     * Adds one dot per page to the indicator row, marks the first as selected and sets the buttons
     * for position 0.
     */
    private void setupIndicators() {
        int count = adapter.getCount();
        dots = new ImageView[count];

        for (int i = 0; i < count; ++i) {
            dots[i] = new ImageView(activity);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(4, 0, 4, 0);
            indicatorLayout.addView(dots[i], params);
        }

        // This needs at least one notice; fetchNotices only shows non-empty arrays.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        // update button state
        previousButton.setVisibility(View.GONE);
        // With a single notice there is nowhere to page to, so the next button and the dots are
        // hidden.
        nextButton.setVisibility((notices.length() > 1) ? View.VISIBLE : View.GONE);
        indicatorLayout.setVisibility((notices.length() > 1) ? View.VISIBLE : View.GONE);
    }

    private static void showIfNeeded(AppCompatActivity activity, JSONArray notices, boolean bShowForce) {
        final String prefsName = "matenotice";
        // Milliseconds since the epoch, the same unit the "don't show today" button stores.
        long today = Calendar.getInstance().getTimeInMillis();

        // hide if current time < day_after
        if (bShowForce || SPUtils.getInstance(prefsName).getLong("day_after") <= today) {
            NoticeDialogFragment dialog = new NoticeDialogFragment();
            dialog.activity = activity;
            dialog.notices = notices;
            // Kept in the arguments too, so a dialog re-created by the system has its notices.
            Bundle args = new Bundle();
            // The array is stored as its JSON text, since a Bundle cannot hold a JSONArray
            // directly.
            args.putString("notices", notices.toString());
            dialog.setArguments(args);
            // The full-window size and the transparent background are applied later, in onStart.
            dialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
            try {
                // An exception from show is printed, and the dialog is simply not shown.
                dialog.show(activity.getSupportFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(View view) {
        indicatorLayout = view.findViewById(R.id.llIndicator1);
        previousButton = view.findViewById(R.id.btPrevious1);
        nextButton = view.findViewById(R.id.btNext1);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        view.findViewById(R.id.btDontShowToday1).setOnClickListener(this);
        view.findViewById(R.id.btClose1).setOnClickListener(this);

        viewPager = view.findViewById(R.id.container1);
        // Page fragments belong to this dialog's child manager, so they are removed with it.
        adapter = new NoticePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With 3 pages, selecting position 2 hides next and shows previous, while
                // selecting 0 hides previous and shows next.
                nextButton.setVisibility(position == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
                previousButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                for (int i = 0; i < adapter.getCount(); ++i) {
                    dots[i].setImageDrawable(getResources().getDrawable(
                            i == position ? R.drawable.selecteditem_dot : R.drawable.nonselecteditem_dot
                    ));
                }
            }
        });

        // This runs after the adapter is created because it reads the page count from it.
        setupIndicators();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        try {
            // The arguments string written by showIfNeeded replaces the field, so the notices
            // survive re-creation. A parse failure leaves notices null.
            notices = new JSONArray(getArguments().getString("notices"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the view is inflated and attached to the
        // dialog window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_notice1, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is used as a plain embedded fragment rather
        // than as a dialog.
        if (dialog == null) {
            return;
        }

        // fill activity
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // MATCH_PARENT on both axes together with the transparent background makes the dialog
        // cover the whole activity window.
        params.horizontalMargin = 0.0f;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        final String prefsName = "matenotice";
        if (id == R.id.btPrevious1) {
            // show prev image
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        } else if (id == R.id.btNext1) {
            // show next image
            if (viewPager.getCurrentItem() != adapter.getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        } else if (id == R.id.btDontShowToday1) {
            long day_after = Calendar.getInstance().getTimeInMillis();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before being added to the
            // long.
            day_after += 24 * 60 * 60 * 1000;

            // hide if current time < day_after
            SPUtils prefs = SPUtils.getInstance(prefsName);
            // showIfNeeded compares against this value, so no dialog opens until a day has passed
            // unless bShowForce is set.
            prefs.put("day_after", day_after);
            dismiss();
        } else if (id == R.id.btClose1) {
            dismiss();
        }
    }
}
