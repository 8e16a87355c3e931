package com.miterex.americana.views;

import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.product.SubcategoriesData;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.ProductDetailsActivity;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Position 0 is the category header (image and description); every later position shows
 * subcategory index position - 1. Without description and image there is no header, and
 * position n shows subcategory n.
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SubcategoriesData> subcategoriesDataList;
    private String categoryImage;
    private String categoryDescription;

    /**
     * All four fields are replaced together because getItemCount decides whether a header row
     * exists from which of them are null.
     */
    public void setApiResponse(Context context,
                               List<SubcategoriesData> subcategoriesDataList,
                               String categoryImage,
                               String categoryDescription) {
        this.context = context;
        this.subcategoriesDataList = subcategoriesDataList;
        this.categoryImage = categoryImage;
        this.categoryDescription = categoryDescription;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The view type is the position with a header row (see getItemViewType), so only a header
        // inflates the header layout and every other position inflates the subcategory layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.product_first_item, parent, false);
            viewHolder = new ViewHolderFirst(view);
        } else {
            View view = inflater.inflate(R.layout.product_second_item, parent, false);
            viewHolder = new ViewHolderSecond(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The view type is the position (one more without a header), so case 0 is the header and
        // every other row falls to default.
        switch (holder.getItemViewType()) {
            case 0:
                //show first item
                ViewHolderFirst headerHolder = (ViewHolderFirst) holder;
                headerHolder.describtion.setText(categoryDescription);
                // Lets the description scroll inside its own bounds instead of growing the header.
                headerHolder.describtion.setMovementMethod(new ScrollingMovementMethod());

                Picasso.with(headerHolder.categoryImageView.getContext()).
                        load("http://media.example/demos/app/public" + categoryImage).
                        into(headerHolder.categoryImageView);

                // Each touch asks the parent not to intercept, so the list does not take drags
                // meant for the scrolling description; ACTION_UP hands interception back and
                // consumes the release, while other actions return false so the TextView still
                // scrolls.
                headerHolder.describtion.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Disallow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                return true;
                        }
                        return false;
                    }
                });
                break;
            default:
                // Index is position - header() to skip the header, e.g. position 3 shows
                // subcategory 2.
                if (subcategoriesDataList.size() != 0) {

                    ViewHolderSecond viewHolderSecond = (ViewHolderSecond) holder;

                    // Text is set only for "en" and "ar"; the image and click handling below apply
                    // to either.
                    if (Utilities.getLanguageFromSharedPreferences(context).equals("en")) {
                        viewHolderSecond.subcategoryName.setText(subcategoriesDataList.get(position - header()).getNameEn());
                        viewHolderSecond.subcategoryDescription.setText(subcategoriesDataList.get(position - header()).getDescriptionEn());
                    } else if (Utilities.getLanguageFromSharedPreferences(context).equals("ar")) {
                        viewHolderSecond.subcategoryName.setText(subcategoriesDataList.get(position - header()).getNameAr());
                        viewHolderSecond.subcategoryDescription.setText(subcategoriesDataList.get(position - header()).getDescriptionAr());
                        // In Arabic the arrow is turned 180 degrees to point the right-to-left
                        // way.
                        viewHolderSecond.directArrow.setRotation(180);
                    }
                    Picasso.with(viewHolderSecond.subcategoryImage.getContext()).
                            load("http://media.example/demos/app/public" + subcategoriesDataList.get(position - header()).getImage()).
                            transform(new CircleTransform(8, 0)).
                            fit().
                            into(viewHolderSecond.subcategoryImage);

                    //Handle item click
                    viewHolderSecond.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Reads getAdapterPosition() at click time, not the bound position, so
                            // it follows the row if items shift; minus header() skips the header.
                            SubcategoriesData data = subcategoriesDataList.get(holder.getAdapterPosition() - header());

                            // A subcategory with no products shows a snackbar instead of opening
                            // details; the cast requires the context to be a HomeActivity.
                            if (data.getProducts().size() > 0) {
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("ARTitle", data.getNameAr());
                                intent.putExtra("ENTitle", data.getNameEn());
                                // Both titles are passed so the details screen can pick the
                                // language itself.
                                intent.putExtra("products", data);
                                context.startActivity(intent);
                            } else {
                                Utilities.showCustomSnackBarError(context, ((HomeActivity) context).getSnackBarLayout(),
                                        context.
                                                getString(R.string.alert),
                                        context.getString(R.string.productempty),
                                        null,
                                        null);
                            }
                        }
                    });
                }
        }
    }

    @Override
    public int getItemCount() {
        // The header counts only when both description and image are set, e.g. 4 subcategories
        // give 5 rows with a header and 4 without; any other mix of nulls gives 0 rows.
        if (subcategoriesDataList == null && categoryDescription == null && categoryImage == null) {
            return 0;
        } else if (subcategoriesDataList == null && categoryDescription != null && categoryImage != null) {
            return 1;
        } else if (subcategoriesDataList != null && categoryDescription != null && categoryImage != null) {
            return subcategoriesDataList.size() + 1;
        } else if (subcategoriesDataList != null && categoryDescription == null && categoryImage == null) {
            return subcategoriesDataList.size();
        } else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has its own view type, so RecyclerView only reuses a holder for the same
        // position. Without a header no position has the header's type 0.
        return position + 1 - header();
    }

    /** 1 when position 0 is the header row, 0 when description and image are both null. */
    private int header() {
        return categoryDescription == null && categoryImage == null ? 0 : 1;
    }

    /**
     * Create ViewHolderFirst class which represents the category header item
     */
    class ViewHolderFirst extends RecyclerView.ViewHolder {
        private ImageView categoryImageView;
        private TextView describtion;

        public ViewHolderFirst(View view) {
            super(view);
            describtion = view.findViewById(R.id.first_item_category_description);
            categoryImageView = view.findViewById(R.id.first_item_category_image);

        }
    }

    /**
     * Create ViewHolderSecond class which represents a subcategory item
     */
    class ViewHolderSecond extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView subcategoryImage, directArrow;
        private TextView subcategoryName, subcategoryDescription;


        public ViewHolderSecond(View view) {
            super(view);
            subcategoryName = view.findViewById(R.id.subCategory_title);
            subcategoryDescription = view.findViewById(R.id.subCategory_discription);
            subcategoryImage = view.findViewById(R.id.subCategory_pic);
            container = view.findViewById(R.id.product_container);
            directArrow = view.findViewById(R.id.direct_arrow);
        }
    }
}
