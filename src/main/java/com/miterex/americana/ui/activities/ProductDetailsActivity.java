/*
 * Shows the products of one subcategory as swipeable pages with a dot indicator and a toolbar
 * title in the language stored in shared preferences. onCreate binds the views and then runs
 * getData, initData and buttonsInteraction in that order. getData reads the Intent extras, sets
 * the title and attaches the adapter. The adapter, the share button and initData all index the
 * same product list held in itemData, so position i always means product i. Resources are resolved
 * through the locale-wrapped context set in attachBaseContext.
 */
package com.miterex.americana.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.booking.rtlviewpager.RtlViewPager;
import com.miterex.americana.R;
import com.miterex.americana.data.PagerData;
import com.miterex.americana.data.product.Products;
import com.miterex.americana.data.product.SubcategoriesData;
import com.miterex.americana.ui.fragments.productsScreens.ProductsDetailsFragment;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one ProductsDetailsFragment page per product in the "products" extra. The share button
 * sends the product of the page shown.
 */
public class ProductDetailsActivity extends FragmentActivity implements ProductsDetailsFragment.OnFragmentInteractionListener {

    private List<PagerData> pagerDataList = new ArrayList<>();
    /**
     * Parcelable read from the "products" extra; its product list gives the page count, the
     * content of each page and the product to share.
     */
    private SubcategoriesData itemData;
    private Toolbar toolbar;
    private TextView titleView;
    private ImageButton shareBTN;
    /**
     * ARTitle and ENTitle hold both toolbar titles from the extras; sharedImage, titleAr and
     * titleEn are written only by the setters below.
     */
    private String ARTitle, ENTitle, sharedImage, titleAr, titleEn;
    private  RtlViewPager productsPager;
    private ProductsAdapter pagerAdapter;
    private CirclePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        toolbar = findViewById(R.id.product_details_toolbar);
        titleView = findViewById(R.id.product_details_toolbar_text);
        shareBTN = findViewById(R.id.product_details_toolbar_share_btn);
        productsPager = findViewById(R.id.product_details_viewPager);
        indicator = findViewById(R.id.indicator);

        // getData must run first because initData and the share listener both read itemData; it in
        // turn needs titleView, the pager and the indicator found above.
        getData();
        initData();
        buttonsInteraction();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets LocaleUtil apply the chosen locale before any string
        // resource, such as the chooser title, is read.
        super.attachBaseContext(LocaleUtil.onAttach(newBase));
    }

    void getData(){
        Intent data = getIntent();

        itemData =  data.getExtras().getParcelable("products");
        ARTitle = data.getStringExtra("ARTitle");
        ENTitle = data.getStringExtra("ENTitle");

        // Only the exact stored value "en" picks the English title; any other value shows the
        // Arabic one.
        if (Utilities.getLanguageFromSharedPreferences(getBaseContext()).equals("en")){
            titleView.setText(ENTitle);
        } else {
            titleView.setText(ARTitle);
        }


        // FragmentPagerAdapter keeps the fragments it creates in this fragment manager, so getItem
        // runs only for pages that do not exist yet.
        pagerAdapter = new ProductsAdapter(getSupportFragmentManager());
        productsPager.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set so it can read the page count.
        indicator.setViewPager(productsPager);



    }

    void buttonsInteraction(){
        shareBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                // NEW_TASK lets the chosen target start in its own task.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The pager position indexes the product list directly; with the third page shown,
                // getCurrentItem returns 2 and products.get(2) is shared.
                Products shown = itemData.getProducts().get(productsPager.getCurrentItem());
                if (Utilities.getLanguageFromSharedPreferences(getBaseContext()).equals("en")){
                    // The shared text is the image path appended to the media base address, then a
                    // space, a newline and the product name in the current language.
                    share.putExtra(Intent.EXTRA_TEXT, "http://media.example/demos/app/public" + shown.getImage() + " \n" + shown.getName_en());
                } else {
                    share.putExtra(Intent.EXTRA_TEXT, "http://media.example/demos/app/public" + shown.getImage() + " \n" + shown.getName_ar());
                }

                startActivity(Intent.createChooser(share, getString(R.string.select_to_share)));
            }
        });
    }

    @Override
    public void onFragmentCreated(ProductsDetailsFragment fragment) {

    }

    @Override
    public void onFragmentInteraction(int position) {

    }

    @Override
    public void onFragmentResumed(ProductsDetailsFragment fragment) {

    }

    private class ProductsAdapter extends FragmentPagerAdapter {
        public ProductsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own fragment built from the product at the same index.
            return ProductsDetailsFragment.newInstance(itemData.getProducts().get(position));
        }

        @Override
        public int getCount() {
            // An empty product list gives an empty pager and an indicator with no dots.
            return itemData.getProducts().size();
        }

    }

    /**
     * Each setter stores the value of the page last created and returns it unchanged; the share
     * button reads the page shown instead.
     */
    public String setImageUrl(String url){
        sharedImage = url;
        return url;
    }

    public String setTitleAr(String titleAr){
        this.titleAr = titleAr;
        return titleAr;
    }



    public String setTitleEn(String titleEn){
        this.titleEn = titleEn;
        return titleEn;
    }



    /**
     * Copies id, both names, both images and rate of every product into pagerDataList, in list order.
     */
    void initData(){
        // The list is appended to, never cleared, so a second call would add every product again.
        for (int i = 0; i < itemData.getProducts().size(); i++){
            pagerDataList.add(new PagerData(
                    itemData.getProducts().get(i).getId(),
                    itemData.getProducts().get(i).getName_ar(),
                    itemData.getProducts().get(i).getName_en(),
                    itemData.getProducts().get(i).getImage(),
                    itemData.getProducts().get(i).getImage2(),
                    itemData.getProducts().get(i).getRate()
            ));
        }
    }


}
