/*
 * Shows the current user's timeline in a RecyclerView that switches between a one-column list and
 * a two-column grid. Page one is loaded in onCreateView when connected and again on every resume,
 * and later pages are appended when the adapter reports reaching its last item. Both requests use
 * the Retrofit ApiInterface client with the stored user's id and update the views in their
 * callbacks. timelineDataList holds every loaded item: the first-page request replaces it, while
 * the next-page request appends to it and hands the whole list to the adapter. The EventBus
 * subscription lives from onResume to onPause and only closes the progress dialog or reports error
 * codes.
 */
package com.miterex.americana.ui.fragments.timelineScreens;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.timeline.TimeLineItem;
import com.miterex.americana.data.timeline.TimeLineResponse;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.TimelineAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimelineFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private TimelineAdapter timelineAdapter;
    ImageButton listImageButton, gridImageButton;
    private boolean isGrid;
    private TimeLineResponse timeLineResponse;
    /**
     * Shared by both requests; it is null until the first-page reply arrives, and loadNewPage
     * appends to it.
     */
    private List<TimeLineItem> timelineDataList;
    private EventBus bus = EventBus.getDefault();
    private Dialog progressDialog;
    private ProgressBar progressBar;
    LinearLayout errorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_timeline, container, false);
        intalizeViews(rootView);
        isGrid = false;
        // Span count 1 gives the list layout.
        changeRecycleView(1, isGrid);
        timelineAdapter.setLayoutTybe(isGrid);

        // The progress dialog is shown only when connected; offline, only a snackbar appears,
        // although onResume still requests page one.
        if (Utilities.isConnected(getContext())) {
            progressDialog = Utilities.showProgressDialog(getActivity());

            getTimelineDataFromAPI();
        } else {
            Utilities.showCustomSnackBarError(getContext(),((HomeActivity) getActivity()).getSnackBarLayout(),
                    getActivity().getString(R.string.alert),getActivity().getString(R.string.network_massage),null,null);
        }

        // The page number the adapter passes in is used as the page to request, and the bottom
        // spinner stays visible until that reply or failure.
        timelineAdapter.setOnReachingLastPhoto(new TimelineAdapter.onReachingLastPhoto() {
            @Override public void onReachingLast(int currentPage) {

                progressBar.setVisibility(View.VISIBLE);
                loadNewPage(currentPage);
            }
        });

        return rootView;
    }

    public void intalizeViews(View view) {
        // The adapter is created here because changeRecycleView attaches it right after this
        // method returns.
        timelineAdapter = new TimelineAdapter(getActivity());
        mRecyclerView = view.findViewById(R.id.timeline_recycler_view);
        listImageButton = view.findViewById(R.id.recycler_portal);
        gridImageButton = view.findViewById(R.id.recycler_landscape);
        progressBar = view.findViewById(R.id.progress_bar);
        errorLayout = view.findViewById(R.id.error_layout);

        listImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGrid = false;
                changeRecycleView(1, isGrid);
            }
        });
        gridImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGrid = true;
                changeRecycleView(2, isGrid);
            }
        });
    }

    /**
     * Builds a new GridLayoutManager on each switch, span 1 for the list and 2 for the grid,
     * reattaches the adapter and tells it the mode.
     */
    public void changeRecycleView(int spanCount, boolean isGrid) {

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        mRecyclerView.setAdapter(timelineAdapter);
        timelineAdapter.setLayoutTybe(isGrid);
    }

    public void loadNewPage(final int nextPageNumber) {

        final int userId = Utilities.getUserFromSharedPreferences(getContext()).getId();

        ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class).getNewPageUserTimeline(userId, nextPageNumber).enqueue(new Callback<TimeLineResponse>() {
            @Override public void onResponse(Call<TimeLineResponse> call, Response<TimeLineResponse> response) {
                // The spinner is hidden first so it disappears whatever the reply holds.
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    TimeLineResponse newPageResponse = response.body();
                    if (newPageResponse != null) {
                        int currentPage = newPageResponse.getMessage().getCurrentPage();
                        int lastPage = newPageResponse.getMessage().getLastPage();
                        List<TimeLineItem> newPageItems = newPageResponse.getMessage().getTimeLineItemList();
                        // Appends the new page to the items already shown, e.g. 10 loaded plus 10
                        // new gives 20, and passes the full list with the reply's current and last
                        // page numbers.
                        timelineDataList.addAll(newPageItems);
                        timelineAdapter.addNewApiResponse(timelineDataList, currentPage, lastPage);
                    }
                } else {
                    Log.d("timeline fragment", "response is null");
                }
            }

            @Override public void onFailure(Call<TimeLineResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * Called from onCreateView when connected and again from onResume, so a fresh connected start
     * requests page one twice.
     */
    public void getTimelineDataFromAPI() {
        int userId = Utilities.getUserFromSharedPreferences(getContext()).getId();
        Log.e("sam id", "" + userId);
        ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class).getUserTimeline(userId).enqueue(new Callback<TimeLineResponse>() {
            @Override
            public void onResponse(Call<TimeLineResponse> call, Response<TimeLineResponse> response) {
                // Checked because the onResume call runs without a dialog, leaving progressDialog
                // null or already dismissed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && response.body() != null) {
                    timeLineResponse = response.body();
                    if (timeLineResponse != null) {
                        errorLayout.setVisibility(View.GONE);
                        // Replaces the list with page one, dropping any pages appended earlier; an
                        // empty page shows the error layout instead of the adapter.
                        timelineDataList = timeLineResponse.getMessage().getTimeLineItemList();
                        if (timelineDataList.size() > 0) {
                            timelineAdapter.setApiResponse(timelineDataList, timeLineResponse.getMessage().getCurrentPage(),
                                    timeLineResponse.getMessage().getLastPage());
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<TimeLineResponse> call, Throwable t) {
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    errorLayout.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check keeps a second resume from registering again, which EventBus
        // rejects with an exception.
        if (!bus.isRegistered(this))
            bus.register(this);

        getTimelineDataFromAPI();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bus.isRegistered(this))
            bus.unregister(this);
    }

    /**
     * Receives any String posted on the default bus while registered and only closes the progress
     * dialog.
     */
    @Subscribe
    public void onDeleteEvent(String state) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Integer events carry an error code handed to Utilities; the cast requires the host activity
     * to be HomeActivity.
     */
    @Subscribe
    public void onErrorEvent(Integer code) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        Utilities.handleVolleyErrors(getActivity(),((HomeActivity)getActivity()).getSnackBarLayout(), code);
    }
}
