/*
 * Stand-in for the YouTube Android Player API class
 * com.google.android.youtube.player.YouTubeBaseActivity (Google's jar is not served by any
 * registry): a plain android.app.Activity, the base class that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
