package com.miterex.americana.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.miterex.americana.R;
import com.miterex.americana.ui.fragments.authenticationScreens.SigninFragment;
import com.miterex.americana.utils.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the authentication screens (sign in, sign up, forgot password, code, new password) in
 * main_container. SigninFragment is the root; the other screens replace it. The fragments reach
 * this activity for its snackbar layout and for the sign-up back-stack tag.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tag of the SignUpFragment transaction that SigninFragment pushes on the back stack.
     */
    public static final String TAG_SIGNUp_FRAGMENT = "SignUpFragment";

    private CoordinatorLayout snackBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The auth screens run without the status bar. The fragments clear this flag on the
        // window when they leave for HomeActivity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        snackBarLayout = findViewById(R.id.main_coordinator);

        // Only on first creation. After recreation the FragmentManager restores the current
        // screen and its back stack itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new SigninFragment())
                    .commit();
        }
    }

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }

    /**
     * Facebook and Twitter sign-in are started with this activity, so their results arrive here
     * while the CallbackManager and TwitterLoginButton that handle them live in the fragments.
     * The result is passed on to the fragments in main_container.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A request a fragment started itself (Fragment.startActivityForResult) is delivered to
        // that fragment by the result registry; forwarding it too would deliver it twice.
        if (getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = new ArrayList<>(getSupportFragmentManager().getFragments());
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded() && fragment.getId() == R.id.main_container) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }
}
