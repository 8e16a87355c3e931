/*
 * Shows a list of countries. onCreate opens a progress dialog and asks APIUtils for countries and
 * cities. The result arrives on the default EventBus as an ArrayList of Country, which closes the
 * dialog and is handed to CountryAdapter for the RecyclerView. An Integer error only closes the
 * dialog. The bus registration made in onResume lasts until onDestroy.
 */
package com.miterex.americana.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.countryData.Country;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.CountryAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CountryActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private CountryAdapter mAdapter;
    private EventBus bus = EventBus.getDefault();
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        mRecyclerView = findViewById(R.id.rcycler_view);
        // The adapter is attached empty and is filled later, when onCountryEvent passes it the
        // list.
        mAdapter = new CountryAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        progressDialog = Utilities.showProgressDialog(this);
        new APIUtils(this).getCountriesAndCities();
    }

    /**
     * EventBus matches on the raw class because of generic erasure, so any ArrayList posted while
     * this screen is registered comes here.
     */
    @Subscribe
    public void onCountryEvent(ArrayList<Country> response) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        mAdapter.setData(response);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
    /**
     * Errors only close the dialog, so the list stays empty with no message to the user.
     */
    @Subscribe
    public void onErrorEvent(Integer errorCode) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bus.isRegistered(this))
            bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bus.isRegistered(this))
            bus.unregister(this);
        // Closing a dialog that is still showing here keeps it from outliving the activity window
        // it was created for.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
