/*
 * Binds a list of timeline posts into RecyclerView rows, as a list or a grid, and turns taps into
 * server calls and screen changes. Callers pass pages with setApiResponse or addNewApiResponse;
 * each call replaces the whole list and records the current and last page numbers. Binding the
 * final row asks the registered onReachingLastPhoto listener for the next page until currentPage
 * reaches lastPage. Each bind fills the row and attaches rating, like, profile, details and delete
 * handlers that capture that row's TimeLineItem and edit it in place, so later rebinds show the
 * change. The user read in setApiResponse decides whether rating and liking are allowed.
 */
package com.miterex.americana.views;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.data.timeline.Customer;
import com.miterex.americana.data.timeline.TimeLineItem;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.PostDetailsActivity;
import com.miterex.americana.ui.activities.ProfileActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.FontAwesome;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.RecyclerViewAdapterHolder> {
    /**
     * Intent extra key for the profile id when opening ProfileActivity; the receiving screen must
     * read this exact string, including its leading space.
     */
    public static String USER_ID = " user_id_XO2";
    private List<TimeLineItem> timelineDataList;
    private Context context;
    private boolean isLikeOn;
    /**
     * Read in onCreateViewHolder to pick the row layout, and in onBindViewHolder to skip the
     * delete-icon visibility check for grid rows.
     */
    private boolean isGrid;

    public TimelineAdapter(Context context) {
        this.context = context;
    }

    /**
     * set data to recycle view
     */
    public void setApiResponse(List<TimeLineItem> apiResponseList , int currentPage, int lastPage) {
        // The caller's list is kept by reference, so itemRemove later removes from that same list.
        this.timelineDataList = apiResponseList;
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        // The user is loaded only here, not in addNewApiResponse, so this must be called first;
        // until then user is null and rating and liking act as logged out.
        user = Utilities.getUserFromSharedPreferences(context);

        notifyDataSetChanged();
    }
    /**
     * The given list replaces the old one rather than being appended to it, so it must already
     * hold the earlier pages for those rows to stay visible.
     */
    public void addNewApiResponse(List<TimeLineItem> apiResponseList , int currentPage, int lastPage) {
        this.timelineDataList = apiResponseList;
        this.currentPage = currentPage;
        this.lastPage = lastPage;

        notifyDataSetChanged();
    }

    /**
     * Only changes the flag and redraws; onCreateViewHolder reads the flag when it inflates rows.
     */
    public void setLayoutTybe(boolean grid) {
        isGrid = grid;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewAdapterHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        Context context = viewGroup.getContext();
        int layoutIdForListItem;
        if (isGrid) {
            layoutIdForListItem = R.layout.timeline_grid_item;

        } else {

            layoutIdForListItem = R.layout.timeline_item;

        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutIdForListItem, viewGroup, false);


        return new RecyclerViewAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterHolder holder, int position) {
        // Runs before the row is filled, so the next page is requested as soon as the last row is
        // bound.
        checkReachLast(position);
        final TimeLineItem timeLineItem = timelineDataList.get(position);

        if (timeLineItem.getTitle() != null) {
            holder.postTitle.setText(timeLineItem.getTitle());
            holder.postTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        if (timeLineItem.getDescription() != null) {
            holder.postDescription.setText(timeLineItem.getDescription());
            holder.postDescription.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        if (timeLineItem.getCreatedAt() != null) {
            // Keeps the text before the first space, so a value holding a date and a time shows
            // only the date part; a value with no space is shown whole.
            String[] dateParts = timeLineItem.getCreatedAt().split(" ");

            if (dateParts[0] != null) {
                holder.date.setText(dateParts[0]);
            } else {
                holder.date.setText(timeLineItem.getCreatedAt());
            }
        }
        if (timeLineItem.getRates() != null) {
            // Rates is stored as text; Float.valueOf parses it, so "3.5" shows three and a half
            // stars.
            holder.postRatingBar.setRating(Float.valueOf(timeLineItem.getRates()));
        }
        // Only a stored user whose id is not -1 can change the stars; otherwise the bar is
        // display-only.
        if (user != null && user.getId() != -1) {
            holder.postRatingBar.setIsIndicator(false);
        } else {
            holder.postRatingBar.setIsIndicator(true);
        }
        holder.postRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Binding a recycled row sets its stars too (this listener is still the previous post's).
                if (!fromUser) return;
                new APIUtils  (context).ratePost(String.valueOf(timeLineItem.getId()), rating);
                // Stored on the item as text, so 4.0f becomes "4.0", which later rebinds and
                // postDetails pass on.
                timeLineItem.setRates(String.valueOf(rating));

            }
        });
        if (timeLineItem.getFavUserCount() != null) {
            holder.likeCount.setText(timeLineItem.getFavUserCount());
        }
        // "1" means liked; any other value shows the empty heart.
        if (timeLineItem.getFavorited().equals("1")) {
            holder.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.heart_icon_on, 0);
        } else {
            holder.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.empty_heart, 0);
        }
        sum = Integer.valueOf(timeLineItem.getFavUserCount());

        // Toggles the like on the server and updates the heart, the count and the item together,
        // so a rebind shows the same state.
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (user != null && user.getId() != -1) {

                    // Liking adds one to the count, so "7" becomes "8".
                    if (timeLineItem.getFavorited().equals("0")) {
                        new APIUtils  (context).favPost(timeLineItem.getId(), "1");
                        holder.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.heart_icon_on, 0);
                        int likes = (Integer.valueOf(timeLineItem.getFavUserCount())) + 1;
                        holder.likeCount.setText(String.valueOf(likes));
                        timeLineItem.setFavorited("1");
                        timeLineItem.setFavUserCount(String.valueOf(likes));


                    } else {
                        new APIUtils  (context).favPost(timeLineItem.getId(), "0");
                        holder.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.empty_heart, 0);

                        // Unliking never takes the count below zero: "3" becomes "2", but "0"
                        // stays "0".
                        if (Integer.valueOf(timeLineItem.getFavUserCount()) > 0) {
                            int likes = (Integer.valueOf(timeLineItem.getFavUserCount())) - 1;
                            holder.likeCount.setText(String.valueOf(likes));
                            timeLineItem.setFavUserCount(String.valueOf(likes));
                        } else {
                            holder.likeCount.setText(String.valueOf(0));
                            timeLineItem.setFavUserCount(String.valueOf(0));
                        }

                        timeLineItem.setFavorited("0");


                    }
                } else {
                    // Requires the adapter's context to be a HomeActivity, whose snackbar layout
                    // hosts the login prompt.
                    Utilities.showCustomSnackBarError(context, ((HomeActivity) context).getSnackBarLayout(), context.getString(R.string.err), context.getString(R.string.please_login), null, null);
                }


            }

        });

        if (timeLineItem.getImage() != null && timeLineItem.getImage().length() != 0)

        {
            // The stored image path is appended to the base address; fit() sizes the image to the
            // view before CircleTransform(8,0) is applied.
            Picasso.with(holder.postImage.getContext()).load("http://images.example/public" + timeLineItem.getImage()).transform(new CircleTransform(8,0)).fit().into(holder.postImage);
        }
        if (timeLineItem.getImage() == null || timeLineItem.getImage().length() == 0) {
            // A recycled row may still show, or still be loading, the previous post's image.
            Picasso.with(holder.postImage.getContext()).cancelRequest(holder.postImage);
            holder.postImage.setImageDrawable(null);
            holder.postImage.setBackground(holder.postImage.getContext().getResources().getDrawable(R.drawable.bg_timeline_image));


        }
        if (timeLineItem.getCustomer() != null)

        {
            final Customer customer = timeLineItem.getCustomer();
            if (customer.getName() != null) {
                holder.userName.setText(customer.getName());
            }
            // The placeholder is set when the avatar path is null or empty, so a recycled row does
            // not keep another customer's photo.
            if (customer.getImage() != null && customer.getImage().length() != 0)

            {
                Picasso.with(holder.userImage.getContext()).load("http://images.example/public" + customer.getImage()).into(holder.userImage);
            } else {
                holder.userImage.setImageDrawable(holder.userImage.getContext().getResources().getDrawable(R.drawable.profile_user_photo_placeholder));
            }

            // Opens the customer's profile, passing the id as a string under USER_ID and an empty
            // "parent" extra.
            holder.userImage.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {
                    int id = customer.getId();
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(USER_ID, String.valueOf(id));
                    intent.putExtra("parent", "");

                    context.startActivity(intent);
                }
            });
            // The details tap is only attached when the post has a customer, because postDetails
            // reads the customer's fields.
            holder.postImage.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {

                    postDetails( timeLineItem);
                }
            });
        } else {
            // A recycled row keeps the previous post's name and taps otherwise.
            holder.userName.setText("");
            holder.userImage.setOnClickListener(null);
            holder.postImage.setOnClickListener(null);
        }

        if (!isGrid) {
            // Shows the delete icon only on the viewer's own posts, by comparing the stored user's
            // id with the post's customer id; preferences are read again on each bind.
            if (Utilities.getUserFromSharedPreferences(context).getId() == timeLineItem.getCustomerId()) {
                holder.iconDelete.setVisibility(View.VISIBLE);
            } else {
                holder.iconDelete.setVisibility(View.GONE);
            }
        }

        holder.iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is given the post id; onSuccess removes the row locally using the
                // position captured when this row was bound.
                Utilities.ShowCustomDialogAlert(context, String.valueOf(timeLineItem.getId()), new Utilities.dialogListener() {
                    @Override
                    public void onSuccess() {
                        itemRemove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFail() {

                    }
                }).show();
            }
        });

    }

    /**
     * Copies every shown field, including local rating and like edits, into extras so
     * PostDetailsActivity can display the post as it is now.
     */
    private void postDetails(TimeLineItem timeLineItem) {
        Intent myIntent = new Intent(context, PostDetailsActivity.class);
        myIntent.putExtra("parent", "timeline");
        myIntent.putExtra("userAvatar", timeLineItem.getCustomer().getImage());
        myIntent.putExtra("userId", timeLineItem.getCustomer().getId());
        myIntent.putExtra("userName", timeLineItem.getCustomer().getName());
        myIntent.putExtra("postDate", timeLineItem.getCreatedAt());
        myIntent.putExtra("postId", timeLineItem.getId());
        myIntent.putExtra("postContent", timeLineItem.getDescription());
        myIntent.putExtra("postRate", timeLineItem.getRates());
        myIntent.putExtra("postImage", timeLineItem.getImage());
        myIntent.putExtra("postLikes", timeLineItem.getFavUserCount());
        myIntent.putExtra("postTitle", timeLineItem.getTitle());
        myIntent.putExtra("postFav", timeLineItem.getFavorited());
        context.startActivity(myIntent); // ...start the next activity.
    }

    /**
     * Removes from the shared list, refreshes all rows, then marks the range from the removed
     * position to the new end as changed.
     */
    private void itemRemove(int position) {
        timelineDataList.remove(position);
        notifyDataSetChanged();
        notifyItemRangeChanged(position, timelineDataList.size());
    }

    @Override
    public int getItemCount() {
        // The list is null until the first setApiResponse, which gives zero rows.
        if (timelineDataList != null) {
            return timelineDataList.size();
        }
        return 0;
    }


    //define Holder items and function to get android  views
    public class RecyclerViewAdapterHolder extends RecyclerView.ViewHolder {
        RatingBar postRatingBar;
        ImageView userImage;
        ImageView postImage;
        TextView userName;
        TextView date;
        TextView postTitle;
        TextView postDescription;
        TextView likeCount;
        FontAwesome iconDelete;


        public RecyclerViewAdapterHolder(View itemView) {
            super(itemView);
            postRatingBar = itemView.findViewById(R.id.post_rate);
            userImage = itemView.findViewById(R.id.user_image);
            postImage = itemView.findViewById(R.id.timeline_image);
            userName = itemView.findViewById(R.id.user_name);
            date = itemView.findViewById(R.id.user_date);
        postTitle = itemView.findViewById(R.id.post_title);
        postDescription = itemView.findViewById(R.id.post_descroption);
        likeCount = itemView.findViewById(R.id.post_likes);
        iconDelete = itemView.findViewById(R.id.timeline_delete_post);

        }
    }

    /**
     * Set in setApiResponse; null means the viewer is treated as logged out.
     */
    private User user;
    private int sum = 0;

    /**
     * Page numbers from the last setApiResponse or addNewApiResponse call, compared in
     * checkReachLast.
     */
    private int lastPage;
    private int currentPage;

    /**
     * Fires only for the final position: with 20 items, currentPage 1 and lastPage 3, binding
     * position 19 requests page 2, while with currentPage 3 it only logs.
     */
    public void checkReachLast(int position) {
        if (position == timelineDataList.size() - 1) {

            if (currentPage < lastPage) {
                reachingLastPhoto.onReachingLast(currentPage+1);

            } else {
                Log.e("page", "last");
            }
        }
    }

    /**
     * Must be set before the final row is bound, since checkReachLast calls it directly.
     */
    private onReachingLastPhoto reachingLastPhoto;


    public void setOnReachingLastPhoto(onReachingLastPhoto reachingLastPhoto) {
        this.reachingLastPhoto = reachingLastPhoto;
    }


    /**
     * Receives the number of the page to load next, which is always currentPage + 1.
     */
    public interface onReachingLastPhoto {

        void onReachingLast(int page);
    }
}
