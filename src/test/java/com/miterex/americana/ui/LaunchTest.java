/*
 * Starts the app from SplashScreenActivity and follows the activity it launches, checking which
 * screen opens for a signed-out user and a stored user, and how a saved Arabic language setting
 * shows.
 */
package com.miterex.americana.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.miterex.americana.AppTestBase;
import com.miterex.americana.R;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.MainActivity;
import com.miterex.americana.ui.activities.SplashScreenActivity;
import com.miterex.americana.ui.fragments.authenticationScreens.SigninFragment;
import com.miterex.americana.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The launcher routes to sign-in or home and applies the saved language. */
public class LaunchTest extends AppTestBase {

    /**
     * Advances the main looper's clock by SPLASH_DELAY, so work the splash posts with that delay
     * has run before the caller follows the next started activity.
     */
    private SplashScreenActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.SPLASH_DELAY));
        return splash;
    }

    @Test
    public void signedOutOpensSignIn() {
        MainActivity main = follow(launch(), MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SigninFragment);
        assertTrue(main.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void storedUserOpensHomeWithOffers() {
        // With a user stored, the splash goes to HomeActivity, which asks for offers once; the
        // wait passes when the offer list's text includes a served offer's name.
        signInAs("sara@example.com");
        HomeActivity home = follow(launch(), HomeActivity.class);
        waitForRequests("get_offers", 1);
        View list = home.findViewById(R.id.offer_recycler_view);
        waitFor("offers listed", () -> textOf(list).contains("Family Chicken Pack"));
    }

    @Test
    public void arabicSavedShowsArabicScreens() {
        Utilities.setLanguageToSharedPreferences(context(), "ar");
        MainActivity main = follow(launch(), MainActivity.class);
        // The saved "ar" language must make the window right-to-left and put at least one
        // character from U+0600 to U+06FF into the visible text; (?s) lets the dot cross line
        // breaks in the multi-line text.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertTrue(textOf(main.findViewById(R.id.main_container)).matches("(?s).*[\\u0600-\\u06FF].*"));
    }
}
