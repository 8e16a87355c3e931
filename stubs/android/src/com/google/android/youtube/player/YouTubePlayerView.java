/*
 * Stand-in for the YouTube Android Player API view
 * com.google.android.youtube.player.YouTubePlayerView. It plays nothing and contacts no server:
 * initialize(key, listener) posts onInitializationSuccess(this, player, false) to the main looper;
 * the player's loadVideo(id) shows "Playing: <id>" in a TextView child and getVideoId() returns
 * that id; setFullscreen(b) reports b to the OnFullscreenListener.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private TextView statusView;
    private String videoId;
    private boolean fullscreen;
    private YouTubePlayer.OnFullscreenListener fullscreenListener;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void loadVideo(String id) {
            videoId = id;
            statusView.setText("Playing: " + id);
        }

        @Override
        public void setFullscreen(boolean value) {
            fullscreen = value;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(value);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    };

    public YouTubePlayerView(Context context) {
        super(context);
        init(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /** The id given to the player's last loadVideo call, or null (for tests). */
    public String getVideoId() {
        return videoId;
    }

    /** Whether the player was last set to fullscreen (for tests). */
    public boolean isFullscreen() {
        return fullscreen;
    }
}
