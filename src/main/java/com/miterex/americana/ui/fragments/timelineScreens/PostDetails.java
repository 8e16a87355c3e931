/*
 * Shows one post from values passed in its arguments bundle and lets a logged-in user like and
 * rate it. onCreateView reads the bundle first, then finds the views, sets the avatar click
 * behaviour, wires the like and rating listeners, and finally fills the views through run(). The
 * like state lives in two strings, postFavSTR ("1" liked, "0" not) and postLikesSTR, which the
 * click listener updates locally right after sending the change through APIUtils. A user counts as
 * logged in when the stored user is non-null and its id is not -1.
 */
package com.miterex.americana.ui.fragments.timelineScreens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.PostDetailsActivity;
import com.miterex.americana.ui.activities.ProfileActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.CircleTransform;
import com.miterex.americana.views.TimelineAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class PostDetails extends Fragment implements Runnable {

    private TextView userName, postDate, postContent, postLikes, postTitle;
    private CircleImageView userAvatar;
    private ImageView postImage;
    private LinearLayout postContainer;
    private MaterialRatingBar postRating;

    private String userNameSTR, postIdSTR, postDateSTR, userAvatarSTR, postContentSTR, postLikesSTR, postImageSTR, postTitleSTR, postFavSTR;
    private String postRateSTR;

    private int sum;

    private boolean isLikeOn;
    private Animation shake;

    private User user;

    private String parent;
    private int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before every other setup step, because they all read the string fields it
        // fills; with no arguments those fields stay null.
        getPostData();
        View view = inflater.inflate(R.layout.fragment_post_details, container, false);

        postContainer = view.findViewById(R.id.post_details_container_scroll);
        userAvatar = view.findViewById(R.id.post_details_user_image);
        postImage = view.findViewById(R.id.post_details_post_image);
        userName = view.findViewById(R.id.post_details_user_name);
        postDate = view.findViewById(R.id.post_details_post_date);
        postContent = view.findViewById(R.id.post_details_post_content_tv);
        postLikes = view.findViewById(R.id.post_details_post_likes);
        postTitle = view.findViewById(R.id.post_details_post_title_tv);
        postRating = view.findViewById(R.id.post_details_post_rate);

        // Shake animation played on the post container by the avatar click listeners in
        // viewProfile.
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

        // Read once here and reused by the like listener and the rating bar setup to decide
        // whether a login is required.
        user = Utilities.getUserFromSharedPreferences(getActivity());

        viewProfile();

        userClicksInteractions();

        // Called directly rather than on a new thread, so it runs on the thread creating the view,
        // after the listeners are attached.
        run();
        return view;
    }


    @Override
    public void run() {
        // Without a thread id this changes the priority of the calling thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        setPostData();
        // Lets the content TextView scroll its own text.
        postContent.setMovementMethod(new ScrollingMovementMethod());

    }

    /**
     * Sets the initial heart icon and count, the like toggle, and whether the rating bar accepts
     * input.
     */
    void userClicksInteractions() {

        // Integer.valueOf requires postLikesSTR to be a decimal integer string and throws
        // NumberFormatException otherwise.
        sum = Integer.valueOf(postLikesSTR);
        if (postLikesSTR != null) {
            // Only "1" shows the filled heart; any other value shows the empty one, and the count
            // text is the same in both branches.
            if (postFavSTR.equals("1")) {
                postLikes.setText(postLikesSTR);
                postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.heart_icon_on, 0);
            } else {
                postLikes.setText(postLikesSTR);
                postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.empty_heart, 0);
            }
        }

        postLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null &&
                        user.getId() != -1) {
                    // Only the exact string "0" counts as not liked here, so any other value is
                    // handled as liked and the click sends an unlike.
                    if (postFavSTR.equals("0")) {
                        APIUtils apiUtils = new APIUtils(getActivity());
                        apiUtils.favPost(Integer.valueOf(postIdSTR), "1");
                        postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.heart_icon_on, 0);

                        // The count is bumped locally, e.g. "7" becomes 8, and stored back so the
                        // next toggle starts from the new value.
                        int likes_num = Integer.valueOf(postLikesSTR) + 1;
                        postLikes.setText(String.valueOf(likes_num));
                        postFavSTR = "1";
                        postLikesSTR = String.valueOf(likes_num);
                    } else {
                        APIUtils apiUtils = new APIUtils(getActivity());
                        apiUtils.favPost(Integer.valueOf(postIdSTR), "0");
                        postLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.empty_heart, 0);
                        int likes_num;
                        // Decrement is clamped at zero: "3" becomes 2, while "0" stays 0.
                        if (Integer.valueOf(postLikesSTR) > 0) {
                            likes_num = Integer.valueOf(postLikesSTR) - 1;
                            postLikes.setText(String.valueOf(likes_num));
                            postLikesSTR = String.valueOf(likes_num);
                        } else {
                            likes_num = 0;
                            postLikes.setText(String.valueOf(likes_num));
                            postLikesSTR = String.valueOf(likes_num);
                        }
                        postFavSTR = "0";
                    }
                }else {
                    // The cast requires the host activity to be PostDetailsActivity.
                    Utilities.showCustomSnackBarError(getActivity(), ((PostDetailsActivity) getActivity()).getSnackBarLayout()
                            , getString(R.string.err), getString(R.string.please_login), null, null);
                }
            }
        });

        // The initial rating is set before the change listener is attached below, so this call
        // does not send a rating to the server.
        if(postRateSTR != null){
            postRating.setRating(Float.valueOf(postRateSTR));
        }

        // Indicator mode makes the bar read-only, so only logged-in users can change the stars.
        if(user != null &&
                user.getId() != -1){

            postRating.setIsIndicator(false);
        }else {
            postRating.setIsIndicator(true);
        }

        postRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // rating is the new star value. It is sent together with the post id.
                APIUtils apiUtils = new APIUtils(getActivity());
                // fromUser is not checked, so a programmatic rating change also reaches ratePost.
                apiUtils.ratePost(String.valueOf(postIdSTR), rating);
            }
        });
    }

    /**
     * Copies each bundle key into its field; userId falls back to 0 when its key is absent, since
     * getInt defaults to 0.
     */
    void getPostData() {
        if (getArguments() != null) {
            parent = getArguments().getString("parent");
            userAvatarSTR = getArguments().getString("userAvatar");
            userId = getArguments().getInt("userId");
            userNameSTR = getArguments().getString("userName");
            postIdSTR = getArguments().getString("postId");
            postDateSTR = getArguments().getString("postDate");
            postContentSTR = getArguments().getString("postContent");
            postRateSTR = getArguments().getString("postRate");
            postImageSTR = getArguments().getString("postImage");
            postLikesSTR = getArguments().getString("postLikes");
            postTitleSTR = getArguments().getString("postTitle");
            postFavSTR = getArguments().getString("postFav");
        }
    }

    /**
     * Both image paths are appended to a fixed base address; the placeholder shows until Picasso
     * finishes loading.
     */
    void setPostData() {
        Picasso.with(getActivity())
                .load("http://media.example/public" + userAvatarSTR)
                .placeholder(R.drawable.profile_user_photo_placeholder)
                .into(userAvatar);

        // fit() scales the decoded image to the ImageView's measured bounds.
        Picasso.with(getActivity())
                .load("http://media.example/public" + postImageSTR)
                .placeholder(R.drawable.place_holder_icon)
                .transform(new CircleTransform(12, 0))
                .fit()
                .into(postImage);

        userName.setText(userNameSTR);

        // Keeps the text before the first space, e.g. "A B" shows "A"; a value with no space comes
        // back whole as the only element.
        String[] date = postDateSTR.split(" ");
        if (date[0] != null) {
            postDate.setText(date[0]);
        } else {
            postDate.setText(postDateSTR);
        }

        postContent.setText(postContentSTR);

        postLikes.setText(postLikesSTR);

        postTitle.setText(postTitleSTR);

        // Float.valueOf throws on a null or non-numeric postRateSTR.
        postRating.setRating(Float.valueOf(postRateSTR));
        Log.i("post details", postRateSTR);

    }

    /**
     * The avatar opens ProfileActivity only when the parent argument is "timeline" and the post's
     * author id differs from the stored user's id; in every other case a tap shakes the post
     * container. parent must be non-null, since equals is called on it.
     */
    void viewProfile(){
        Log.i("parent", parent);

        if(parent.equals("timeline")){
            if(Utilities.getUserFromSharedPreferences(getActivity()).getId() != userId){
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        // The author id is sent as a string under TimelineAdapter.USER_ID, with an
                        // empty "parent" extra.
                        intent.putExtra(TimelineAdapter.USER_ID, String.valueOf(userId));
                        intent.putExtra("parent", "");
                        getActivity().startActivity(intent);
                    }
                });
            }else {
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postContainer.startAnimation(shake);
                        // A Handler made without a looper posts to the current thread's looper;
                        // after 200 ms the shake animation is cleared from the container.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                postContainer.clearAnimation();
                            }
                        }, 200);
                    }
                });
            }
        }else {

            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postContainer.startAnimation(shake);
                    // Same 200 ms shake and clear as the own-post branch above.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            postContainer.clearAnimation();
                        }
                    }, 200);
                }
            });
        }

    }

}
