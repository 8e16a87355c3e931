/*
 * Drives the jobs in HomeActivity's drawer under Robolectric: profile update, language switch,
 * about and contact us. Each test checks what the screens show and also what the server and shared
 * preferences hold afterwards. The main looper only moves when a test advances it, so the helpers
 * idle it by hand and wait for the server's request counts before asserting. Several tests stop a
 * screen while its request is in flight and then resume it, to check that the late reply still
 * lands. The language switch replaces the static Typeface.MONOSPACE, so an @After hook puts back
 * the font captured when the test instance was built.
 */
package com.miterex.americana.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.miterex.americana.AppTestBase;
import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.AboutActivity;
import com.miterex.americana.ui.activities.ContactUsActivity;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.LanguageLoaderActivity;
import com.miterex.americana.ui.fragments.AboutFragment;
import com.miterex.americana.ui.fragments.ContactUsFragment;
import com.miterex.americana.utils.FontsOverride;
import com.miterex.americana.utils.Utilities;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;


/** Update profile, change language, about, contact us: each from HomeActivity's drawer. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Read when JUnit builds the test instance, which happens once per test method and before any
     * language switch runs. This is the system font that restoreMonospace writes back.
     */
    private final Typeface systemMonospace = Typeface.MONOSPACE;

    /**
     * Runs after every test, including failed ones. The language switch swaps the process-wide
     * Typeface.MONOSPACE, and without this hook a test that ran earlier would leave a different
     * font for the tests after it.
     */
    @After
    public void restoreMonospace() throws Exception {
        // replaceFont is private, so it is reached by reflection. It is static, which is why
        // invoke gets a null receiver.
        Method replace = FontsOverride.class.getDeclaredMethod("replaceFont", String.class, Typeface.class);
        replace.setAccessible(true);
        replace.invoke(null, "MONOSPACE", systemMonospace);
    }

    /**
     * Waits, in fake and real time, until the screen shows this snackbar, then lets it time out so
     * the next one stands alone.
     */
    private static void assertSnackbar(Activity activity, int titleRes, int messageRes) {
        // The snackbar's text is the title resource, then ": ", then the message resource. The
        // match is exact, so a wrong title fails even when the message is right.
        String expected = activity.getString(titleRes) + ": " + activity.getString(messageRes);
        // At most 300 rounds of 100 ms on the fake clock give up to 30 s of app time. The 20 ms
        // park in each round adds up to about 6 s of real time for replies produced off the main
        // looper.
        for (int i = 0; i < 300 && !expected.equals(snackbarText(activity)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000); // a failed request's reply comes in real time
        }
        // After the loop has run out, this gives a readable failure that shows the expected and
        // the actual text.
        assertEquals(expected, snackbarText(activity));
        // Ten fake seconds let the shown snackbar time out. A later check then cannot match text
        // left over from this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Picks the entry at index position from the list in the most recent dialog, which must be an
     * AlertDialog or the cast throws.
     */
    private static void pick(int position) {
        ListView list = ((AlertDialog) latestDialog()).getListView();
        // getView with a null convertView builds a fresh row to hand to the click. The position is
        // also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the handlers the click posted, so the chosen value is on screen before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The language switch finishes home and shows the loader, which then starts home afresh. */
    private static LanguageLoaderActivity relaunch(HomeActivity home) {
        // Lets the confirm button's work run, so that home has called finish and has started the
        // loader.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        LanguageLoaderActivity loader = follow(home, LanguageLoaderActivity.class);
        // Advances the fake clock by the loader's own delay so that its delayed start of a new
        // HomeActivity fires. The caller then follows that intent from the returned loader.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LanguageLoaderActivity.LOADER_DELAY));
        return loader;
    }

    @Test
    public void updateProfileWithPickersAndPhoto() throws Exception {
        // Inserted at index 3, so pick(3) below selects it. The index must not exceed the current
        // size of the country list, or List.add throws.
        addCountryWithoutCities(3, "Kuwait");
        signInAs("sara@example.com");
        // Sara is user 1 on the server, the id findUser(1) looks up below.
        HomeActivity home = openHome();
        click(home, R.id.update_profile_nav);
        // The form fills its country and city pickers from this reply, so nothing is read from
        // them before it has arrived.
        waitForRequests("get-countries-cities", 1);
        assertEquals(home.getString(R.string.update_profile_title),
                ((CollapsingToolbarLayout) home.findViewById(R.id.home_collapse_toolbar)).getTitle().toString());
        assertEquals("Sara Ahmed", text(home, R.id.profile_edit_username));
        assertEquals("Egypt", text(home, R.id.profile_edit_country_sp));
        assertEquals("Cairo", text(home, R.id.profile_edit_city_sp));

        type(home, R.id.profile_edit_username, "Sara Hassan");
        type(home, R.id.profile_edit_email, "sara.h@example.com");
        type(home, R.id.profile_edit_about, "Baking on weekends");
        type(home, R.id.profile_edit_password, "newpass99");
        // a country whose cities are not entered yet leaves nothing to pick as its city
        click(home, R.id.profile_edit_country_sp);
        // An empty city list leaves the city picker disabled.
        pick(3);
        assertEquals("Kuwait", text(home, R.id.profile_edit_country_sp));
        assertFalse(home.findViewById(R.id.profile_edit_city_sp).isEnabled());
        click(home, R.id.profile_edit_country_sp);
        // Index 1 is the country with id 2 (see the country_id assertion below), and its first
        // city shows up as the default.
        pick(1);
        assertTrue(home.findViewById(R.id.profile_edit_city_sp).isEnabled());
        assertEquals("Dubai", text(home, R.id.profile_edit_city_sp));
        click(home, R.id.profile_edit_city_sp);
        // City index 1 in that country is the city with id 4, which the server and preferences
        // later hold.
        pick(1);
        assertEquals("Abu Dhabi", text(home, R.id.profile_edit_city_sp));

        // the avatar asks for storage access; once granted the picker opens and gets a PNG back
        click(home, R.id.profile_edit_image);
        // The bytes the picker returned are kept, so that the uploaded file can be compared with
        // them byte for byte.
        byte[] photo = grantStorageAndPickImage(home);

        click(home, R.id.profile_edit_update);
        waitForRequests("update_profile", 1);
        assertSnackbar(home, R.string.done, R.string.infoUpdated);
        // The server stores what was typed, including the new password in plain form, and the ids
        // that the pickers chose.
        Map<String, Object> held = server.findUser(1);
        assertEquals("Sara Hassan", held.get("name"));
        assertEquals("sara.h@example.com", held.get("email"));
        assertEquals("Baking on weekends", held.get("about"));
        assertEquals("newpass99", held.get("password"));
        assertEquals(2, ((Number) held.get("country_id")).intValue());
        assertEquals(4, ((Number) held.get("city_id")).intValue());
        String image = (String) held.get("image");
        // The image field is a path on the server. The file stored there must equal the picked
        // PNG.
        assertArrayEquals(photo, server.file(image));
        // The app also rewrites the user cached in shared preferences. The drawer reads that copy,
        // which is why the image path must match here too.
        User stored = Utilities.getUserFromSharedPreferences(context());
        assertEquals("Sara Hassan", stored.getName());
        assertEquals("sara.h@example.com", stored.getEmail());
        assertEquals("Baking on weekends", stored.getAbout());
        assertEquals(image, stored.getImage());
        assertEquals(4, stored.getCity_id());

        // the drawer, opened again from the toolbar, loads the new avatar
        ViewGroup toolbar = home.findViewById(R.id.home_toolbar);
        // Clicks every ImageButton in the toolbar, the navigation button among them, so that the
        // drawer opens and fetches the avatar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Proves the drawer asked for the new image under the server's /public path.
        waitForRequests("GET /public" + image, 1);
    }

    @Test
    public void updateProfileRefusesBadFieldsAndTakenEmail() throws Exception {
        // At index 0 the country without cities comes first, ahead of the countries the form
        // needs.
        addCountryWithoutCities(0, "Kuwait");   // listed first, before its cities are entered
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        click(home, R.id.update_profile_nav);
        waitForRequests("get-countries-cities", 1);

        // Each of the next three inputs is refused on the device, one rule at a time: an email
        // with nothing after the @, a name of blanks only, a three-letter password.
        type(home, R.id.profile_edit_email, "sara@");
        click(home, R.id.profile_edit_update);
        assertSnackbar(home, R.string.alert, R.string.emailUnvalid);
        type(home, R.id.profile_edit_email, "sara@example.com");
        type(home, R.id.profile_edit_username, "  ");
        click(home, R.id.profile_edit_update);
        assertSnackbar(home, R.string.alert, R.string.fill_data);
        type(home, R.id.profile_edit_username, "Sara Ahmed");
        type(home, R.id.profile_edit_password, "abc");
        click(home, R.id.profile_edit_update);
        assertSnackbar(home, R.string.alert, R.string.shortPassword);
        // None of the refused inputs reached the server.
        assertEquals(0, server.requestCount("update_profile"));

        // the server refuses an email another account holds; nothing changes on either side
        type(home, R.id.profile_edit_password, "");
        type(home, R.id.profile_edit_email, "omar@example.com");
        click(home, R.id.profile_edit_update);
        waitForRequests("update_profile", 1);
        // Here the snackbar uses update_failed as both its title and its message.
        assertSnackbar(home, R.string.update_failed, R.string.update_failed);
        // The refusal left both copies untouched, the server's account and the cached user.
        assertEquals("sara@example.com", server.findUser(1).get("email"));
        assertEquals("sara@example.com", Utilities.getUserFromSharedPreferences(context()).getEmail());

        // with no connection the update fails: the screen says so and leaves no spinner up
        System.setProperty("https.proxyPort", "1");
        click(home, R.id.profile_edit_update);
        assertSnackbar(home, R.string.alert, R.string.network_massage);
        // latestDialog is the progress dialog that the update opened. It must be dismissed on
        // failure too.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void updateProfileCountryPickerOpensOnceTheCountriesArrive() {
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        // the user dismisses the spinner and taps the country before the list has arrived
        home.findViewById(R.id.update_profile_nav).performClick();
        // Runs the fragment transaction at once, so that the form and its progress dialog exist
        // before the test goes on.
        home.getSupportFragmentManager().executePendingTransactions();
        Dialog spinner = latestDialog();
        spinner.cancel();
        home.findViewById(R.id.profile_edit_country_sp).performClick();
        // Tapping the country before the list arrives must not open any dialog, so the most recent
        // one is still the cancelled spinner.
        assertSame("no empty picker that cannot be closed", spinner, latestDialog());

        waitForRequests("get-countries-cities", 1);
        // Once the reply is in, the same tap opens the picker. Index 1 gives the same country and
        // default city as in the first test.
        click(home, R.id.profile_edit_country_sp);
        pick(1);
        assertEquals("United Arab Emirates", text(home, R.id.profile_edit_country_sp));
        assertEquals("Dubai", text(home, R.id.profile_edit_city_sp));
    }

    /** Adds a country without cities to the stand-in's catalogue, as an admin may enter one before its cities. */
    @SuppressWarnings("unchecked")
    private static void addCountryWithoutCities(int position, String name) throws Exception {
        // The field is private, so it is read by reflection. The catalogue is a map, and its
        // "countries" entry is the list that the server answers with.
        Field catalogue = BackendServer.class.getDeclaredField("catalogue");
        catalogue.setAccessible(true);
        List<Object> countries = (List<Object>) ((Map<String, Object>) catalogue.get(server)).get("countries");
        // Map.of is immutable, so the entry is copied into a HashMap. The country is named the
        // same in both languages and has id 90.
        countries.add(position, new HashMap<>(Map.of("id", 90, "name_en", name, "name_ar", name, "cities", new ArrayList<>())));
    }

    @Test
    public void changeLanguageToArabicAndBack() {
        HomeActivity home = openHome();
        drawer(home, R.id.nav_change_language);
        // The first drawer tap only asks for confirmation. custom_dialog_delete_btn is the button
        // that confirms.
        assertEquals(home.getString(R.string.change_lang_alert), text(latestDialog(), R.id.custom_dialog_message_tv));
        latestDialog().findViewById(R.id.custom_dialog_delete_btn).performClick();
        // Read after confirming: the switch has already put a new font in the static field, which
        // the next assertion proves.
        Typeface arabicFont = Typeface.MONOSPACE;
        assertNotSame(systemMonospace, arabicFont);
        // relaunch returns the loader, and follow takes the HomeActivity that the loader started.
        HomeActivity arabic = follow(relaunch(home), HomeActivity.class);
        assertEquals("ar", Utilities.getLanguageFromSharedPreferences(context()));
        // Arabic lays the window out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        CollapsingToolbarLayout title = arabic.findViewById(R.id.home_collapse_toolbar);
        assertEquals("العروض", title.getTitle().toString());
        // The collapsed toolbar title uses the font the switch installed, the same instance and
        // not merely an equal one.
        assertSame(arabicFont, title.getCollapsedTitleTypeface());
        NavigationView nav = arabic.findViewById(R.id.nav_view);
        // The regex needs at least one character from the Arabic block U+0600 to U+06FF somewhere
        // in the menu title.
        assertTrue(nav.getMenu().findItem(R.id.nav_about_us).getTitle().toString().matches(".*[\\u0600-\\u06FF].*"));

        // Switching again goes back to English. The font in the static field changes once more.
        drawer(arabic, R.id.nav_change_language);
        latestDialog().findViewById(R.id.custom_dialog_delete_btn).performClick();
        assertNotSame(arabicFont, Typeface.MONOSPACE);
        HomeActivity english = follow(relaunch(arabic), HomeActivity.class);
        assertEquals("en", Utilities.getLanguageFromSharedPreferences(context()));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
        assertEquals("Offers", ((CollapsingToolbarLayout) english.findViewById(R.id.home_collapse_toolbar)).getTitle().toString());
    }

    /** Like follow, but hands back the new screen's controller, not yet created, so a test can send it away. */
    private static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a later follow from the same
        // activity sees only newer starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Unlike follow, nothing is created yet. The caller drives the lifecycle step by step.
        return Robolectric.buildActivity(type, next);
    }

    @Test
    public void aboutShowsServerTextAndOpensLinks() {
        HomeActivity home = openHome();
        drawer(home, R.id.nav_about_us);
        AboutActivity about = follow(home, AboutActivity.class);
        // Opening the screen must leave the main thread at the default priority.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        waitForRequests("about", 1);
        // The text comes from the server's "about" reply, so the check runs only after that
        // request has been counted.
        assertTrue(text(about, R.id.about_content_tv).startsWith("Americana brings frozen and ready meals"));
        // buttons and links line up by index. Each tap must start an ACTION_VIEW intent carrying
        // the matching address.
        int[] buttons = {R.id.about_fb_btn, R.id.about_tw_btn, R.id.about_insta_btn, R.id.about_miterex_logo};
        String[] links = {"https://www.facebook.com/americana.example", "https://twitter.com/americana_example",
                "https://www.instagram.com/americana.example", "https://studio.example/en"};
        for (int i = 0; i < buttons.length; i++) {
            click(about, buttons[i]);
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
        }

        // left before the reply comes, the screen still gets the text and closes its dialog
        drawer(home, R.id.nav_about_us);
        // Created, started and resumed at once, so that its request is in flight.
        ActivityController<AboutActivity> again = followController(home, AboutActivity.class).create().start().resume();
        // Stopped before the reply arrives. The request is counted while the screen is away, and
        // the text is checked after restart and resume.
        again.pause().stop();
        waitForRequests("about", 2);
        again.restart().resume();
        assertTrue(text(again.get(), R.id.about_content_tv).startsWith("Americana brings frozen and ready meals"));
        // The progress dialog from the stopped screen must also be closed.
        assertFalse(latestDialog().isShowing());

        // the about fragment leaves the main thread's priority alone as well
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_activity_continar, new AboutFragment()).commitNow();
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        waitForRequests("about", 3);

        // with no connection the screen says so and closes its dialog
        System.setProperty("https.proxyPort", "1");
        drawer(home, R.id.nav_about_us);
        AboutActivity failed = follow(home, AboutActivity.class);
        assertSnackbar(failed, R.string.alert, R.string.network_massage);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void aboutFollowsArabicAndShowsOnlyLogosOffline() {
        // The language is stored before home opens, so every screen starts in Arabic without the
        // switch dialog.
        Utilities.setLanguageToSharedPreferences(context(), "ar");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_about_us);
        AboutActivity about = follow(home, AboutActivity.class);
        waitForRequests("about", 1);
        // The about text comes back in the stored language.
        assertTrue(text(about, R.id.about_content_tv).startsWith("أمريكانا تقدم"));

        // With no active network the app skips the request. The count stays at 1 after a fake
        // second.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        drawer(home, R.id.nav_about_us);
        AboutActivity offline = follow(home, AboutActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, server.requestCount("about"));
        // With no reply the content stays empty.
        assertEquals("", text(offline, R.id.about_content_tv));
        click(offline, R.id.about_fb_btn);
        // Without a reply, the Facebook button opens a different address from the one the online
        // test saw.
        assertEquals("http://www.facebook.com", shadowOf(offline).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactUsSendsMessage() {
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_contact_us);
        // setup runs create, start and resume, and the controller is kept so that the screen can
        // be stopped later.
        ActivityController<ContactUsActivity> screen = followController(home, ContactUsActivity.class).setup();
        ContactUsActivity contact = screen.get();
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        // Name and email are filled from the signed-in user.
        assertEquals("Sara Ahmed", text(contact, R.id.contact_us_username));
        assertEquals("sara@example.com", text(contact, R.id.contact_us_email));
        type(contact, R.id.contact_us_message, "Please bring back the spicy nuggets.");
        click(contact, R.id.contact_us_btn);
        waitForRequests("contact_us", 1);
        assertSnackbar(contact, R.string.done, R.string.message_sent);
        // A successful send clears the message box but leaves name and email.
        assertEquals("", text(contact, R.id.contact_us_message));
        assertEquals(1, server.contactMessages().size());
        Map<String, Object> sent = server.contactMessages().get(0);
        assertEquals("Sara Ahmed", sent.get("name"));
        assertEquals("sara@example.com", sent.get("email"));
        assertEquals("Please bring back the spicy nuggets.", sent.get("message"));

        // a message sent just before leaving the screen: the reply that comes while it is away is not lost
        type(contact, R.id.contact_us_message, "And the garlic sauce.");
        // A direct performClick with no waiting, so the stop below happens before the reply.
        contact.findViewById(R.id.contact_us_btn).performClick();
        screen.pause().stop();
        waitForRequests("contact_us", 2);
        // contact is the same instance as screen.get(), so the views read after resuming belong to
        // the screen that sent the request.
        screen.restart().resume();
        // The reply that came while stopped still cleared the message and closed the dialog.
        assertEquals("", text(contact, R.id.contact_us_message));
        assertFalse(latestDialog().isShowing());

        // the contact fragment leaves the main thread's priority alone as well
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_activity_continar, new ContactUsFragment()).commitNow();
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    @Test
    public void contactUsRefusesGuestsAndBadFields() {
        HomeActivity guest = openHome();
        drawer(guest, R.id.nav_contact_us);
        // A guest gets no contact screen, only the sign-in snackbar below.
        assertNull(shadowOf(guest).getNextStartedActivity());
        assertSnackbar(guest, R.string.Sining_in_error, R.string.Sining_in_error_massage);

        signInAs("sara@example.com");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_contact_us);
        ContactUsActivity contact = follow(home, ContactUsActivity.class);
        // An empty message is refused first, with the generic fill-in message.
        click(contact, R.id.contact_us_btn);
        assertSnackbar(contact, R.string.wrong, R.string.login_failed_message);
        type(contact, R.id.contact_us_message, "Hello");
        // A digit in the name is refused.
        type(contact, R.id.contact_us_username, "Sara 2");
        click(contact, R.id.contact_us_btn);
        assertSnackbar(contact, R.string.wrong, R.string.nameUnvalid);
        type(contact, R.id.contact_us_username, "Sara");
        // An email without @ is refused.
        type(contact, R.id.contact_us_email, "sara.example.com");
        click(contact, R.id.contact_us_btn);
        assertSnackbar(contact, R.string.wrong, R.string.emailUnvalid);
        // The extra fake second would let any late request surface before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, server.requestCount("contact_us"));
        // Refusals keep what the user typed.
        assertEquals("Hello", text(contact, R.id.contact_us_message));

        // with no connection the message is not sent: the screen says so and closes its dialog
        type(contact, R.id.contact_us_email, "sara@example.com");
        // Requests fail to connect from here. The typed message must survive that failure too.
        System.setProperty("https.proxyPort", "1");
        click(contact, R.id.contact_us_btn);
        assertSnackbar(contact, R.string.alert, R.string.network_massage);
        assertFalse(latestDialog().isShowing());
        assertEquals("Hello", text(contact, R.id.contact_us_message));
    }
}
