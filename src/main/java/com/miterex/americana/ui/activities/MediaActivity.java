package com.miterex.americana.ui.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.miterex.americana.utils.LocaleUtil;

/**
 * Opened only from MoreFragment (extra "type" "video"/"photo"), which nothing opens. The media
 * screens live in HomeActivity's drawer: MediaFragment casts its host to HomeActivity, so it
 * cannot be hosted here. Kept in its plainest form.
 */
public class MediaActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
