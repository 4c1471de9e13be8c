package com.ixlefen.meeting.adapter;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Country spinner rows: each name is shown in the row layout's country_name TextView.
 */
public class CountryArrayAdapter extends ArrayAdapter<String> {

    public CountryArrayAdapter(Context context, int resource, List<String> countries) {
        super(context, resource, R.id.country_name, countries);
    }
}
