/*
 * Holds the pager's pages in two lists that setData replaces together. Page count and items come
 * only from the fragment list, while titles are looked up by position.
 */
package com.miterex.americana.views;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments and their tab titles. There is one page per fragment;
 * titles beyond the fragments are ignored.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setData(ArrayList<String> titles, ArrayList<Fragment> fragments) {
        // Null becomes an empty list, so a null fragment list leaves the pager with zero pages.
        // The caller's own lists are kept rather than copied.
        this.titles = titles != null ? titles : new ArrayList<String>();
        this.fragments = fragments != null ? fragments : new ArrayList<Fragment>();
        // Needed so the pager reads the new count and items again.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With three fragments and two titles, page 2 gets a null title.
        if (position >= 0 && position < titles.size()) {
            return titles.get(position);
        }
        return null;
    }
}
