/*
 * Fetches the health tips list once each time the view is created and shows it in a vertical
 * RecyclerView. onCreateView builds an empty adapter, shows a progress dialog and starts an
 * asynchronous Retrofit call, and the callback later either fills the adapter or shows an error
 * snackbar. The options menu offers a "new tip" entry that swaps in NewTipFragment. That entry is
 * visible only when the user read from shared preferences has an id other than -1. The host
 * activity is cast to HomeActivity throughout, so the fragment only works inside that activity.
 */
package com.miterex.americana.ui.fragments.healthTipsScreens;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.data.tips.HealthTipResponse;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.HealthTipsAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HealthTipsFragment extends Fragment {

    private HealthTipsAdapter healthTipsAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds the most recent response body; it stays null until the first successful callback.
     */
    private HealthTipResponse healthTipResponse;
    private Dialog progressDialog;
    private User user;

    public HealthTipsFragment() {
        // Without this call, the menu callbacks below would never run for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_health_tips, container, false);
        // Shown before the request starts and dismissed by whichever callback runs first.
        progressDialog = Utilities.showProgressDialog(getActivity());

        mRecyclerView = view.findViewById(R.id.health_recycler_view);
        // Read here and used later in onPrepareOptionsMenu, so the menu must be prepared after the
        // view is created.
        user = Utilities.getUserFromSharedPreferences(getActivity());

        healthTipsAdapter = new HealthTipsAdapter(getActivity());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached while it is still empty, and setApiResponse fills it when the
        // call returns.
        mRecyclerView.setAdapter(healthTipsAdapter);

        loadTipsFromApi();

        return view;
    }

    private void loadTipsFromApi() {
        ApiInterface apiInterface = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<HealthTipResponse> call = apiInterface.getTips();
        call.enqueue(new Callback<HealthTipResponse>() {
            @Override
            public void onResponse(Call<HealthTipResponse> call, Response<HealthTipResponse> response) {
                // The dialog is dismissed before the isAdded check, so it never stays on screen
                // after the fragment has been detached.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // getString and getActivity need an attached fragment, so a late reply after the
                // user has left is ignored.
                if (!isAdded()) return;
                if (response != null) {
                    healthTipResponse = response.body();
                    // A body that is null (for example, a non-2xx reply) or a missing list is
                    // treated as a bad connection.
                    if (healthTipResponse != null && healthTipResponse.getHealthTipList() != null) {
                        healthTipsAdapter.setApiResponse(healthTipResponse.getHealthTipList());
                    } else {
                        Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.bad_connection), null, null);

                    }
                } else {
                    Log.d("health fragment", "response is null");
                }
            }

            @Override
            public void onFailure(Call<HealthTipResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.network_massage), null, null);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.new_tip_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.new_tip_settings:
                ((HomeActivity) getActivity()).replaceTabLayoutFragmentsAddToBackStack(new NewTipFragment());
                ((HomeActivity) getActivity()).isAddNewTipPressed = true;

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem newTipItem = menu.findItem(R.id.new_tip_settings);
        // An id of -1 hides the add-tip entry; any other id shows it.
        if (user.getId() != -1) {
            newTipItem.setVisible(true);
        } else {
            newTipItem.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).hideBottomTablayout();
    }
}
