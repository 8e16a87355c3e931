/*
 * Shows a list of media categories as swipeable pages, one page per category, each page a
 * MediaDataFragment. onCreateView reads the category list and the media kind from the arguments,
 * then calls initializeCategoryFragments. That method builds a title and a child fragment for each
 * category, binds them to the ViewPager through an adapter, and links the TabLayout to the pager.
 * The category title comes from the stored language preference, and the media kind decides whether
 * each page gets that category's videos or its photos.
 */
package com.miterex.americana.ui.fragments.mediaScreens;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.R;
import com.miterex.americana.data.video.VideoCategory;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.ViewPagerAdapter;

import java.util.ArrayList;

public class MediaCategoryFragment extends Fragment {

    /**
     * mediaType comes from the "mediaType" argument and must be non-null before
     * initializeCategoryFragments runs. It decides whether each page receives its category's
     * videos or its photos.
     */
    private String type, mediaType;

    private Dialog progressDialog;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Categories taken from the "data" argument. When that argument is absent this stays null and
     * no category pages are built.
     */
    private ArrayList<VideoCategory> dataList;

    public MediaCategoryFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_category, container, false);

        tabLayout = view.findViewById(R.id.sub_tab_layout);
        viewPager = view.findViewById(R.id.media_pager_layout);

        // Without arguments the inflated view is returned with an empty tab bar and an empty
        // pager.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mediaType = bundle.getString("mediaType");
                type = bundle.getString("type");

                dataList = bundle.getParcelableArrayList("data");

                // The dialog is dismissed at the end of initializeCategoryFragments, which runs
                // synchronously here, so it only covers building the tabs.
                progressDialog = Utilities.showProgressDialog(getActivity());

                initializeCategoryFragments();

            }
        }
        return view;
    }

    /**
     * Must run only after tabLayout, viewPager, dataList and mediaType are set, which is why it is
     * called at the end of the argument handling in onCreateView.
     */
    private void initializeCategoryFragments() {
        tabLayout.setupWithViewPager(viewPager);

        // The child fragment manager makes each page fragment belong to this fragment rather than
        // to the activity.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        ArrayList<Fragment> mFragments = new ArrayList<>();
        ArrayList<String> mTitles = new ArrayList<>();

        if (dataList != null) {

            for (int index=0; index<dataList.size(); index++) {

                // The language check runs once per category. Any stored value other than "en",
                // such as "ar", selects getName_ar.
                if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")) {
                    mTitles.add(dataList.get(index).getName_en());
                }else {
                    mTitles.add(dataList.get(index).getName_ar());
                }


                MediaDataFragment fragment = new MediaDataFragment();
                Bundle bundle = new Bundle();

                // With "video" the page gets getVideos, and with "photo" it gets getPhotos. Any
                // other value leaves "data" unset, so that page's MediaDataFragment shows no list.
                if (mediaType.equals("video")) {
                    bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) dataList.get(index).getVideos());
                }else if (mediaType.equals("photo")) {
                    bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) dataList.get(index).getPhotos());
                }

                bundle.putString("mediaType", mediaType);
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }

        }

        mTitles.add(getActivity().getResources().getString(R.string.media));
        mTitles.add(getActivity().getResources().getString(R.string.recipes));

        viewPagerAdapter.setData(mTitles, mFragments);

        viewPager.setAdapter(viewPagerAdapter);

        // Every callback moves the pager to the position of the tab it receives.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

    }

}
