package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.meeting.api.ApiClient;

public class TermsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(new TermsAdapter(
                toolbar.getContext(),
                getResources().getStringArray(R.array.temrs_type)));
        // Each selection replaces the container with the document at that spinner position. The
        // order of temrs_type must match the URL list in TermsFragment.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TermsFragment.newInstance(position))
                        .commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A spinner adapter built on the toolbar's context. Drop-down rows are inflated with
     * dropDownHelper's inflater, and the drop-down theme getter and setter delegate to that
     * helper.
     */
    private static class TermsAdapter extends ArrayAdapter<String> implements
            ThemedSpinnerAdapter {
        private final ThemedSpinnerAdapter.Helper dropDownHelper;

        public TermsAdapter(Context context, String[] objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            this.dropDownHelper = new ThemedSpinnerAdapter.Helper(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses convertView when one is given, and inflates only for new rows.
            if (convertView == null) {
                // Inflate the drop down using the helper's LayoutInflater
                LayoutInflater inflater = dropDownHelper.getDropDownViewInflater();
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent,
                        false);
            } else {
                view = convertView;
            }

            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
            return view;
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            return this.dropDownHelper.getDropDownViewTheme();
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            this.dropDownHelper.setDropDownViewTheme(theme);
        }
    }

    /**
     * Fragment showing one terms document in a web view.
     */
    public static class TermsFragment extends Fragment {
        private int sectionNumber;

        public static TermsFragment newInstance(int sectionNumber) {
            TermsFragment fragment = new TermsFragment();
            Bundle args = new Bundle();
            // The index is kept in the argument bundle under "section_number" and read back when
            // the fragment is created.
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public TermsFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_terms, container, false);
            // Indexed by sectionNumber, which must be 0 to 3. Each URL is the API host, a document
            // name and the R.string.lang value, for example "privacy_policy_" + lang + ".html".
            String[] documentUrls = {
                    ApiClient.API_HOST + "asset/doc/usage_agreement_" + getString(R.string.lang) + ".html",  // 사용자규약
                    ApiClient.API_HOST + "asset/doc/privacy_policy_" + getString(R.string.lang) + ".html", // 개인정보취급방침
                    ApiClient.API_HOST + "asset/doc/locationservice_agreement_" + getString(R.string.lang) + ".html", // 위치정보서비스리용약관
                    ApiClient.API_HOST + "asset/doc/operator_access_right_100_" + getString(R.string.lang) + ".html"
            };
            WebView webView = rootView.findViewById(R.id.webView);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.loadUrl(documentUrls[sectionNumber]);
            // A fully transparent background lets the layout behind the page show through.
            webView.setBackgroundColor(Color.TRANSPARENT);
            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // sectionNumber stays 0 when getArguments() returns null, so the first document is shown.
            if( getArguments() != null ) {
                sectionNumber = getArguments().getInt("section_number");
            }
        }
    }

}
