/*
 * Stand-in for the RtlViewPager library class com.booking.rtlviewpager.RtlViewPager (not served by
 * any registry). Written from the app's calls only: it is an androidx ViewPager, so
 * TabLayout.setupWithViewPager and FragmentPagerAdapter work unchanged.
 *
 * It does not reorder pages in a right-to-left layout: ProductsFragment orders both the tab
 * titles and the pages itself for Arabic, and TabLayout itself lays the tabs out from the right.
 */
package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
