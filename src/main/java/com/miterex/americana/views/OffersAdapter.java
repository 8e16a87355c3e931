/*
 * Shows offers with a name, details, old and new price, store count and picture, and opens a
 * detail screen with those values when an offer is tapped. The text language comes from the saved
 * language setting. Both prices are formatted for the user's country by the two price methods,
 * which share one mapping from country code to currency. setApiResponse must supply the list
 * before any rows appear. The detail screen receives plain extras rather than the Offer object,
 * with the prices already formatted as the row shows them.
 */
package com.miterex.americana.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.offer.Offer;
import com.miterex.americana.ui.activities.OffersDetailsActivity;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.RecyclerViewAdapterHolder> {
    private List<Offer> offerList;
    private Activity mActivity;

    public OffersAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the caller's list itself; the click handler reads it again at tap time.
     */
    public void setApiResponse(List<Offer> offersList) {
        this.offerList = offersList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_item, parent, false);
        return new RecyclerViewAdapterHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapterHolder holder, final int position) {
        final Offer offer = offerList.get(position);
        // Only "en" selects English; any other saved language shows the Arabic name and details.
        if (Utilities.getLanguageFromSharedPreferences(mActivity).equals("en")) {
            holder.offerTitle.setText(offer.getNameEn());
            holder.offerDetails.setText(offer.getDetailsEn());
        } else {
            holder.offerTitle.setText(offer.getNameAr());
            holder.offerDetails.setText(offer.getDetailsAr());

        }
        // Both prices are computed once per bind and captured for the click handler, so the detail
        // screen gets the same strings the row shows.
        final String oldPrice = getPriceBeforDependOnCountry(offer);
        final String newPrice = getPriceAfterDependOnCountry(offer);
        holder.oldCost.setText(oldPrice);
        // OR-ing keeps the view's existing paint flags and adds strike-through; because every bind
        // sets it, recycled rows never lose it.
        holder.oldCost.setPaintFlags(holder.oldCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.newCost.setText(newPrice);

        // getStoresList must not be null, since the count is its size.
        holder.numOfStores.setText(String.valueOf(offer.getStoresList().size()));


        String imageUrl = "http://content.example/demos/app/public" + offer.getImage();

        // error shows the placeholder drawable when the image cannot be loaded.
        Picasso.with(mActivity)
                .load(imageUrl)
                .error(R.drawable.place_holder_icon)
                .transform(new CircleTransform(8, 0))
                .fit()
                .into(holder.offerImageView);

        holder.parentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OffersDetailsActivity.class);
                // These reads use the position captured at bind time, so they fetch whichever
                // offer sits at that index when the row is tapped.
                intent.putExtra("name_ar", offerList.get(position).getNameAr());
                intent.putExtra("name_en", offerList.get(position).getNameEn());
                intent.putExtra("details_en", offerList.get(position).getDetailsEn());
                intent.putExtra("image", offerList.get(position).getImage());
                intent.putExtra("price_before", oldPrice);
                intent.putExtra("price_after", newPrice);
                intent.putExtra("details_ar", offerList.get(position).getDetailsAr());
                // The cast needs the stores list to be an ArrayList of Parcelable objects at run
                // time; any other List type throws ClassCastException here.
                intent.putParcelableArrayListExtra("stores", (ArrayList<? extends Parcelable>) offerList.get(position).getStoresList());
                mActivity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        if (offerList != null)
            return offerList.size();
        return 0;
    }

    public class RecyclerViewAdapterHolder extends RecyclerView.ViewHolder {
        private TextView offerTitle, offerDetails, oldCost, newCost, numOfStores;
        private ImageView offerImageView;
        private LinearLayout parentLinearLayout;

        public RecyclerViewAdapterHolder(@NonNull View v) {
            super(v);
            parentLinearLayout = v.findViewById(R.id.parent_offer);
            offerTitle = v.findViewById(R.id.offer_name);
            offerDetails = v.findViewById(R.id.offer_details);
            oldCost = v.findViewById(R.id.old_cost);
            newCost = v.findViewById(R.id.new_cost);
            numOfStores = v.findViewById(R.id.offer_stors_num);
            offerImageView = v.findViewById(R.id.offer_pic);

        }

    }
    /**
     * Formats the old price as the amount, a space and the currency string for the user's country.
     * For code "sa" and an old price of 20, the result is "20 " followed by the SAR currency
     * string. Any other code, such as "qa", uses the AED price and currency.
     */
    public String getPriceBeforDependOnCountry(Offer offer) {
        String priceBefore = "";
        String countryCode = Utilities.getUserCountry(mActivity);
        // The country code must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (countryCode) {
            case "eg":
                priceBefore = offer.getPriceBeforeEg() + " " + mActivity.getString(R.string.currency_eg);
                break;
            case "ae":
                priceBefore = offer.getPriceBeforeAed() + " " + mActivity.getString(R.string.currency_aed);
                break;
            case "sa":
                priceBefore = offer.getPriceBeforeSar() + " " + mActivity.getString(R.string.currency_sar);
                break;
            case "kw":
                priceBefore = offer.getPriceBeforeKwd() + " " + mActivity.getString(R.string.currency_ked);
                break;
            default:priceBefore = offer.getPriceBeforeAed() + " " + mActivity.getString(R.string.currency_aed);
            break;
        }
        return priceBefore;
    }

    /**
     * Mirrors getPriceBeforDependOnCountry for the new price, with the same codes and the same AED
     * default, so both shown prices use the same currency for a given country code.
     */
    public String getPriceAfterDependOnCountry(Offer offer) {
        String priceAfter = "";
        String countryCode = Utilities.getUserCountry(mActivity);
        switch (countryCode) {
            case "eg":
                priceAfter = offer.getPriceAfterEg() + " " + mActivity.getString(R.string.currency_eg);
                break;
            case "ae":
                priceAfter = offer.getPriceAfterAed() + " " + mActivity.getString(R.string.currency_aed);
                break;
            case "sa":
                priceAfter = offer.getPriceAfterSar() + " " + mActivity.getString(R.string.currency_sar);
                break;
            case "kw":
                priceAfter = offer.getPriceAfterKwd() + " " + mActivity.getString(R.string.currency_ked);
                break;
            default:priceAfter=offer.getPriceAfterAed() + " " +  mActivity.getString(R.string.currency_aed);
            break;
        }
        return priceAfter;
    }
}
