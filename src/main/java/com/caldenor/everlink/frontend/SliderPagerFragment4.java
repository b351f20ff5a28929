/*
 * Shows the fourth onboarding page as a fixed layout with no input fields or listeners, inflated
 * without attaching it to the container.
 */
package com.caldenor.everlink.frontend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldenor.everlink.R;

public class SliderPagerFragment4 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.first_time_use_page4, container, false);
    }
}
