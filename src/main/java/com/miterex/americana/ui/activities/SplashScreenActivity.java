package com.miterex.americana.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.utils.FontsOverride;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;

/**
 * Launcher, and the relaunch target after a language change that kills the process. Applies the
 * saved language and its font, shows the logo briefly, then opens HomeActivity for a stored user
 * (id other than -1) or MainActivity (sign in) otherwise.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * How long the logo stays on screen, in milliseconds.
     */
    public static final long SPLASH_DELAY = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openNextScreen = new Runnable() {
        @Override
        public void run() {
            User user = Utilities.getUserFromSharedPreferences(SplashScreenActivity.this);
            Intent intent;
            if (user != null && user.getId() != -1) {
                intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
            } else {
                intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font override is a process-wide static, lost when the process dies (restartApp), so
        // it is set again here for the saved language, as HomeActivity does on a switch: "en" gets
        // the English font, anything else the Arabic one.
        if ("en".equals(Utilities.getLanguageFromSharedPreferences(this))) {
            FontsOverride.setDefaultFont(getApplicationContext(), "MONOSPACE", "CarnasLight.otf");
        } else {
            FontsOverride.setDefaultFont(getApplicationContext(), "MONOSPACE", "NeoSansArabic.ttf");
        }
        setContentView(R.layout.activity_splash_screen);
        handler.postDelayed(openNextScreen, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (back, or recreation) must not open the next screen later.
        handler.removeCallbacks(openNextScreen);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
