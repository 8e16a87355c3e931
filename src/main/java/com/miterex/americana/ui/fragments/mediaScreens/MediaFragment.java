/*
 * Runs the top-level media screen, hosted in HomeActivity. When a connection exists it adds two
 * fixed tabs (media and recipes) and loads either videos or photos, depending on the "type"
 * argument, through an asynchronous Retrofit call. The response is kept in videosResponse. The
 * first successful response shows a MediaCategoryFragment for the media list, and later tab
 * selections swap in one for the media or recipes list. Each of these goes into the activity's
 * category_continar container. Without a connection only a snack bar error is shown and no tabs
 * are added. onResume hides the activity's bottom tab layout.
 */
package com.miterex.americana.ui.fragments.mediaScreens;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.R;
import com.miterex.americana.data.video.VideosResponse;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.Utilities;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaFragment extends Fragment {

    /**
     * Shared between the Retrofit callbacks, which write it, and the tab listener, which reads it.
     * It stays null until a response body arrives.
     */
    private VideosResponse videosResponse;

    private TabLayout tabLayout;

    /**
     * Expected to be "video" or "photo". It is passed on as the "mediaType" of each
     * MediaCategoryFragment.
     */
    private String type;

    private Dialog progressDialog;

    public MediaFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);

        tabLayout = view.findViewById(R.id.first_videos_tab_layout);

        if (Utilities.isConnected(getContext())) {

            // Both tabs are added before the listener is registered, so the automatic selection of
            // the first tab fires no callback. The first content comes from the network callback
            // instead.
            tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.media)));
            tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.recipes)));

            if (getArguments() != null) {
                Bundle bundle = getArguments();
                if (bundle != null) {

                    type = bundle.getString("type");

                    // type must be non-null here. Any value other than "video" or "photo" starts
                    // no load and shows no progress dialog.
                    if (type.equals("video")) {
                        progressDialog = Utilities.showProgressDialog(getActivity());
                        loadVideosFromApi();
                    }else if (type.equals("photo")) {
                        progressDialog = Utilities.showProgressDialog(getActivity());
                        loadPhotosFromApi();
                    }

                }
            }

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                public void onTabSelected(TabLayout.Tab tab) {
                    // Nothing to show until the media has been loaded
                    if (videosResponse == null || videosResponse.getMessage() == null) {
                        return;
                    }
                    // Position 0 passes the media list with "type" "1", and position 1 passes the
                    // recipes list with "type" "2". A null list from the response passes no
                    // categories, so MediaCategoryFragment builds no category pages.
                    switch (tab.getPosition()){
                        case 0:
                            MediaCategoryFragment mediaCategoryFragment = new MediaCategoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("mediaType",type);
                            bundle.putString("type","1");
                            bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) videosResponse.getMessage().getMediaList());
                            mediaCategoryFragment.setArguments(bundle);
                            replaceTabLayoutFragments(mediaCategoryFragment);
                            break;
                        case 1:
                            MediaCategoryFragment recipeCategoryFragment = new MediaCategoryFragment();
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("mediaType",type);
                            bundle2.putString("type","2");
                            bundle2.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) videosResponse.getMessage().getRecipesList());
                            recipeCategoryFragment.setArguments(bundle2);
                            replaceTabLayoutFragments(recipeCategoryFragment);
                            break;
                        default:
                            break;

                    }
                }

                public void onTabUnselected(TabLayout.Tab tab) {

                }

                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }else {
            // The activity cast requires this fragment to be hosted in HomeActivity.
            Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.network_massage), null, null);
        }


        return view;
    }

    /**
     * Builds the API service from the shared client and enqueues getAllVideos, so the result
     * arrives later in one of the two callbacks.
     */
    private void loadVideosFromApi() {

        ApiInterface apiInterface =
                ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);

        Call<VideosResponse> call = apiInterface.getAllVideos();


        call.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {

                // The dialog is dismissed before the isAdded check, so it closes even when the
                // fragment has been detached while the call was running.
                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();
                // After detachment getActivity would return null, so the callback stops here
                // before touching the activity or its resources.
                if (!isAdded()) return;

                if (response != null) {
                    videosResponse = response.body();
                    // Only the media list is required for the first display. The recipes list is
                    // read only when tab 1 is selected.
                    if (videosResponse != null && videosResponse.getMessage() != null && videosResponse.getMessage().getMediaList() != null) {

                        MediaCategoryFragment mediaCategoryFragment = new MediaCategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("mediaType", type);
                        bundle.putString("type", "1");
                        bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) videosResponse.getMessage().getMediaList());
                        mediaCategoryFragment.setArguments(bundle);
                        // This initial content matches tab 0, the tab selected automatically when
                        // the tabs were added.
                        replaceTabLayoutFragments(mediaCategoryFragment);

                    }

                }

            }

            @Override
            public void onFailure(Call<VideosResponse> call, Throwable t) {

                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;

                Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.network_massage), null, null);
            }
        });


    }

    /**
     * Follows the same flow as loadVideosFromApi but calls getAllPhotos. The result goes into the
     * same videosResponse field and is shown from its media list.
     */
    private void loadPhotosFromApi() {

        ApiInterface apiInterface =
                ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);

        Call<VideosResponse> call = apiInterface.getAllPhotos();


        call.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {

                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;

                if (response != null) {
                    videosResponse = response.body();
                    if (videosResponse != null && videosResponse.getMessage() != null && videosResponse.getMessage().getMediaList() != null) {

                        MediaCategoryFragment mediaCategoryFragment = new MediaCategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("mediaType", type);
                        bundle.putString("type", "1");
                        bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) videosResponse.getMessage().getMediaList());
                        mediaCategoryFragment.setArguments(bundle);
                        replaceTabLayoutFragments(mediaCategoryFragment);

                    }

                }

            }

            @Override
            public void onFailure(Call<VideosResponse> call, Throwable t) {

                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;

                Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.network_massage), null, null);
            }
        });


    }

    /**
     * Replaces whatever occupies category_continar in the activity's fragment manager.
     * commitAllowingStateLoss lets this run even when a network callback arrives after the
     * activity has saved its state, but the change may then be lost on restore.
     */
    public void replaceTabLayoutFragments(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.category_continar, fragment).commitAllowingStateLoss();

    }

    /**
     * The cast requires HomeActivity. The bottom tab layout is hidden each time this screen
     * resumes, not just once.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity)getActivity()).hideBottomTablayout();

    }

}
