package com.miterex.americana.ui.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.miterex.americana.utils.LocaleUtil;

/**
 * Opened only from MoreFragment, which nothing opens. The tips screen lives in HomeActivity's
 * drawer: HealthTipsFragment casts its host to HomeActivity, so it cannot be hosted here. Kept
 * in its plainest form.
 */
public class HealthTipsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
