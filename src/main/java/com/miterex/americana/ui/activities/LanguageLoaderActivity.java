package com.miterex.americana.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.miterex.americana.R;
import com.miterex.americana.utils.LocaleUtil;

/**
 * Shown after HomeActivity switches the language (the new language is already saved). After a
 * short loading screen it starts HomeActivity in a fresh task, so every screen is rebuilt with the
 * new locale.
 */
public class LanguageLoaderActivity extends AppCompatActivity {

    /**
     * How long the loading screen stays, in milliseconds.
     */
    public static final long LOADER_DELAY = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(LanguageLoaderActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_loader);
        TextView loadingText = findViewById(R.id.language_loader_tv);
        loadingText.setText(R.string.restating);
        handler.postDelayed(openHome, LOADER_DELAY);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
