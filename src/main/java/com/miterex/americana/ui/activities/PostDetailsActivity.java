package com.miterex.americana.ui.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.miterex.americana.R;
import com.miterex.americana.ui.fragments.timelineScreens.PostDetails;
import com.miterex.americana.utils.LocaleUtil;

/**
 * Shows one post. Started by TimelineAdapter (parent "timeline") and ProfileAdapter (parent
 * "profile") with the post's fields as extras; hosts PostDetails with those fields as arguments.
 */
public class PostDetailsActivity extends AppCompatActivity {

    /**
     * Argument keys PostDetails reads with getString. Everything it reads is a String except
     * "userId" (int).
     */
    private static final String[] STRING_KEYS = {"parent", "userAvatar", "userName", "postId", "postDate",
            "postContent", "postRate", "postImage", "postLikes", "postTitle", "postFav"};

    private CoordinatorLayout snackBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        snackBarLayout = findViewById(R.id.post_details_coordinator);

        // After recreation the FragmentManager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            PostDetails postDetails = new PostDetails();
            postDetails.setArguments(buildArguments(getIntent() != null ? getIntent().getExtras() : null));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.post_details_container, postDetails)
                    .commit();
        }
    }

    /**
     * Copies the extras into arguments with the types PostDetails reads. The adapters put postId
     * as an int, which getString would read as null, so every value is stored as a String here;
     * userId stays an int (0 when absent, as ProfileAdapter sends none). PostDetails calls
     * methods on parent, postDate, postLikes, postFav and postRate, so those get harmless
     * defaults when absent.
     */
    static Bundle buildArguments(Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        Bundle arguments = new Bundle();
        for (String key : STRING_KEYS) {
            arguments.putString(key, asString(extras, key));
        }
        putDefault(arguments, "parent", "");
        putDefault(arguments, "postDate", "");
        putDefault(arguments, "postLikes", "0");
        putDefault(arguments, "postFav", "0");
        putDefault(arguments, "postRate", "0");
        arguments.putInt("userId", asInt(extras, "userId"));
        return arguments;
    }

    @SuppressWarnings("deprecation")
    private static String asString(Bundle extras, String key) {
        Object value = extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("deprecation")
    private static int asInt(Bundle extras, String key) {
        Object value = extras.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private static void putDefault(Bundle arguments, String key, String defaultValue) {
        if (arguments.getString(key) == null) {
            arguments.putString(key, defaultValue);
        }
    }

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
