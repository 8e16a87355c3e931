/*
 * Plays one video in an embedded YouTube player and shows its title and description in the stored
 * language. Views are bound, the player is initialised and the text is filled only when the
 * "myData" extra holds a Video. The player reports back through OnInitializedListener. On success
 * the video id is cut from the URL and loaded. On a recoverable failure the library's error dialog
 * is shown, and its result triggers a retry in onActivityResult. A fullscreen flag kept from the
 * player's listener makes back leave fullscreen first. The file also holds a static RecyclerView
 * adapter that binds profile post rows and loads their images with Picasso.
 */
package com.miterex.americana.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.miterex.americana.R;
import com.miterex.americana.data.ProfileScreenData;
import com.miterex.americana.data.video.Video;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class VideoDetailsActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {
    /**
     * Request code shared by the error dialog and onActivityResult, which retries only for this
     * code.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private Video video;
    private TextView titleTextView;
    private TextView descriptionTextView;
    /**
     * Updated by the player's fullscreen listener; onBackPressed reads it.
     */
    boolean fullScreen;
    YouTubePlayer mplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        if (getIntent() != null && getIntent().hasExtra("myData")) {
            video = getIntent().getParcelableExtra("myData");
            intalizeViews();
            setData();
        }

    }

    public void intalizeViews() {
        titleTextView = findViewById(R.id.title);
        descriptionTextView = findViewById(R.id.description);
        youTubeView = findViewById(R.id.youtube_view);
        // Initialisation is asynchronous; the outcome arrives in onInitializationSuccess or
        // onInitializationFailure on this activity.
        youTubeView.initialize(getResources().getString(R.string.youtube_key), this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtil.onAttach(newBase));
    }

    public void setData() {
        // Lets a long description scroll inside its own TextView.
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        if (Utilities.getLanguageFromSharedPreferences(getBaseContext()).equals("en")) {
            titleTextView.setText(video.getTitle_en());
            descriptionTextView.setText(video.getDescription_en());
        } else {
            titleTextView.setText(video.getTitle_ar());
            descriptionTextView.setText(video.getDescription_ar());
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            // The error_player resource is used as a format string, and the failure result's text
            // fills its placeholder.
            String errorMessage = String.format(
                    getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // When the player is restored it keeps its own state, so the listener setup and video load
        // are skipped.
        if (!wasRestored) {
            this.mplayer = player;
            mplayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullscreen) {
                    fullScreen = isFullscreen;
                }
            });

            // An embed URL such as ".../embed/abc123" splits into two parts and "abc123" is
            // loaded; otherwise a URL such as "...watch?v=abc123" is split on "v=", again giving
            // "abc123".
            if (video.getVideo_url().contains("embed")) {
                String[] SplitUrl = video.getVideo_url().split("embed/");
                // split drops trailing empty strings, so a URL that ends at the marker yields one
                // element and nothing is loaded.
                if (SplitUrl.length > 1 && SplitUrl[1] != null) {
                    player.loadVideo(SplitUrl[1]);
                }
            } else {

                String[] SplitUrl = video.getVideo_url().split("v=");
                if (SplitUrl.length > 1 && SplitUrl[1] != null) {
                    player.loadVideo(SplitUrl[1]);
                }

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so initialisation is retried however the dialog was
        // closed.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getResources().getString(R.string.youtube_key), this);
        }
    }

    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The player view itself acts as the provider used for the retry.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back only leaves fullscreen; the activity closes on the next press.
        if (fullScreen) {
            mplayer.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds each ProfileScreenData item to a row inflated from profile_screen_item_raw.
     */
    public static class ProfileScreenAdapter extends RecyclerView.Adapter<ProfileScreenAdapter.mViewHolder> {
        private List<ProfileScreenData> packageList;
        private Context context;

        public ProfileScreenAdapter(Context context, List<ProfileScreenData> packageList) {

            this.context = context;
            // The list is stored as passed, so later changes to it show up in getItemCount and in
            // binding.
            this.packageList = packageList;
        }


        class mViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView userAvatar;
            private TextView userName, postDate, postTitle, postContent, postLikes;
            private MaterialRatingBar postRate;
            private ImageView postImage;


            public mViewHolder(View view) {
                super(view);

                userAvatar = view.findViewById(R.id.user_image);
                userName = view.findViewById(R.id.user_name);
                postDate = view.findViewById(R.id.post_date);
                postTitle = view.findViewById(R.id.post_title_tv);
                postContent = view.findViewById(R.id.post_content_tv);
                postLikes = view.findViewById(R.id.post_likes);
                postRate = view.findViewById(R.id.post_rate);
                postImage = view.findViewById(R.id.post_image);
            }

        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(context).inflate(R.layout.profile_screen_item_raw, parent, false);
            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(mViewHolder holder, final int position) {

            // Every text field is copied straight from the item at this position, with no
            // formatting.
            holder.userName.setText(packageList.get(position).userName);
            holder.postDate.setText(packageList.get(position).postDate);
            holder.postTitle.setText(packageList.get(position).postTitle);
            holder.postContent.setText(packageList.get(position).postContent);
            holder.postLikes.setText(packageList.get(position).postLiks);

            // An empty postImage puts the placeholder in the post image. Otherwise both paths are
            // appended to the media base; the avatar path always is.
            if (packageList.get(position).postImage.equals("")) {
                (Picasso.with(context)).load("http://media.example/demos/app/public" + packageList.get(position).userAvatar).placeholder(R.drawable.place_holder_icon).into(holder.userAvatar);
                (Picasso.with(context)).load(R.drawable.place_holder_icon).placeholder(R.drawable.place_holder_icon).into(holder.postImage);
            } else {
                (Picasso.with(context)).load("http://media.example/demos/app/public" + packageList.get(position).userAvatar).placeholder(R.drawable.place_holder_icon).into(holder.userAvatar);
                (Picasso.with(context)).load("http://media.example/demos/app/public" + packageList.get(position).postImage).placeholder(R.drawable.place_holder_icon).into(holder.postImage);
            }

            // The stored rating goes through Float.valueOf before it is set on the bar.
            holder.postRate.setRating(Float.valueOf(packageList.get(position).postRating));

        }

        @Override
        public int getItemCount() {
            return packageList.size();
        }
    }
}
