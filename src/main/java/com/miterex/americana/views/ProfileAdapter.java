/*
 * Shows a user profile in a RecyclerView. Position 0 is a header with the avatar, name, about text
 * and rating from profileScreenData, and each later position n shows post n - 1 of itemData.
 * setProfileData supplies the posts, the header data and the owner id, reads the logged-in user
 * and refreshes the list. getItemViewType, onCreateViewHolder and onBindViewHolder choose, inflate
 * and fill the header or a post row, and post rows get their like, delete and rating listeners
 * from userClicksInteractions. Like and rating changes go to APIUtils and are written back into
 * the matching itemData entry, and a confirmed delete removes that entry and refreshes the list.
 */
package com.miterex.americana.views;

import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.ProfileScreenData;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.PostDetailsActivity;
import com.miterex.americana.ui.activities.ProfileActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.FontAwesome;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Post rows are offset by one for the header, so every itemData index used here is the adapter
 * position minus 1.
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, load images, start PostDetailsActivity and show snack bars; the like
     * handler casts it to ProfileActivity, so it must be that activity.
     */
    private Context context;
    private List<ProfileScreenData> itemData;
    private ProfileScreenData profileScreenData;
    private boolean isLikeOn;
    /**
     * Logged-in user, read from shared preferences on each setProfileData call; null or an id of
     * -1 counts as not logged in for liking and rating.
     */
    private User user;
    /**
     * Compared as a string with the logged-in user's id to decide whether post rows show the
     * delete icon; it stays "0" until setProfileData sets it.
     */
    private String profileOwnerId = "0";

    public ProfileAdapter(Context context) {
        this.context = context;
    }

    /**
     * itemData may be null or empty, in which case only the header row is counted; the header
     * binding reads profileScreenData's fields.
     */
    public void setProfileData(List<ProfileScreenData> itemData, ProfileScreenData profileScreenData, String profileOwnerId) {
        this.itemData = itemData;
        this.profileScreenData = profileScreenData;
        this.profileOwnerId = profileOwnerId;
        user = Utilities.getUserFromSharedPreferences(context);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes only from position 0 (see getItemViewType), so only the header inflates the
        // header layout.
        if (viewType == 1) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_header_item_raw, parent, false));
        } else {
            return new ListViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_screen_item_raw, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HeaderViewHolder) {
            // An empty avatar path loads the placeholder drawable itself; otherwise the relative
            // path is appended to the media base URL.
            if (profileScreenData.userAvatar.equals("")) {
                Picasso.with(context).
                        load(R.drawable.profile_user_photo_placeholder).
                        placeholder(R.drawable.profile_user_photo_placeholder).
                        into(((HeaderViewHolder) holder).userAvatarHeader);
            } else {
                Picasso.with(context).
                        load("http://media.example/demos/app/public" + profileScreenData.userAvatar).
                        placeholder(R.drawable.profile_user_photo_placeholder).
                        into(((HeaderViewHolder) holder).userAvatarHeader);
            }

            ((HeaderViewHolder) holder).userNameHeader.setText(profileScreenData.userName);
            ((HeaderViewHolder) holder).userAboutHeader.setText(profileScreenData.userAbout);
            ((HeaderViewHolder) holder).userAboutHeader.setMovementMethod(new ScrollingMovementMethod());
            ((HeaderViewHolder) holder).userRatingHeader.setRating(Float.valueOf(profileScreenData.userRating));

        } else if (holder instanceof ListViewHolder && itemData.size() > 0) {
            //Show User interactions
            userClicksInteractions(holder, position - 1);

            ((ListViewHolder) holder).userName.setText(itemData.get(position - 1).userName);

            //Handle Post Likes
            if (itemData.get(position - 1).postLiks != null) {
                ((ListViewHolder) holder).postLikes.setText(itemData.get(position - 1).postLiks);
                // Only when a like count exists: postFav "1" shows the filled heart, and any other
                // value shows the empty heart.
                if (itemData.get(position - 1).postFav.equals("1")) {
                    ((ListViewHolder) holder).postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.heart_icon_on, 0);
                } else {
                    ((ListViewHolder) holder).postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.empty_heart, 0);
                }
            }

            //Post date may contain a time part; show only the date
            String dateText = itemData.get(position - 1).postDate;
            // split(" ") keeps the text before the first space, e.g. "day time" shows "day"; text
            // with no space comes back whole as element 0.
            String[] splitStr = dateText.split(" ");
            if (splitStr[0] != null) {
                ((ListViewHolder) holder).postDate.setText(splitStr[0]);
            } else {
                ((ListViewHolder) holder).postDate.setText(itemData.get(position - 1).postDate);
            }
            ((ListViewHolder) holder).postTitle.setText(itemData.get(position - 1).postTitle);
            ((ListViewHolder) holder).postContent.setText(itemData.get(position - 1).postContent);
            ((ListViewHolder) holder).postLikes.setText(itemData.get(position - 1).postLiks);

            // When postImage is empty, the post image shows the placeholder; the user avatar is
            // loaded either way.
            if (itemData.get(position - 1).postImage.equals("")) {
                // With no post image the avatar still loads from the server, while the post image
                // gets the placeholder drawable.
                Picasso.with(context).
                        load("http://media.example/demos/app/public" + itemData.get(position - 1).userAvatar).
                        placeholder(R.drawable.place_holder_icon).
                        into(((ListViewHolder) holder).userAvatar);
                Picasso.with(context).
                        load(R.drawable.place_holder_icon).
                        placeholder(R.drawable.place_holder_icon).
                        into(((ListViewHolder) holder).postImage);
            } else {
                Picasso.with(context).
                        load("http://media.example/demos/app/public" + itemData.get(position - 1).userAvatar).
                        placeholder(R.drawable.place_holder_icon).
                        into(((ListViewHolder) holder).userAvatar);

                // A real post image is rounded by CircleTransform(12, 0) and resized by fit() to
                // the ImageView's measured size.
                Picasso.with(context).
                        load("http://media.example/demos/app/public" + itemData.get(position - 1).postImage).
                        placeholder(R.drawable.place_holder_icon).
                        transform(new CircleTransform(12, 0)).
                        fit().
                        into(((ListViewHolder) holder).postImage);
            }

            // The stored rating string must parse as a float, e.g. "4.5"; a null rating leaves the
            // bar as it is.
            if (itemData.get(position - 1).postRating != null) {
                ((ListViewHolder) holder).postRate.setRating(Float.valueOf(itemData.get(position - 1).postRating));
            }
            //Handle Item Click
            ((ListViewHolder) holder).listItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the position given at bind time, so it reads the post
                    // at index position - 1 when clicked and passes its fields as extras with
                    // parent "profile".
                    Intent intent = new Intent(context, PostDetailsActivity.class);
                    intent.putExtra("parent", "profile");
                    intent.putExtra("userAvatar", itemData.get(position - 1).userAvatar);
                    intent.putExtra("userName", itemData.get(position - 1).userName);
                    intent.putExtra("postDate", itemData.get(position - 1).postDate);
                    intent.putExtra("postContent", itemData.get(position - 1).postContent);
                    intent.putExtra("postRate", itemData.get(position - 1).postRating);
                    intent.putExtra("postImage", itemData.get(position - 1).postImage);
                    intent.putExtra("postLikes", itemData.get(position - 1).postLiks);
                    intent.putExtra("postTitle", itemData.get(position - 1).postTitle);
                    intent.putExtra("postId", itemData.get(position - 1).postId);
                    intent.putExtra("postFav", itemData.get(position - 1).postFav);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Set up the like, delete and rating actions of a post item
     */
    private void userClicksInteractions(RecyclerView.ViewHolder holder, final int position) {

        //Handle User Like/UnLike post
        ((ListViewHolder) holder).postLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a logged-in user; otherwise the else branch shows a login error.
                if (user != null && user.getId() != -1) {
                    // postFav "0" means not yet liked, so the click sends "1"; any other value is
                    // treated as liked and sends "0".
                    if (itemData.get(position).postFav.equals("0")) {
                        new APIUtils(context).favPost(itemData.get(position).postId, "1");
                        ((ListViewHolder) holder).postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.heart_icon_on, 0);
                        // postLiks must parse as an int, e.g. "4" becomes "5"; a null count is 0.
                        int nLikes = (itemData.get(position).postLiks == null ? 0 : Integer.valueOf(itemData.get(position).postLiks)) + 1;
                        ((ListViewHolder) holder).postLikes.setText(String.valueOf(nLikes));
                        // Writing the new state back into itemData keeps it when the row is bound
                        // again, since binding reads postFav and postLiks.
                        itemData.get(position).postFav = "1";
                        itemData.get(position).postLiks = String.valueOf(nLikes);
                    } else {
                        // The unlike path mirrors the like path: the server gets "0" and the icon
                        // and cached count change at once, before any API result.
                        new APIUtils(context).favPost(itemData.get(position).postId, "0");
                        ((ListViewHolder) holder).postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.empty_heart, 0);
                        // Unliking never takes the counter below zero: "3" becomes "2", "0" stays
                        // "0", and so does a null count.
                        if (itemData.get(position).postLiks != null && Integer.valueOf(itemData.get(position).postLiks) > 0) {
                            // Unliking takes one like away, e.g. a count of "3" becomes "2".
                            int nLikes;
                            nLikes = Integer.valueOf(itemData.get(position).postLiks);
                            nLikes = nLikes - 1;
                            ((ListViewHolder) holder).postLikes.setText(String.valueOf(nLikes));
                            itemData.get(position).postLiks = String.valueOf(nLikes);
                        } else {
                            ((ListViewHolder) holder).postLikes.setText(String.valueOf(0));
                            itemData.get(position).postLiks = String.valueOf(0);
                        }
                        itemData.get(position).postFav = "0";
                    }
                } else {
                    // The snack bar layout comes from ProfileActivity, so this cast fails if the
                    // adapter's context is another activity.
                    Utilities.showCustomSnackBarError(context, ((ProfileActivity) context).getSnackBarLayout(),
                            context.getString(R.string.err),
                            context.getString(R.string.please_login),
                            null, null);
                }
            }
        });

        //Show the delete icon only when the logged-in user owns this profile
        String loggedInUserId = String.valueOf(Utilities.getUserFromSharedPreferences(context).getId());
        // The delete icon shows only when the logged-in user's id, as a string, equals the profileOwnerId
        // given to setProfileData.
        if (loggedInUserId.equals(profileOwnerId)) {
            ((ListViewHolder) holder).iconDelete.setVisibility(View.VISIBLE);
        } else {
            ((ListViewHolder) holder).iconDelete.setVisibility(View.GONE);
        }

        ((ListViewHolder) holder).iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog gets the post id as a string, and only its onSuccess
                // callback removes the row; onFail leaves the list unchanged.
                Utilities.ShowCustomDialogAlert(context, String.valueOf(itemData.get(position).postId),
                        new Utilities.dialogListener() {
                            @Override
                            public void onSuccess() {
                                //Remove the deleted post from the data list
                                itemRemove(position);
                            }

                            @Override
                            public void onFail() {

                            }
                        }).show();
            }
        });

        //Handle post rating

        if (itemData.get(position).postRating != null) {
            ((ListViewHolder) holder).postRate.setRating(Float.valueOf(itemData.get(position).postRating));
        }

        // Logged-out users see the rating bar in indicator mode, which does not accept touches, so
        // only logged-in users can fire fromUser changes.
        if (user != null && user.getId() != -1) {
            ((ListViewHolder) holder).postRate.setIsIndicator(false);
        } else {
            ((ListViewHolder) holder).postRate.setIsIndicator(true);
        }

        ((ListViewHolder) holder).postRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Each change by the user sends the rating and caches it as a string, e.g. 3.5f is
                // stored as "3.5". Binding a recycled row sets its stars with the previous post's listener.
                if (!fromUser) return;
                // The rating goes to the server as a float together with the post id as a string,
                // e.g. post 12 rated 4.0f.
                new APIUtils(context).ratePost(String.valueOf(itemData.get(position).postId), rating);
                // Caching the rating in itemData lets a rebind show the user's new value without
                // reloading.
                itemData.get(position).postRating = String.valueOf(rating);
            }
        });
    }

    /**
     * Remove specific item from the posts list based on its position
     */
    private void itemRemove(int position) {
        // position is an itemData index (adapter position minus 1), e.g. removing post 0 removes
        // adapter row 1.
        itemData.remove(position);
        // The full refresh rebinds every row, so each listener captures its row's new position.
        notifyDataSetChanged();
        notifyItemRangeChanged(position, itemData.size());
    }


    @Override
    public int getItemCount() {
        // The header row is always counted: a null or empty list gives 1, and three posts give 4.
        if (itemData == null) {
            return 1;
        } else if (itemData.size() > 0) {
            return itemData.size() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after a removal the rows that follow take new ids.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1 (header) and every other position is type 2 (post), matching the
        // layouts chosen in onCreateViewHolder.
        return position == 0 ? 1 : 2;
    }

    /**
     * Define ListViewHolder to inflate all ProfileActivity items
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout listItemContainer;
        private CircleImageView userAvatar;
        private TextView userName;
        private TextView postDate;
        private TextView postTitle;
        private TextView postContent;
        private TextView postLikes;
        private MaterialRatingBar postRate;
        private ImageView postImage;
        /**
         * Shown only when the logged-in user's id equals profileOwnerId; otherwise set to GONE so
         * it takes no space.
         */
        FontAwesome iconDelete;

        ListViewHolder(View view) {
            super(view);
            listItemContainer = view.findViewById(R.id.post_item_container);
            userAvatar = view.findViewById(R.id.user_image);
            userName = view.findViewById(R.id.user_name);
            postDate = view.findViewById(R.id.post_date);
            postTitle = view.findViewById(R.id.post_title_tv);
            postContent = view.findViewById(R.id.post_content_tv);
            postLikes = view.findViewById(R.id.post_likes);
            postRate = view.findViewById(R.id.post_rate);
            postImage = view.findViewById(R.id.post_image);
            iconDelete = view.findViewById(R.id.profile_delete_post);
        }
    }

    /**
     * Define HeaderViewHolder class to inflate header layout
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled only from profileScreenData, the profile owner's data, and never from itemData.
         */
        CircleImageView userAvatarHeader;
        TextView userNameHeader, userAboutHeader;
        MaterialRatingBar userRatingHeader;

        HeaderViewHolder(View view) {
            super(view);
            userAvatarHeader = view.findViewById(R.id.profile_avatar_img);
            userNameHeader = view.findViewById(R.id.profile_username_tv);
            userAboutHeader = view.findViewById(R.id.profile_description_tv);
            userRatingHeader = view.findViewById(R.id.profile_rate);
        }
    }
}
