/*
 * Overlay that lets the user choose a world or domestic area. The caller passes a click listener
 * and the current area through newInstance. Picking an option updates the radio images, hands the
 * tapped image view to that listener, and pops the overlay off the activity's back stack. Tapping
 * the backdrop closes it without a choice.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;

public class LiveAreaSelectFragment extends Fragment {

    @BindView(R.id.ivWorld)
    ImageView m_ivWorld;

    @BindView(R.id.ivDomestic)
    ImageView m_ivDomestic;

    View.OnClickListener listener;
    /**
     * -1 shows world as selected; any other value shows domestic.
     */
    int selectedArea = -1;

    MainActivity mainActivity;
    MyApplication app;

    /**
     * Listener and area live in plain fields, not the arguments Bundle, so a fragment recreated by
     * the system starts with no listener and area -1.
     */
    public static LiveAreaSelectFragment newInstance(View.OnClickListener listener, int area) {
        LiveAreaSelectFragment liveAreaSelectFragment = new LiveAreaSelectFragment();
        liveAreaSelectFragment.listener = listener;
        liveAreaSelectFragment.selectedArea = area;
        return liveAreaSelectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livearea_select, container, false);
        ButterKnife.bind(this, view);

        app = (MyApplication) getContext().getApplicationContext();
        mainActivity = (MainActivity) getActivity();

        updateAreaImages();
        return view;
    }

    void updateAreaImages() {
        // bt_radio_b marks the chosen option and bt_radio_a the other, as in onWorld and
        // onDomestic.
        if(selectedArea == -1) {
            m_ivWorld.setImageResource(R.drawable.bt_radio_b);
            m_ivDomestic.setImageResource(R.drawable.bt_radio_a);
        } else {
            m_ivWorld.setImageResource(R.drawable.bt_radio_a);
            m_ivDomestic.setImageResource(R.drawable.bt_radio_b);
        }
    }

    @OnClick(R.id.vwFragment)
    void onViewClick() {
        // Closes the overlay without calling the listener, so the caller's area stays unchanged.
        mainActivity.popFragmentBackStack();
    }

    @OnClick(R.id.btWorld)
    void onWorld() {
        m_ivWorld.setImageResource(R.drawable.bt_radio_b);
        m_ivDomestic.setImageResource(R.drawable.bt_radio_a);
        if(listener != null) {
            // The image view, not the button, is passed, so the receiver must compare against
            // R.id.ivWorld or R.id.ivDomestic.
            listener.onClick(m_ivWorld);
        }
        mainActivity.popFragmentBackStack();
    }

    @OnClick(R.id.btDomestic)
    void onDomestic() {
        m_ivWorld.setImageResource(R.drawable.bt_radio_a);
        m_ivDomestic.setImageResource(R.drawable.bt_radio_b);
        if(listener != null) {
            listener.onClick(m_ivDomestic);
        }
        mainActivity.popFragmentBackStack();
    }
}
