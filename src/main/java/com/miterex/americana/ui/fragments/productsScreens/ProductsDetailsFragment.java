/*
 * Shows one product's two images, localized title and rating inside ProductDetailsActivity, and
 * lets a user rate it. newInstance stores the product as a Parcelable argument, and onCreate reads
 * it back. onCreateView then pushes the image and both names up to the host activity, binds the
 * views through run(), and only afterwards attaches the rating listener. The host context must
 * implement OnFragmentInteractionListener, which is told when the views are filled and each time
 * the fragment resumes.
 */
package com.miterex.americana.ui.fragments.productsScreens;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.data.product.Products;
import com.miterex.americana.ui.activities.ProductDetailsActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ProductsDetailsFragment extends Fragment implements Runnable {

    /**
     * Bundle key shared by newInstance and onCreate; both must use it so the product can be found
     * again when the system recreates the fragment from its arguments.
     */
    private static final String ARG_DATA = "data";
    private Products productData;
    private ImageView image1, image2;
    private TextView title;
    private MaterialRatingBar productRating;
    private OnFragmentInteractionListener mListener;
    private User user;

    public ProductsDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * Returns a fresh fragment whose arguments carry the product, so a rebuild through the empty
     * constructor still finds its data.
     */
    public static Fragment newInstance(Products data) {
        ProductsDetailsFragment fragment = new ProductsDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // productData stays null when no arguments were set, and run() then binds nothing.
            productData = getArguments().getParcelable(ARG_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_products_details, container, false);
        image1 = view.findViewById(R.id.product_details_image1_img);
        image2 = view.findViewById(R.id.product_details_image2_img);
        title = view.findViewById(R.id.product_details_title_tv);
        productRating = view.findViewById(R.id.post_rate);
        ((ProductDetailsActivity) getActivity()).setImageUrl(productData.getImage());
        ((ProductDetailsActivity) getActivity()).setTitleAr(productData.getName_ar());
        ((ProductDetailsActivity) getActivity()).setTitleEn(productData.getName_en());
        user = Utilities.getUserFromSharedPreferences(getActivity());
        // run() is called directly here, so it executes on the main thread after the views above
        // are found. It sets the stored rating before any listener exists, so that first setRating
        // does not send a rating request.
        run();
        // The rating is editable only when the stored user's id differs from -1. Each change sends
        // the product id, as a string, and the new value through APIUtils.rateProduct.
        if (user.getId() != -1) {
            productRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    APIUtils apiUtils = new APIUtils(getActivity());
                    apiUtils.rateProduct(String.valueOf(productData.getId()),rating);
                }
            });
        } else {
            // Indicator mode makes the bar display-only, so no change events reach the API.
            productRating.setIsIndicator(true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.onFragmentResumed(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later in onResume or run(), where mListener is used.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that run() skips the onFragmentCreated callback once the fragment is
        // detached.
        mListener = null;
    }

    public Products getData() {
        return this.productData;
    }

    @Override
    public void run() {
        // Sets the calling thread's priority to the default level; when called from onCreateView,
        // that thread is the main thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        if (productData != null) {

            // Both images are fitted inside 600x200 without cropping and are only ever shrunk. A
            // 300x100 image stays 300x100, while a 1200x200 one becomes 600x100. The placeholder
            // shows until loading completes, and the path from getImage() is appended to a fixed
            // base.
            Picasso.with(getActivity())
                    .load("http://backend.example/demos/app/public" + productData.getImage())
                    .resize(600, 200)
                    .centerInside()
                    .onlyScaleDown()
                    .placeholder(R.drawable.place_holder_icon)
                    .into(image1);

            Picasso.with(getActivity())
                    .load("http://backend.example/demos/app/public" + productData.getImage2())
                    .resize(600, 200)
                    .centerInside()
                    .onlyScaleDown()
                    .placeholder(R.drawable.place_holder_icon)
                    .into(image2);

            // Any stored language other than "en" falls back to the Arabic name.
            if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")) {
                title.setText(productData.getName_en());
            } else {
                title.setText(productData.getName_ar());
            }

            productRating.setRating(Float.valueOf(productData.getRate()));


            // mListener is null after onDetach, so this callback only fires while the fragment is
            // attached.
            if (mListener != null) {
                mListener.onFragmentCreated(this);
            }
        }
    }

    /**
     * Callbacks the host activity provides: onFragmentCreated runs once the product views are
     * filled, and onFragmentResumed runs on every onResume.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position);

        void onFragmentCreated(ProductsDetailsFragment fragment);

        void onFragmentResumed(ProductsDetailsFragment fragment);

    }
}
