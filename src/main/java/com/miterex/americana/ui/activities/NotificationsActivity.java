package com.miterex.americana.ui.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.miterex.americana.R;
import com.miterex.americana.ui.fragments.notificationScreen.NotificationFragment;
import com.miterex.americana.utils.LocaleUtil;

/**
 * Opened from HomeActivity's notification item (signed-in users only). Hosts NotificationFragment,
 * which loads the notifications for the stored user's country and city.
 */
public class NotificationsActivity extends AppCompatActivity {

    private CoordinatorLayout snackBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        snackBarLayout = findViewById(R.id.notifications_coordinator);

        // After recreation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notifications_container, new NotificationFragment())
                    .commit();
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
