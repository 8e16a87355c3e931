/*
 * Shows one offer using only the starting Intent's extras; the image load is its only network
 * request. onCreate reads the saved language once and uses that flag to pick which extra keys to
 * show and, through storeLine, which store fields to join into list rows. Stores appear as plain
 * strings in a simple ArrayAdapter, so the list is read-only text.
 */
package com.miterex.americana.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miterex.americana.R;
import com.miterex.americana.data.offer.Stores;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One offer, opened from OffersAdapter with String extras name_ar, name_en, details_ar,
 * details_en, image, price_before, price_after (prices already "<price> <currency>") and the
 * offer's stores as a Parcelable list "stores". Name, details and stores follow the saved
 * language; the old price is struck through.
 */
public class OffersDetailsActivity extends AppCompatActivity {

    /**
     * Joined to the image extra by plain concatenation, so any slash between the two has to come
     * from the extra.
     */
    public static final String IMAGE_BASE_URL = "http://content.example/demos/app/public";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_details);
        ImageView offerImage = findViewById(R.id.offer_details_image);
        TextView name = findViewById(R.id.offer_details_name);
        TextView details = findViewById(R.id.offer_details_details);
        TextView oldPrice = findViewById(R.id.offer_details_old_price);
        TextView newPrice = findViewById(R.id.offer_details_new_price);
        ListView storesList = findViewById(R.id.offer_details_stores);

        // Any saved value other than "en", null included, selects the Arabic keys.
        boolean english = "en".equals(Utilities.getLanguageFromSharedPreferences(this));
        Intent intent = getIntent();

        name.setText(intent.getStringExtra(english ? "name_en" : "name_ar"));
        details.setText(intent.getStringExtra(english ? "details_en" : "details_ar"));

        oldPrice.setText(intent.getStringExtra("price_before"));
        // ORs the strike-through flag into the current paint flags so the flags already set stay
        // on.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        newPrice.setText(intent.getStringExtra("price_after"));

        String image = intent.getStringExtra("image");
        // A missing or empty image shows the placeholder directly instead of requesting the base
        // path alone.
        if (image == null || image.isEmpty()) {
            offerImage.setImageResource(R.drawable.place_holder_icon);
        } else {
            Picasso.with(this)
                    .load(IMAGE_BASE_URL + image)
                    .placeholder(R.drawable.place_holder_icon)
                    .error(R.drawable.place_holder_icon)
                    .into(offerImage);
        }

        // Null when the "stores" extra is absent. Null entries are skipped, so the list has one
        // row for each non-null store.
        ArrayList<Stores> stores = intent.getParcelableArrayListExtra("stores");
        ArrayList<String> storeLines = new ArrayList<>();
        if (stores != null) {
            for (Stores store : stores) {
                if (store != null) {
                    storeLines.add(storeLine(store, english));
                }
            }
        }
        storesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, storeLines));
    }

    /**
     * "name - address" in the given language; a missing part is left out with its separator.
     */
    static String storeLine(Stores store, boolean english) {
        String storeName = english ? store.getNameEn() : store.getNameAr();
        String address = english ? store.getAddressEn() : store.getAddressAr();
        // Null and "" both count as missing. A name "Mall" with address "" gives "Mall", and when
        // both are missing the result is "", which still adds an empty row.
        boolean hasName = storeName != null && !storeName.isEmpty();
        boolean hasAddress = address != null && !address.isEmpty();
        if (hasName && hasAddress) {
            return storeName + " - " + address;
        }
        return hasName ? storeName : (hasAddress ? address : "");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
