/*
 * Shows restaurant offers under three tabs: all offers, offers for the stored city, and offers
 * near the device's location. Each tab tap marks its own tab as selected and clears the list. It
 * then shows that tab's cached list, or shows the progress dialog and loads the list. The all and
 * city lists come from Retrofit calls; the nearby list comes from a Volley POST that carries the
 * coordinates which userLocation stores in Utilities. Location access runs through userLocation.
 * It asks for permission, which returns via onRequestPermissionsResult, or offers the GPS settings
 * screen, or reads coordinates and loads. The static onLocationHandler also lets that flow be
 * started by a message.
 */
package com.miterex.americana.ui.fragments.offersScreens;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.miterex.americana.R;
import com.miterex.americana.data.offer.Offer;
import com.miterex.americana.data.offer.OffersResponse;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.GPSTracker;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.OffersAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OffersFragment extends Fragment {
    private TextView allOffers, offersByCity, offersByLocation, errorTextView;
    private RecyclerView mRecyclerView;
    private Dialog progressDialog;
    private OffersAdapter mOffersAdapter;
    /**
     * Per-tab caches. Null means the tab has not loaded yet, so a tap on that tab triggers a
     * request; a non-null list, even an empty one, is reused without a new request.
     */
    List<Offer> cityOfferList, allOfferList, locationOfferList;
    private GPSTracker gpsTracker;
    private FrameLayout errorFrameLayout;
    /**
     * Public and static, so it can be reached without a reference to the fragment; each call to
     * onCreateView replaces it with a handler bound to the new view.
     */
    public static Handler onLocationHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        mRecyclerView = view.findViewById(R.id.offer_recycler_view);
        allOffers = view.findViewById(R.id.all_offers);
        offersByCity = view.findViewById(R.id.by_country);
        offersByLocation = view.findViewById(R.id.by_location);
        errorFrameLayout = view.findViewById(R.id.error_layout);
        errorTextView = view.findViewById(R.id.error_massage);
        mOffersAdapter = new OffersAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mOffersAdapter);
        // The first screen is the all-offers tab: its dialog and request start here and its tab is
        // drawn as selected.
        progressDialog = Utilities.showProgressDialog(getActivity());
        loadAllOffers();
        allOffers.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_selected));
        viewActions();

        // Message 0 asks this fragment to look up the user's location.
        onLocationHandler = new Handler(){
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 0){
                    // Any exception from userLocation is printed here instead of escaping
                    // handleMessage.
                    try {
                        userLocation();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        return view;
    }

    /**
     * Sets a click listener on each of the three tabs. Each listener draws its tab as selected and
     * the other two as unselected before choosing what to show.
     */
    public void viewActions() {
        allOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allOffers.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_selected));
                offersByCity.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_unselected));
                offersByLocation.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_unselected));
                // Passing null shows the error frame with blank text, so the previous tab's offers
                // are not visible while the new list loads.
                setRecyclarView(null);
                if (allOfferList != null) {
                    setRecyclarView(allOfferList);
                } else {
                    progressDialog = Utilities.showProgressDialog(getActivity());
                    loadAllOffers();
                }
            }
        });

        offersByCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allOffers.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_unselected));
                offersByCity.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_selected));
                offersByLocation.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_unselected));
                setRecyclarView(null);
                // A city id of 0 means no city is stored; the no_city message is shown and no
                // request is made.
                if (Utilities.getUserFromSharedPreferences(getContext()).getCity_id() != 0) {
                    if (cityOfferList != null) {
                    setRecyclarView(cityOfferList);
                    } else {
                        progressDialog = Utilities.showProgressDialog(getActivity());
                        loadOffersByCity();
                    }
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    errorFrameLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText(R.string.no_city);
                }
            }
        });

        offersByLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allOffers.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_unselected));
                offersByCity.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_unselected));
                offersByLocation.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tab_background_selected));
                setRecyclarView(null);
                // A non-empty LONGITUDE means userLocation already stored coordinates. Otherwise
                // userLocation is run to get permission and a location first.
                if (Utilities.LONGITUDE.length() > 0) {
                    if (locationOfferList != null) {
                        setRecyclarView(locationOfferList);
                    } else {
                        progressDialog = Utilities.showProgressDialog(getActivity());
                        loadOffersByLocation();
                    }
                }else {
                    userLocation();
                }
            }
        });
    }

    /**
     * Any non-null list in the body is cached, including an empty one. An empty list then shows
     * the no_offers text through setRecyclarView, and later taps on the tab do not reload it.
     */
    private void loadAllOffers() {
        ApiInterface apiService = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<OffersResponse> call = apiService.getOffers();
        call.enqueue(new retrofit2.Callback<OffersResponse>() {
            @Override
            public void onResponse(Call<OffersResponse> call, Response<OffersResponse> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The dialog is dismissed before this check so it never stays up. The remaining
                // steps need getActivity(), so they are skipped once the fragment is detached.
                if (!isAdded()) return;
                if (response == null) {
                    Log.d("health fragment", "response is null");
                } else {
                    OffersResponse offersResponse = response.body();
                    if (offersResponse != null && offersResponse.getOfferList() != null) {
                        allOfferList = offersResponse.getOfferList();
                        setRecyclarView(allOfferList);
                    } else {
                        // The snackbar is placed in HomeActivity's layout, so this cast requires
                        // the fragment to be hosted by a HomeActivity.
                        Utilities.showCustomSnackBarError(getContext(), ((HomeActivity) getActivity()).getSnackBarLayout(), getActivity().getString(R.string.alert), getActivity().getString(R.string.network_massage), null, null);
                    }
                }
            }
            @Override
            public void onFailure(Call<OffersResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                Utilities.showCustomSnackBarError(getContext(), ((HomeActivity) getActivity()).getSnackBarLayout(), getActivity().getString(R.string.alert), getActivity().getString(R.string.network_massage), null, null);
            }
        });
    }

    /**
     * Reached from the city tab only after it has checked that the stored city id is not 0. The
     * loaded list is cached in cityOfferList.
     */
    private void loadOffersByCity() {
        ApiInterface apiService = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        String city_id = String.valueOf(Utilities.getUserFromSharedPreferences(getContext()).getCity_id());
        Call<OffersResponse> call = apiService.getOffersByCity(city_id);
        call.enqueue(new retrofit2.Callback<OffersResponse>() {
            @Override
            public void onResponse(Call<OffersResponse> call, Response<OffersResponse> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (response == null) {
                    Log.d("health fragment", "response is null");
                } else {
                    OffersResponse offersResponse = response.body();
                    if (offersResponse != null && offersResponse.getOfferList() != null) {
                        cityOfferList = offersResponse.getOfferList();
                        setRecyclarView(cityOfferList);
                    } else {
                        Utilities.showCustomSnackBarError(getContext(), ((HomeActivity) getActivity()).getSnackBarLayout(), getActivity().getString(R.string.alert), getActivity().getString(R.string.network_massage), null, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<OffersResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                Utilities.showCustomSnackBarError(getContext(), ((HomeActivity) getActivity()).getSnackBarLayout(), getActivity().getString(R.string.alert), getActivity().getString(R.string.network_massage), null, null);
            }
        });
    }

    /**
     * Posts the stored latitude and longitude, as strings, in a JSON body. The reply is mapped
     * into OffersResponse with Gson only when its "response" field is true. If that field is
     * false, the field is missing, or Volley reports an error, locationOfferList stays null, so
     * the next tap on the location tab requests again.
     */
    private void loadOffersByLocation() {
        try {
            JSONObject body = new JSONObject();
            body.put("latitude", Utilities.LATTITUDE);
            body.put("longitude", Utilities.LONGITUDE);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/demos/app/public/api/nearest-offers", body, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // getBoolean throws JSONException when the field is absent or not a
                        // boolean; the catch below then closes the dialog and prints the error.
                        boolean apiResponse = response.getBoolean("response");
                        if (apiResponse) {
                            Gson gson = new Gson();
                            OffersResponse offersResponse = gson.fromJson(response.toString(), OffersResponse.class);
                            locationOfferList = offersResponse.getOfferList();
                            setRecyclarView(locationOfferList);
                        }

                    } catch (JSONException e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.i("profile res", error.toString());
                }
            });

            // The request runs once it is added to the queue returned by APIUtils.getRequestQueue;
            // its listeners above are then called with the result.
            RequestQueue queue = APIUtils.getRequestQueue(getActivity());
            queue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the list when it has items, otherwise the error frame. For example, null gives the
     * frame with blank text, used while a tab loads, and an empty list gives the no_offers text.
     */
    public void setRecyclarView(List<Offer> offerList) {
        if (offerList != null && offerList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            errorFrameLayout.setVisibility(View.GONE);
            mOffersAdapter.setApiResponse(offerList);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            errorFrameLayout.setVisibility(View.VISIBLE);
            // The text is cleared first so that a null list leaves no earlier message in the
            // frame.
            errorTextView.setText("");
            if (offerList != null) {
                errorTextView.setText(R.string.no_offers);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in userLocation. Only a grant restarts userLocation;
        // a denial changes nothing on screen.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("sam", "runTimeResult");
            userLocation();
        }
    }


    /**
     * Gets a location and shows the nearby offers. Permission is requested when missing, and the
     * GPS dialog is shown when the tracker reports that it cannot get a location.
     */
    public void userLocation(){

        gpsTracker = new GPSTracker(getActivity());
        // Permission is requested only when both fine and coarse access are denied, and only fine
        // access is asked for; the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("sam", "RunTimePermission");
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            Log.e("sam", "permissionAccessed");
            if (gpsTracker.canGetLocation()) {

                Log.e("sam", "LocationAccessed");
                // The coordinates are kept as strings in static Utilities fields. They are sent by
                // loadOffersByLocation and checked by the location tab on later taps.
                Utilities.LATTITUDE = String.valueOf(gpsTracker.getLatitude());
                Utilities.LONGITUDE = String.valueOf(gpsTracker.getLongitude());

                // A list that was already loaded is reused without refreshing it for the new
                // coordinates.
                if (locationOfferList != null) {
                    setRecyclarView(locationOfferList);
                } else {
                    progressDialog = Utilities.showProgressDialog(getActivity());
                    loadOffersByLocation();
                }
                Log.e("sam location", gpsTracker.getLatitude() + "   " + gpsTracker.getLongitude());
            } else {
                Log.e("sam", "locationAsked");
                buildAlertMessageNoGps();
            }

        }
    }

    /**
     * Asks the user to turn on location. Yes opens the system location settings with request code
     * 9, and Cancel shows the turn_gps text in the error frame in place of the list.
     */
    public void buildAlertMessageNoGps() {
        Utilities.customDialogAlert(getActivity(), R.string.turn_gps, R.string.yes, R.string.cancel, new Utilities.DialogOnclickListener() {
            @Override
            public void onSuccess() {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 9);
            }

            @Override
            public void onFail() {
                mRecyclerView.setVisibility(View.GONE);
                errorFrameLayout.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.turn_gps);
            }
        });
    }
}
