/*
 * Builds a two-page pager whose pages FragmentPagerAdapter creates on demand in the child fragment
 * manager: page 0 is step one and any other position is step two. Steps reach other pages through
 * selectPage, which needs onCreateView to have run, since viewPager is set there.
 */
package com.zalmelio.maashakti.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.utils.CustomViewPager;

/**
 * Holds the registration steps as pages. Swiping is off, so only the steps' Next and Back buttons
 * move between pages.
 */
public class RegistrationFragment extends Fragment {

    private CustomViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the pager itself, so the inflated view is cast and returned as the
        // fragment's view.
        viewPager = (CustomViewPager) inflater.inflate(R.layout.fragment_registration, container, false);
        viewPager.setPagingEnabled(false);
        // The child fragment manager ties the pages' lifecycle to this fragment instead of to the
        // activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives step two; getCount limits positions to 0 and 1.
                if (position == 0) {
                    return RegistrationStep1Fragment.newInstance("step1");
                }
                return RegistrationStep2Fragment.newInstance("step2");
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        return viewPager;
    }

    /**
     * A page past the last one leaves the pager on its last page.
     */
    public void selectPage(int page) {
        viewPager.setCurrentItem(page);
    }
}
