/*
 * Walks the sign-in screens hosted by MainActivity (sign up, email and social sign-in, forgot and
 * new password, guest entry) plus logout from HomeActivity. Each test checks the screen the app
 * moves to, the server's accounts and the user cached in shared preferences. An id of -1 there
 * means that no user is stored. The Facebook and Twitter account that social sign-in receives is
 * read from system properties, so the @After hook clears them. clickThenLeave removes the shown
 * fragment before its reply is handled, to check that late replies start nothing.
 */
package com.miterex.americana.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.Profile;
import com.google.android.material.navigation.NavigationView;
import com.miterex.americana.AppTestBase;
import com.miterex.americana.R;
import com.miterex.americana.ui.activities.CountryActivity;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.MainActivity;
import com.miterex.americana.ui.fragments.authenticationScreens.ActivationFragment;
import com.miterex.americana.ui.fragments.authenticationScreens.NewPasswordFragment;
import com.miterex.americana.ui.fragments.authenticationScreens.SignUpFragment;
import com.miterex.americana.ui.fragments.authenticationScreens.SigninFragment;
import com.miterex.americana.utils.Utilities;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

/** Sign up, sign in (email, Facebook, Twitter), forgot and new password, guest, log out. */
public class AuthJobsTest extends AppTestBase {

    /**
     * Without clearing, a social account set by one test would still be present in the next.
     * socialSignInWithoutAccountStaysOnSignIn relies on none being set.
     */
    @After
    public void clearSocialAccounts() {
        for (String key : new String[]{"stub.facebook.id", "stub.facebook.first_name", "stub.facebook.last_name",
                "stub.facebook.email", "stub.twitter.id", "stub.twitter.name"}) {
            System.clearProperty(key);
        }
    }

    private static MainActivity openMain() {
        // setup creates, starts and resumes the activity, so the sign-in fragment is in place on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment screen(MainActivity main) {
        // The fragment currently shown in main_container. Tests use its type to tell which step of
        // the flow is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Waits for the snackbar with "title: message", then lets it time out so the next one stands alone. */
    private static void expectSnackbar(Activity activity, int title, String message) {
        // Unlike the title, the message is a literal string, so server-written messages can be
        // matched as well as resource texts.
        String expected = activity.getString(title) + ": " + message;
        waitFor("snackbar " + expected, () -> expected.equals(snackbarText(activity)));
        // Ten fake seconds let this snackbar time out. The next expectation then cannot match it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static String drawerName(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The name comes from the first header view of the drawer.
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.user_name_nav)).getText().toString();
    }

    private static void signIn(MainActivity main, String email, String password) {
        type(main, R.id.login_username, email);
        type(main, R.id.login_password, password);
        click(main, R.id.login_btn);
    }

    private static MainActivity openForgotPassword() {
        MainActivity main = openMain();
        // The forgot-password link replaces the sign-in fragment in the same activity.
        click(main, R.id.login_forget_pass_tv);
        return main;
    }

    private static void typeCode(MainActivity main, String code) {
        // The code needs at least four characters. Each box gets one of them, so "1234" puts 1, 2,
        // 3 and 4 into the four boxes in order.
        int[] boxes = {R.id.activation_code1, R.id.activation_code2, R.id.activation_code3, R.id.activation_code4};
        for (int i = 0; i < 4; i++) {
            type(main, boxes[i], code.substring(i, i + 1));
        }
    }

    /** A screen that has just opened left the main thread at its normal priority. */
    private static void assertMainThreadPriorityKept() {
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    /** Taps the button, then takes its screen away before the reply arrives, as rotating the device does. */
    private static void clickThenLeave(MainActivity main, int button) {
        // Recorded before the click, because a reply could otherwise replace the fragment that is
        // removed here.
        Fragment shown = screen(main);
        main.findViewById(button).performClick();
        // commitNow removes the fragment synchronously, before the main looper has handled any
        // reply.
        main.getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
    }

    /** Taps the Facebook button; the Graph reply comes before the SDK has loaded the current profile. */
    private static void facebookBeforeProfileLoads(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Runs queued tasks one at a time and stops as soon as the SDK has set a profile. It loops
        // forever if none is ever set.
        while (Profile.getCurrentProfile() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The profile is cleared before the rest of the work runs. The sign-in must then succeed
        // with the account data from the Graph reply alone.
        Profile.setCurrentProfile(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- sign up

    @Test
    public void signUpOpensHomeWithTheNewAccount() {
        MainActivity main = openMain();
        click(main, R.id.login_signup_tv);
        // The link swaps in the sign-up fragment within MainActivity.
        assertTrue(screen(main) instanceof SignUpFragment);
        assertMainThreadPriorityKept();
        type(main, R.id.singup_username, "Nour Hassan");
        type(main, R.id.singup_email, "nour@example.com");
        type(main, R.id.singup_password, "nour1234");
        click(main, R.id.singup_btn);
        waitForRequests("normal-register", 1);

        HomeActivity home = follow(main, HomeActivity.class);
        assertEquals("Nour Hassan", drawerName(home));
        Map<String, Object> account = server.findUserByEmail("nour@example.com");
        assertEquals("Nour Hassan", account.get("name"));
        assertEquals("nour1234", account.get("password"));
        // The id cached on the device equals the id the server gave the new account.
        assertEquals(account.get("id"), Utilities.getUserFromSharedPreferences(context()).getId());
    }

    @Test
    public void signUpRefusesEmptyOrInvalidInputAndTakenEmail() {
        MainActivity main = openMain();
        click(main, R.id.login_signup_tv);
        type(main, R.id.singup_username, "Nour Hassan");
        type(main, R.id.singup_email, "nour@example.com");
        click(main, R.id.singup_btn);
        // An empty password triggers the generic fill-in message.
        expectSnackbar(main, R.string.register_failed, main.getString(R.string.login_failed_message));
        type(main, R.id.singup_password, "nour1");
        click(main, R.id.singup_btn);
        // A five-character password is too short, while the eight-character one below passes.
        expectSnackbar(main, R.string.register_failed, main.getString(R.string.shortPassword));
        type(main, R.id.singup_password, "nour1234");
        type(main, R.id.singup_email, "nour@example");
        click(main, R.id.singup_btn);
        // An email without a dot after the @ is refused.
        expectSnackbar(main, R.string.register_failed, main.getString(R.string.emailUnvalid));
        type(main, R.id.singup_email, "nour@example.com");
        type(main, R.id.singup_username, "Nour 2");
        click(main, R.id.singup_btn);
        // A digit in the name is refused.
        expectSnackbar(main, R.string.register_failed, main.getString(R.string.nameUnvalid));
        // No refused form reached the server.
        assertEquals(0, server.requestCount("normal-register"));

        type(main, R.id.singup_username, "Nour Hassan");
        type(main, R.id.singup_email, "omar@example.com");
        click(main, R.id.singup_btn);
        waitForRequests("normal-register", 1);
        // The server refuses an email that already has an account, and its own message is shown as
        // written.
        expectSnackbar(main, R.string.alert, "The email has already been taken");
        assertEquals("Omar Khaled", server.findUserByEmail("omar@example.com").get("name"));
        // The existing account is unchanged and no home screen opens.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- sign in

    @Test
    public void signInOpensHomeWithTheNameInTheDrawer() {
        MainActivity main = openMain();
        assertMainThreadPriorityKept();
        signIn(main, "sara@example.com", "sara1234");
        waitForRequests("normal-login", 1);

        HomeActivity home = follow(main, HomeActivity.class);
        assertEquals("Sara Ahmed", drawerName(home));
        // Sara's account has id 1.
        assertEquals(1, Utilities.getUserFromSharedPreferences(context()).getId());
    }

    @Test
    public void signInRefusesWrongPasswordEmptyFieldsBadEmailAndSuspendedAccount() {
        MainActivity main = openMain();
        signIn(main, "sara@example.com", "");
        // An empty password and an email without a dot are both refused before any request.
        expectSnackbar(main, R.string.login_failed, main.getString(R.string.login_failed_message));
        signIn(main, "sara@example", "sara1234");
        expectSnackbar(main, R.string.login_failed, main.getString(R.string.emailUnvalid));
        assertEquals(0, server.requestCount("normal-login"));

        signIn(main, "sara@example.com", "wrong-pass");
        waitForRequests("normal-login", 1);
        // A wrong password reaches the server, which answers with its own message.
        expectSnackbar(main, R.string.alert, "Invalid email or password");
        signIn(main, "blocked@example.com", "blocked123");
        waitForRequests("normal-login", 2);
        // The blocked account is refused with the app's suspended-account message, not the
        // server's text.
        expectSnackbar(main, R.string.alert, main.getString(R.string.suspended_account));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- social sign-in

    @Test
    public void facebookSignInAndSignUpReachTheSameAccount() {
        System.setProperty("stub.facebook.id", "5550001");
        System.setProperty("stub.facebook.first_name", "Lina");
        System.setProperty("stub.facebook.last_name", "Fares");
        System.setProperty("stub.facebook.email", "lina@example.com");
        // The user count is taken first, so the second sign-in can be shown to create no account.
        int before = server.users().size();

        MainActivity main = openMain();
        // The sign-in screen's Facebook button, with the profile cleared mid-flow.
        facebookBeforeProfileLoads(main, R.id.login_fb_btn);
        waitForRequests("social-login-register", 1);
        HomeActivity home = follow(main, HomeActivity.class);
        assertEquals("Lina Fares", drawerName(home));
        Map<String, Object> account = server.findUserByEmail("lina@example.com");
        assertEquals("5550001", account.get("social_id"));

        Utilities.clearUserFromSharedPreferences(context());
        MainActivity again = openMain();
        click(again, R.id.login_signup_tv);
        // The same Facebook account, this time through the sign-up screen's button.
        facebookBeforeProfileLoads(again, R.id.singup_fb_btn);
        waitForRequests("social-login-register", 2);
        assertEquals("Lina Fares", drawerName(follow(again, HomeActivity.class)));
        // Exactly one account was added over both sign-ins, and the cached id matches it.
        assertEquals(before + 1, server.users().size());
        assertEquals(account.get("id"), Utilities.getUserFromSharedPreferences(context()).getId());
    }

    @Test
    public void facebookAccountWithoutEmailSignsInByItsSocialId() {
        System.setProperty("stub.facebook.id", "5550002");
        System.setProperty("stub.facebook.first_name", "Hadi");
        System.setProperty("stub.facebook.last_name", "Nour");
        int before = server.users().size();
        // Two rounds, each with the cached user cleared. The request count equals the round
        // number.
        for (int time = 1; time <= 2; time++) {
            Utilities.clearUserFromSharedPreferences(context());
            MainActivity main = openMain();
            click(main, R.id.login_fb_btn);
            waitForRequests("social-login-register", time);
            assertEquals("Hadi Nour", drawerName(follow(main, HomeActivity.class)));
        }
        // The second round found the account made in the first.
        assertEquals(before + 1, server.users().size());
        int id = Utilities.getUserFromSharedPreferences(context()).getId();
        assertEquals("5550002", server.findUser(id).get("social_id"));
    }

    @Test
    public void twitterSignInAndSignUpReachTheSameAccount() {
        System.setProperty("stub.twitter.id", "7770001");
        System.setProperty("stub.twitter.name", "karim_t");
        int before = server.users().size();

        MainActivity main = openMain();
        // Twitter needs only an id and a name. The name doubles as the drawer name.
        click(main, R.id.login_tw_btn);
        waitForRequests("social-login-register", 1);
        assertEquals("karim_t", drawerName(follow(main, HomeActivity.class)));
        int id = Utilities.getUserFromSharedPreferences(context()).getId();
        assertEquals("7770001", server.findUser(id).get("social_id"));

        Utilities.clearUserFromSharedPreferences(context());
        MainActivity again = openMain();
        click(again, R.id.login_signup_tv);
        click(again, R.id.singup_tw_btn);
        waitForRequests("social-login-register", 2);
        follow(again, HomeActivity.class);
        // Signing up with the same Twitter id reuses the account, with no new user and the same
        // id.
        assertEquals(before + 1, server.users().size());
        assertEquals(id, Utilities.getUserFromSharedPreferences(context()).getId());
    }

    @Test
    public void socialSignInWithoutAccountStaysOnSignIn() {
        MainActivity main = openMain();
        click(main, R.id.login_fb_btn);
        // The progress dialog opened by the tap. It must be gone once the looper has idled.
        Dialog progress = latestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress != null && !progress.isShowing());
        click(main, R.id.login_tw_btn);
        click(main, R.id.login_signup_tv);
        click(main, R.id.singup_fb_btn);
        click(main, R.id.singup_tw_btn);
        shadowOf(Looper.getMainLooper()).idle();
        // None of the four social buttons, on either screen, sent a request.
        assertEquals(0, server.requestCount("social-login-register"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // -1 means that no user is cached.
        assertEquals(-1, Utilities.getUserFromSharedPreferences(context()).getId());
    }

    // ---- forgot password, new password

    @Test
    public void forgotPasswordChecksTheCodeAndResends() {
        MainActivity main = openForgotPassword();
        assertMainThreadPriorityKept();
        type(main, R.id.forgot_pass_email, "sara@example.com");
        click(main, R.id.forgot_pass_btn);
        waitForRequests("reset_password", 1);
        assertTrue(screen(main) instanceof ActivationFragment);
        assertMainThreadPriorityKept();
        // The code the server issued to user 1 for this request.
        String first = server.resetCode(1);

        // Picks a code that cannot match: "1111" if the real one is "0000", else "0000".
        typeCode(main, first.equals("0000") ? "1111" : "0000");
        click(main, R.id.activation_btn);
        expectSnackbar(main, R.string.alert, main.getString(R.string.unvalid_code));

        click(main, R.id.activation_resend_tv);
        waitForRequests("reset_password", 2);
        expectSnackbar(main, R.string.done, main.getString(R.string.code_sent));
        // The code is read again after the resend, since the new request may have issued a
        // different one.
        typeCode(main, server.resetCode(1));
        click(main, R.id.activation_btn);
        // A correct code moves to the new-password step without a request.
        assertTrue(screen(main) instanceof NewPasswordFragment);
    }

    @Test
    public void newPasswordSignsInAndReplacesTheOldOne() {
        MainActivity main = openForgotPassword();
        type(main, R.id.forgot_pass_email, "omar@example.com");
        click(main, R.id.forgot_pass_btn);
        waitForRequests("reset_password", 1);
        // Omar is user 2. His code is read from the server after the first request.
        typeCode(main, server.resetCode(2));
        click(main, R.id.activation_btn);
        assertMainThreadPriorityKept();
        type(main, R.id.new_pass1_et, "fresh5678");
        type(main, R.id.new_pass2_et, "fresh5678");
        click(main, R.id.new_pass_btn);
        waitForRequests("set_new_password", 1);
        // Setting the new password also signs in and opens home.
        assertEquals("Omar Khaled", drawerName(follow(main, HomeActivity.class)));
        assertEquals("fresh5678", server.findUser(2).get("password"));

        Utilities.clearUserFromSharedPreferences(context());
        MainActivity signIn = openMain();
        signIn(signIn, "omar@example.com", "omar1234");
        waitForRequests("normal-login", 1);
        // The old password no longer works, and the new one does.
        expectSnackbar(signIn, R.string.alert, "Invalid email or password");
        signIn(signIn, "omar@example.com", "fresh5678");
        waitForRequests("normal-login", 2);
        follow(signIn, HomeActivity.class);
    }

    @Test
    public void repliesReachingALeftScreenAreDropped() {
        MainActivity forgot = openForgotPassword();
        type(forgot, R.id.forgot_pass_email, "sara@example.com");
        // The reply to the first request arrives after the fragment is gone, so the activation
        // step never shows.
        clickThenLeave(forgot, R.id.forgot_pass_btn);
        waitForRequests("reset_password", 1);
        assertFalse(screen(forgot) instanceof ActivationFragment);

        MainActivity main = openForgotPassword();
        type(main, R.id.forgot_pass_email, "sara@example.com");
        click(main, R.id.forgot_pass_btn);
        waitForRequests("reset_password", 2);
        // A resend tapped just before leaving. Its late reply must not crash or navigate, and the
        // counted request is the only check.
        clickThenLeave(main, R.id.activation_resend_tv);
        waitForRequests("reset_password", 3);

        main = openForgotPassword();
        type(main, R.id.forgot_pass_email, "sara@example.com");
        click(main, R.id.forgot_pass_btn);
        waitForRequests("reset_password", 4);
        typeCode(main, server.resetCode(1));
        click(main, R.id.activation_btn);
        type(main, R.id.new_pass1_et, "fresh5678");
        type(main, R.id.new_pass2_et, "fresh5678");
        clickThenLeave(main, R.id.new_pass_btn);
        // The server applied the new password even though the screen was gone, yet no home screen
        // started.
        waitForRequests("set_new_password", 1);
        assertEquals("fresh5678", server.findUser(1).get("password"));
        assertNull(shadowOf(main).getNextStartedActivity());

        MainActivity signIn = openMain();
        type(signIn, R.id.login_username, "sara@example.com");
        type(signIn, R.id.login_password, "fresh5678");
        clickThenLeave(signIn, R.id.login_btn);
        waitForRequests("normal-login", 1);
        // A successful sign-in whose screen was gone starts nothing.
        assertNull(shadowOf(signIn).getNextStartedActivity());

        MainActivity signUp = openMain();
        click(signUp, R.id.login_signup_tv);
        type(signUp, R.id.singup_username, "Nour Hassan");
        type(signUp, R.id.singup_email, "nour@example.com");
        type(signUp, R.id.singup_password, "nour1234");
        clickThenLeave(signUp, R.id.singup_btn);
        waitForRequests("normal-register", 1);
        assertNull(shadowOf(signUp).getNextStartedActivity());
        // A late sign-up reply also leaves no cached user.
        assertEquals(-1, Utilities.getUserFromSharedPreferences(context()).getId());
    }

    @Test
    public void forgotAndNewPasswordRefuseBadInput() {
        MainActivity main = openForgotPassword();
        click(main, R.id.forgot_pass_btn);
        // An empty email triggers the fill-in message before any request.
        expectSnackbar(main, R.string.alert, main.getString(R.string.login_failed_message));
        type(main, R.id.forgot_pass_email, "nobody@example");
        click(main, R.id.forgot_pass_btn);
        expectSnackbar(main, R.string.alert, main.getString(R.string.emailUnvalid));
        type(main, R.id.forgot_pass_email, "nobody@example.com");
        click(main, R.id.forgot_pass_btn);
        waitForRequests("reset_password", 1);
        // An unknown address reaches the server, and its own message is shown.
        expectSnackbar(main, R.string.alert, "We can not find a user with that email address");

        type(main, R.id.forgot_pass_email, "sara@example.com");
        click(main, R.id.forgot_pass_btn);
        waitForRequests("reset_password", 2);
        typeCode(main, server.resetCode(1));
        click(main, R.id.activation_btn);
        type(main, R.id.new_pass1_et, "short");
        type(main, R.id.new_pass2_et, "short");
        click(main, R.id.new_pass_btn);
        // A five-character password is refused before the passwords are compared.
        expectSnackbar(main, R.string.alert, main.getString(R.string.shortPassword));
        type(main, R.id.new_pass1_et, "fresh5678");
        type(main, R.id.new_pass2_et, "fresh8765");
        click(main, R.id.new_pass_btn);
        // waitFor is used with the full snackbar text, and this last snackbar is not given time to
        // expire.
        waitFor("mismatch snackbar", () -> "Alert: Please enter same password".equals(snackbarText(main)));
        assertEquals(0, server.requestCount("set_new_password"));
        // Every refusal left Sara's password as it was.
        assertEquals("sara1234", server.findUser(1).get("password"));
    }

    // ---- guest

    @Test
    public void skipListsCountriesAndOpensHomeAsGuest() {
        MainActivity main = openMain();
        click(main, R.id.login_skip_btn);
        // Skipping opens the country list, which loads from the server.
        CountryActivity countries = follow(main, CountryActivity.class);
        waitForRequests("get-countries-cities", 1);
        RecyclerView list = countries.findViewById(R.id.rcycler_view);
        waitFor("countries listed", () -> textOf(list).contains("United Arab Emirates"));

        // Position 1 is the country with id 2, which becomes the global country.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.country_item).performClick();
        HomeActivity home = follow(countries, HomeActivity.class);
        assertEquals(2, Utilities.GlobalCountryId);
        assertEquals(-1, Utilities.getUserFromSharedPreferences(home).getId());
        NavigationView nav = home.findViewById(R.id.nav_view);
        // A guest has no update-profile entry in the drawer header.
        assertEquals(View.GONE, nav.getHeaderView(0).findViewById(R.id.update_profile_nav).getVisibility());

        // with no connection the list stays empty, and the dialog closes
        System.setProperty("https.proxyPort", "1");
        // main is still alive, so the same skip button is tapped again, now with requests failing
        // to connect.
        click(main, R.id.login_skip_btn);
        follow(main, CountryActivity.class);
        // The list gets nothing. The test only waits for the dialog to close.
        waitFor("the dialog to close", () -> !latestDialog().isShowing());
    }

    // ---- log out

    @Test
    public void logoutConfirmsThenClearsTheUser() {
        signInAs("sara@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Triggers the menu item as the drawer would, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog confirm = latestDialog();
        assertEquals(home.getString(R.string.logout_sure),
                ((TextView) confirm.findViewById(R.id.custom_dialog_message_tv)).getText().toString());
        // Until confirmed, the user stays cached.
        assertEquals(1, Utilities.getUserFromSharedPreferences(context()).getId());

        confirm.findViewById(R.id.custom_dialog_delete_btn).performClick();
        MainActivity main = follow(home, MainActivity.class);
        assertTrue(screen(main) instanceof SigninFragment);
        // Confirming clears the user, finishes home and opens the sign-in fragment.
        assertTrue(home.isFinishing());
        assertEquals(-1, Utilities.getUserFromSharedPreferences(context()).getId());
    }

    @Test
    public void guestLogoutGoesStraightToSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog seen before the tap. An unchanged value afterwards proves that the guest got
        // no confirmation.
        Dialog before = latestDialog();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(before, latestDialog());
        assertNotNull(follow(home, MainActivity.class));
    }
}
