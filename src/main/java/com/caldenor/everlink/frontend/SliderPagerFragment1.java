/*
 * Shows one fixed first-time-use page inflated from a layout; it holds no state and its click
 * handler does nothing.
 */
package com.caldenor.everlink.frontend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldenor.everlink.R;

public class SliderPagerFragment1 extends Fragment implements View.OnClickListener {


    public SliderPagerFragment1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the host adds the returned view.
        return inflater.inflate(R.layout.first_time_use_page1, container, false);
    }

    @Override
    public void onClick(View v) {

    }
}
