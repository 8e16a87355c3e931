/*
 * Renders one category's subcategories as a vertical list through ProductAdapter, along with the
 * category image and a description in the stored language. The CategorieData comes from the
 * arguments ProductsFragment sets under CATEGORY_DATA.
 */
package com.miterex.americana.ui.fragments.productsScreens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.product.CategorieData;
import com.miterex.americana.data.product.SubcategoriesData;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.ProductAdapter;

import java.util.List;

public class SubProductFragment extends Fragment {


    private RecyclerView mRecyclerView;
    private ProductAdapter myProductAdapter;

    private CategorieData categorieData;

    public SubProductFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sub_product, container, false);
        // Without that argument the inflated layout is returned as is, with no layout manager or
        // adapter on the list.
        if (getArguments() != null && getArguments().getParcelable(ProductsFragment.CATEGORY_DATA) != null) {

            categorieData = getArguments().getParcelable(ProductsFragment.CATEGORY_DATA);

            mRecyclerView = view.findViewById(R.id.sub_products_recycler_view);
            // LinearLayoutManager scrolls vertically by default.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            myProductAdapter = new ProductAdapter();
            mRecyclerView.setAdapter(myProductAdapter);

            List<SubcategoriesData> subcategoriesDatas = categorieData.getSubcategoriesDatas();
            // Only "en" selects the English description; any other language uses the Arabic one.
            String description = "";
            if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")) {
                description = categorieData.getDescriptionEn();
            } else {
                description = categorieData.getDescriptionAr();
            }
            // The adapter receives the host activity, the subcategory list, the category image and
            // the chosen description in one call, before the view is returned.
            myProductAdapter.setApiResponse(getActivity(), subcategoriesDatas, categorieData.getImage(), description);

            Log.e("id",String.valueOf(categorieData.getId()));

        }
        return view;
    }
}
