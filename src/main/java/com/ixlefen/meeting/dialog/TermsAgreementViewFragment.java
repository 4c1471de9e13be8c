/*
 * Shows one legal document, chosen by page index, in a full-screen dialog fragment with a title
 * and a web view. newInstance records the index. onCreateView inflates the layout, binds the
 * views, sets the title from a string table and loads the matching document from the API host in
 * the server_lang language. onStart then stretches the dialog window and clears its background,
 * and the close button dismisses it.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.api.ApiClient;

public class TermsAgreementViewFragment extends DialogFragment {
    @BindView(R.id.tvTitle)
    TextView m_tvTitle;
    @BindView(R.id.wbContent)
    WebView m_wvContent;
    /**
     * -1 means no page is chosen: the layout's own title stays and nothing is loaded. Valid pages
     * are 0 to 3; a larger index throws ArrayIndexOutOfBoundsException.
     */
    private int pageIndex = -1;

    public static TermsAgreementViewFragment newInstance(int page) {
        TermsAgreementViewFragment fragment = new TermsAgreementViewFragment();
        // set current page.
        fragment.pageIndex = page;
        return fragment;
    }

    @OnClick(R.id.btClose)
    void onClose() {
        dismiss();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_terms_agreement_view, container, false);
        ButterKnife.bind(this, view);

        if(pageIndex >-1){
            final int[] titles = new int[]{
                    R.string.terms_usage_agreement,
                    R.string.terms_privacy_policy,
                    R.string.terms_location_service,
                    R.string.terms_operator_access
            };
            m_tvTitle.setText(titles[pageIndex]);
            // Entries line up with the titles by index; for example page 1 with server_lang
            // "korean" loads API_HOST + "asset/doc/privacy_policy_korean.html".
            final String[] urls = new String[]{
                    ApiClient.API_HOST + "asset/doc/usage_agreement_" + getString(R.string.server_lang) + ".html",
                    ApiClient.API_HOST + "asset/doc/privacy_policy_" + getString(R.string.server_lang) + ".html",
                    ApiClient.API_HOST + "asset/doc/locationservice_agreement_" + getString(R.string.server_lang) + ".html",
                    ApiClient.API_HOST + "asset/doc/operator_access_right_100_" + getString(R.string.server_lang) + ".html",
            };
            m_wvContent.loadUrl(urls[pageIndex]);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (dialog == null) {
            return;
        }
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.horizontalMargin = 0.0f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        // A transparent window background leaves only the layout to draw the background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
