/*
 * Fetches the notifications for the stored user's country and city and shows them in a list, or an
 * error image when none arrive. The view is built and the progress dialog shown in onCreateView,
 * which then starts loadData. The request callbacks and onDestroyView share progressDialog and
 * each dismisses it only if it is still showing. The callbacks then switch between the
 * RecyclerView and the error image, so exactly one of the two ends up visible after a handled
 * response or a failure.
 */
package com.miterex.americana.ui.fragments.notificationScreen;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.notification.NotificationResponse;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.NotificationAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {
    /**
     * Created in onCreateView and closed by whichever of the response callbacks or onDestroyView
     * runs first; the isShowing checks let each of them call dismiss without depending on the
     * others.
     */
    private Dialog progressDialog;
    private RecyclerView mRecyclerView;
    private NotificationAdapter notificationAdapter;
    private ImageView errorImageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        mRecyclerView = view.findViewById(R.id.notification_recycler_view);
        errorImageView = view.findViewById(R.id.error_image2);
        notificationAdapter = new NotificationAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(notificationAdapter);
        // The dialog is shown before loadData so that it covers the asynchronous request started
        // there.
        progressDialog = Utilities.showProgressDialog(getActivity());
        loadData();
        return view;
    }

    private void loadData() {
        ApiInterface apiService = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        String cityId = String.valueOf(Utilities.getUserFromSharedPreferences(getContext()).getCity_id());
        String countryId = String.valueOf(Utilities.getUserFromSharedPreferences(getContext()).getCountry_id());
        // An empty city id falls back to "0" for both city and country, so the request is still
        // sent with both parameters filled.
        if (cityId.equals("")) {
             cityId = "0";
             countryId = "0";
        }
        Call<NotificationResponse> call = apiService.getAllNotifications(countryId, cityId);
        // enqueue returns at once, and Retrofit delivers the result to the callback on the Android
        // main thread, so the views can be changed directly inside it.
        call.enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null response only logs; the dialog is already dismissed and both views keep
                // their current visibility.
                if (response == null) {
                    Log.d("health fragment", "response is null");
                } else {
                    NotificationResponse notificationResponse = response.body();
                    // The list is shown only when the body is non-null, isResponse() is true and
                    // the list holds at least one item. For example, a body with isResponse() true
                    // but an empty list shows the error image.
                    if (notificationResponse != null && notificationResponse.isResponse()) {
                        if (notificationResponse.getNotificationDatas() != null && notificationResponse.getNotificationDatas().size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            errorImageView.setVisibility(View.GONE);
                            notificationAdapter.setData(notificationResponse.getNotificationDatas());
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            errorImageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        errorImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                // A network or conversion failure shows the error image, the same as an
                // unsuccessful body.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mRecyclerView.setVisibility(View.GONE);
                errorImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the view goes away before the request has answered.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
