/*
 * Fetches the product catalogue each time the view is created and turns each returned category
 * into a tab backed by its own SubProductFragment. onCreateView shows a progress dialog and starts
 * the Retrofit request. The asynchronous callbacks dismiss the dialog and stop if the fragment is
 * no longer added. Otherwise they either build the tabs through initializeProductsFragments or
 * show a network snackbar on HomeActivity's layout. The parsed response is kept in
 * productsResponse, which initializeProductsFragments reads.
 */
package com.miterex.americana.ui.fragments.productsScreens;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.R;
import com.miterex.americana.data.product.CategorieData;
import com.miterex.americana.data.product.GetProductsResponse;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsFragment extends Fragment {

    /**
     * Argument key under which each SubProductFragment receives its whole CategorieData
     * Parcelable; SubProductFragment reads it back with the same key.
     */
    public static String CATEGORY_DATA = "categoryId";
    private TabLayout tabLayout;
    private RtlViewPager viewPager;
    private GetProductsResponse productsResponse;
    private Dialog progressDialog;

    public ProductsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_products, container, false);
        tabLayout = rootView.findViewById(R.id.product_tab_layout);
        viewPager = rootView.findViewById(R.id.product_pager_layout);
        // Without an activity there is no context for the dialog, so the request is skipped and
        // the tabs stay empty.
        if (getActivity() != null) {
            progressDialog = Utilities.showProgressDialog(getActivity());
            loadProductsFromApi();
        }
        return rootView;
    }

    private void loadProductsFromApi() {
        ApiInterface apiService =
                ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);

        Call<GetProductsResponse> call = apiService.getProducts();
        // enqueue runs the call off the main thread and, on Android, delivers the callbacks back
        // on it, so they may touch views directly.
        call.enqueue(new Callback<GetProductsResponse>() {
            @Override
            public void onResponse(Call<GetProductsResponse> call,
                                   Response<GetProductsResponse> response) {

                // The dialog is dismissed before the isAdded check so it closes even when the user
                // has already left the screen.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // After detach, getActivity() would be null and the casts and getString calls
                // below would fail, so late responses are dropped.
                if (!isAdded()) return;
                if (response != null) {
                    productsResponse = response.body();
                    if (productsResponse != null) {
                        // A body whose response flag is false is only logged; the user sees an
                        // empty tab bar and no snackbar.
                        if (productsResponse.isResponse()) {
                            initializeProductsFragments();
                        } else {
                            Log.d("product fragment", "API False");
                        }

                    } else {
                        // A null body, which Retrofit returns for non-2xx responses, is reported
                        // to the user as a network problem.
                        Utilities.showCustomSnackBarError(getContext(),
                                ((HomeActivity) getActivity()).getSnackBarLayout(),
                                getActivity().getString(R.string.alert),
                                getActivity().getString(R.string.network_massage),
                                null,
                                null);
                    }
                } else {
                    Log.d("product fragment", "response is null");
                }
            }

            @Override
            public void onFailure(Call<GetProductsResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;
                // Transport failures and conversion errors arrive here and get the same snackbar
                // as a null body.
                Utilities.showCustomSnackBarError(getContext(),
                        ((HomeActivity) getActivity()).getSnackBarLayout(),
                        getActivity().getString(R.string.alert),
                        getActivity().getString(R.string.network_massage),
                        null,
                        null);
            }
        });
    }

    private void initializeProductsFragments() {

        try {

            // Linking the tabs before the adapter exists works because TabLayout follows the
            // pager's adapter changes and rebuilds its tabs when setAdapter runs below.
            tabLayout.setupWithViewPager(viewPager);

            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            ArrayList<Fragment> fragmentList = new ArrayList<>();
            ArrayList<String> titleList = new ArrayList<>();
            List<CategorieData> categorieDataList = productsResponse.getCategorieDataList();
            // Titles and fragments are built in step, so index i of both lists refers to the same
            // category.
            for (int i = 0; i < categorieDataList.size(); i++) {
                if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")) {
                    titleList.add(categorieDataList.get(i).getNameEn());
                } else {
                    titleList.add(categorieDataList.get(i).getNameAr());
                }
                SubProductFragment subCategoryFragment = new SubProductFragment();
                Bundle args = new Bundle();
                CategorieData categoryData = categorieDataList.get(i);
                args.putParcelable(CATEGORY_DATA, categoryData);
                subCategoryFragment.setArguments(args);
                fragmentList.add(subCategoryFragment);

            }
            // Reversing both lists together keeps each title paired with its fragment: categories
            // A, B, C become tabs C, B, A. Only an exact "ar" setting reverses the order, while
            // any value other than "en" still picks the Arabic names.
            if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("ar")) {
                Collections.reverse(titleList);
                Collections.reverse(fragmentList);
            }

            adapter.setData(titleList, fragmentList);
            viewPager.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
