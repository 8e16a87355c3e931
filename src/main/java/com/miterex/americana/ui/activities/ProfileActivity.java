/*
 * Hosts the profile fragment for one user. The id comes from the TimelineAdapter.USER_ID extra and
 * stays "0" when that extra is absent. The coordinator layout is exposed through
 * getSnackBarLayout, and the locale is applied in attachBaseContext.
 */
package com.miterex.americana.ui.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.miterex.americana.R;
import com.miterex.americana.ui.fragments.profileScreens.ProfileScreen;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.views.TimelineAdapter;

public class ProfileActivity extends AppCompatActivity {
    CoordinatorLayout snackBarLayout;
    String id="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        snackBarLayout=findViewById(R.id.profile_settings_coordinator);

        if (getIntent() != null && getIntent().hasExtra(TimelineAdapter.USER_ID)) {
            id =getIntent().getExtras().getString(TimelineAdapter.USER_ID);
        }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            ProfileScreen profileScreen = new ProfileScreen();
            Bundle bundle=new Bundle();
            // The same id is passed under both the "userId2" and "parent" keys.
            bundle.putString("userId2",id);
            bundle.putString("parent",id);
            profileScreen.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_container, profileScreen)
                    .commit();
        }
    }

    public CoordinatorLayout getSnackBarLayout(){
        return snackBarLayout;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtil.onAttach(newBase));
    }
}
