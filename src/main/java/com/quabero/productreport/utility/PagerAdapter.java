/*
 * Supplies the tab fragments of a FragmentPagerAdapter: position 0 builds a ProductsFragment and
 * position 1 a ReportFragment, while getCount limits the pager to those two positions.
 */
package com.quabero.productreport.utility;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quabero.productreport.fragment.ProductsFragment;
import com.quabero.productreport.fragment.ReportFragment;

public class PagerAdapter extends FragmentPagerAdapter {
    private final Integer PAGE_COUNT = 2; // number of tab fragments
    private FragmentManager fragmentManager;

    public PagerAdapter(FragmentManager fm) {
        super(fm);
        // Kept so callers can reach the same manager through getFragmentManager.
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        switch (position) {
            // Tab Products
            case 0:
                fragment = new ProductsFragment();
                break;
            // Tab Report
            case 1:
                fragment = new ReportFragment();
                break;
            default:
                // Not reached through the pager while getCount returns 2; any other position
                // yields null.
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

}
