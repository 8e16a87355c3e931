/*
 * Hosts the checklist screen. It sets up the toolbar and a centred monospace collapsing title. On
 * first creation it adds CheckListCategoryFragment to the container only when the device is
 * online, and otherwise shows a network error snackbar.
 */
package com.miterex.americana.ui.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.miterex.americana.R;
import com.miterex.americana.ui.fragments.checklistScreens.CheckListCategoryFragment;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;

public class CheckListActivity extends AppCompatActivity {
    public CoordinatorLayout snackBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        snackBarLayout=findViewById(R.id.tip_coordinator);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
        collapsingToolbarLayout.setTitle(getString(R.string.checklist_screen_title));
        collapsingToolbarLayout.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.MONOSPACE);
        collapsingToolbarLayout.setExpandedTitleTypeface(Typeface.MONOSPACE);

        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // again would stack a duplicate. This block also means that a first start while offline is
        // never retried by this code.
        if (savedInstanceState == null) {
            if (Utilities.isConnected(getBaseContext())) {
                getSupportFragmentManager().beginTransaction().add(R.id.check_list_container, new CheckListCategoryFragment()).commit();
            } else {
                Utilities.showCustomSnackBarError(getBaseContext(), getSnackBarLayout(), getBaseContext().getString(R.string.alert), getBaseContext().getString(R.string.network_massage), null, null);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }
}
