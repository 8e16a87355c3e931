/*
 * Robolectric tests that drive HomeActivity through its drawer and toolbar into health tips, the
 * new-tip form, the video and photo galleries and notifications. They check list text, loaded
 * thumbnails, opened detail screens and what the test server recorded. Most steps end by idling
 * the main looper, so queued fragment, dialog and callback work has run before anything is
 * asserted. The private helpers find rows by their text, tap them, wait for thumbnails and read
 * the toolbar menu and snackbar.
 */
package com.miterex.americana.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubePlayerView;
import com.miterex.americana.AppTestBase;
import com.miterex.americana.R;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.NotificationsActivity;
import com.miterex.americana.ui.activities.PhotoDetailsActivity;
import com.miterex.americana.ui.activities.VideoDetailsActivity;
import com.miterex.americana.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** Health tips, a new tip, video gallery, photo gallery, notifications. */
public class TipsMediaJobsTest extends AppTestBase {

    /**
     * Idling first lets queued main-thread work finish, so item visibility reflects the current
     * screen before the visibility assertions read it.
     */
    private static Menu toolbarMenu(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) home.findViewById(R.id.home_toolbar)).getMenu();
    }

    /**
     * Runs the item's action as a tap would, then idles so the form, screen or activity it
     * triggers is in place before the caller continues.
     */
    private static void toolbarItem(HomeActivity home, int item) {
        toolbarMenu(home).performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown list row (under the given view) whose text contains the given words. */
    private static View row(View list, String words) {
        // Only rows currently attached to the RecyclerView are searched, so a row scrolled out of
        // view is not found; the failure message carries the whole list's text.
        RecyclerView recycler = findRecycler(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (textOf(recycler.getChildAt(i)).contains(words)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + words + " in " + textOf(recycler));
    }

    private static void tapRow(View list, String words) {
        // Idling after the click lets the row's handler start its activity before the next step
        // looks for it.
        row(list, words).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the row's image view shows the picture loaded from the server. Picasso hands
     * finished images over in batches 200 ms apart, so the clock is moved on as well.
     */
    private static void waitForThumbnail(View list, String words, int imageId) {
        // Each poll runs due main-thread work as well as moving the clock; the wait ends once the
        // row's image view holds any drawable.
        waitFor("thumbnail of " + words, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) row(list, words).findViewById(imageId)).getDrawable() != null;
        });
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first search for the first RecyclerView that isShown, which needs the view and
        // every ancestor visible, so lists in hidden containers are skipped; null when none
        // qualifies.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * If snackbarText gives null, String.valueOf turns it into the text "null", so callers'
     * contains() checks fail instead of throwing.
     */
    private static String snack(Activity activity) {
        return String.valueOf(snackbarText(activity));
    }

    /**
     * Guest flow: row text, a tip without English text left out, the notification item hidden, and
     * tapping a tip opening its details.
     */
    @Test
    public void healthTipsListAndDetails() {
        HomeActivity home = openHome();
        drawer(home, R.id.nav_health_tips);
        waitForRequests("get_tips", 1);
        View list = home.findViewById(R.id.health_recycler_view);
        waitFor("tips listed", () -> textOf(list).contains("Thaw in the fridge"));
        String shown = textOf(list);
        // Each row's text holds title, date and description on consecutive lines, in that order.
        assertTrue(shown, shown.contains("Drink water\n2024-02-05\nEight glasses a day keep you fresh."));
        assertFalse("a tip without English text is dropped", shown.contains("الخضار"));
        assertFalse(toolbarMenu(home).findItem(R.id.action_notification).isVisible());
        waitForThumbnail(list, "Thaw in the fridge", R.id.tipsImage);

        tapRow(list, "Thaw in the fridge");
        // Tips open in PhotoDetailsActivity, the same screen the photo gallery uses.
        PhotoDetailsActivity details = follow(home, PhotoDetailsActivity.class);
        assertEquals("Thaw in the fridge", textOf(details.findViewById(R.id.photo_details_title)).trim());
        assertEquals("Move frozen chicken to the fridge the night before cooking.",
                textOf(details.findViewById(R.id.photo_details_description)).trim());
        assertEquals("2024-02-01", textOf(details.findViewById(R.id.photo_details_date)).trim());
    }

    /**
     * The server must receive the English title and description, an empty Arabic title and the
     * exact image bytes; the form is cleared and the tip listed after refetching.
     */
    @Test
    public void newTipWithImageIsStoredAndListed() throws Exception {
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_health_tips);
        waitForRequests("get_tips", 1);
        toolbarItem(home, R.id.new_tip_settings);

        // the storage permission is asked; once granted the picker opens
        click(home, R.id.new_tip_upload_photo);
        // The returned bytes are later compared with the file the server stored under the tip's
        // image name.
        byte[] png = grantStorageAndPickImage(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tip_new_image).getVisibility());

        type(home, R.id.new_tip_title, "Wash your hands");
        type(home, R.id.new_tip_description, "Before and after handling raw chicken.");
        click(home, R.id.add_tip);
        waitForRequests("add_tip", 1);
        waitFor("tip added", () -> snack(home).contains(home.getString(R.string.add_new_tip)));
        // The test expects the newest tip at index 0; the second tip below is read from the same
        // index.
        Map<String, Object> tip = server.tips().get(0);
        assertEquals("Wash your hands", tip.get("title_en"));
        assertEquals("Before and after handling raw chicken.", tip.get("description_en"));
        // Only English text was typed; the Arabic title arrives as an empty string, not a missing
        // key.
        assertEquals("", tip.get("title_ar"));
        assertArrayEquals(png, server.file((String) tip.get("image")));
        assertEquals("", ((EditText) home.findViewById(R.id.new_tip_title)).getText().toString());
        assertEquals("", ((EditText) home.findViewById(R.id.new_tip_description)).getText().toString());

        // Going back fetches the tips again, which is the second get_tips request.
        home.onBackPressed();
        waitForRequests("get_tips", 2);
        waitFor("new tip listed", () -> textOf(home.findViewById(R.id.health_recycler_view)).contains("Wash your hands"));

        // a tip sent just before going back is stored and listed all the same
        toolbarItem(home, R.id.new_tip_settings);
        click(home, R.id.new_tip_upload_photo);
        // Permission was granted above, so this click starts the picker at once, and the chooser
        // is answered directly with a file URI.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(home.getCacheDir(), "picked.png"))));
        type(home, R.id.new_tip_title, "Cook it through");
        type(home, R.id.new_tip_description, "No pink left in the middle.");
        // No idle between click and back: the request is still pending when the form is left, yet
        // it must reach the server and the refreshed list.
        home.findViewById(R.id.add_tip).performClick();
        home.onBackPressed();
        waitForRequests("add_tip", 2);
        assertEquals("Cook it through", server.tips().get(0).get("title_en"));
        waitFor("second tip listed", () -> textOf(home.findViewById(R.id.health_recycler_view)).contains("Cook it through"));
    }

    /**
     * The new-tip item is hidden for a guest and shown after sign-in; an empty form, a blank
     * description and a missing image each block sending.
     */
    @Test
    public void newTipNeedsSignInTitleDescriptionAndImage() {
        HomeActivity guest = openHome();
        drawer(guest, R.id.nav_health_tips);
        waitForRequests("get_tips", 1);
        assertFalse(toolbarMenu(guest).findItem(R.id.new_tip_settings).isVisible());

        signInAs("sara@example.com");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_health_tips);
        waitForRequests("get_tips", 2);
        assertTrue(toolbarMenu(home).findItem(R.id.new_tip_settings).isVisible());
        toolbarItem(home, R.id.new_tip_settings);
        click(home, R.id.add_tip);
        assertTrue(snack(home), snack(home).contains(home.getString(R.string.input_required)));
        type(home, R.id.new_tip_title, "Title");
        // Spaces only count as empty; that attempt's snackbar is not checked, but the request
        // count below covers all three attempts.
        type(home, R.id.new_tip_description, "   ");
        click(home, R.id.add_tip);
        type(home, R.id.new_tip_description, "Description, but no image");
        click(home, R.id.add_tip);
        assertTrue(snack(home), snack(home).contains(home.getString(R.string.input_required)));
        assertEquals(0, server.requestCount("add_tip"));
        // The server still holds just its three starting tips.
        assertEquals(3, server.tips().size());
    }

    @Test
    public void healthTipsWithoutConnectionShowNetworkMessage() {
        // With the HTTPS proxy port set to 1 the test expects requests to fail and the network
        // snackbar to appear.
        System.setProperty("https.proxyPort", "1");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_health_tips);
        waitFor("network message", () -> snack(home).contains(home.getString(R.string.network_massage)));

        // the tips screen is left before its request fails
        int shown = ShadowDialog.getShownDialogs().size();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_health_tips, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_photo_gallary, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog at the count taken before the taps is the first one they opened, the tips
        // screen's; the gallery replaces that screen at once, and the wait checks the failed
        // request still dismisses it.
        Dialog tipsDialog = ShadowDialog.getShownDialogs().get(shown);
        waitFor("tips request failed", () -> !tipsDialog.isShowing());
    }

    @Test
    public void videoGalleryAndPlayer() {
        // An ActivityController is kept instead of openHome so the same activity can be paused,
        // stopped, restarted and resumed.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // the app goes to the background before the videos arrive; they are shown on return
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_video_gallary, 0);
        // The menu action is not idled, so the activity is stopped before get_all_videos is
        // answered; the list must still appear after restart and resume.
        screen.pause().stop();
        waitForRequests("get_all_videos", 1);
        screen.restart().resume();
        View gallery = home.findViewById(R.id.home_activity_continar);
        waitFor("videos listed", () -> textOf(gallery).contains("Family dinner"));
        // sub_tab_layout holds the categories of the selected top tab; for the first top tab its
        // first category is Commercials.
        TabLayout categories = home.findViewById(R.id.sub_tab_layout);
        assertEquals("Commercials", categories.getTabAt(0).getText().toString());
        String shown = textOf(gallery);
        assertTrue(shown, shown.contains("Media") && shown.contains("Recipes"));
        assertTrue(shown, shown.contains("Family dinner\nOur new TV spot."));
        waitForThumbnail(gallery, "Family dinner", R.id.video_image);

        tapRow(gallery, "Family dinner");
        VideoDetailsActivity details = follow(home, VideoDetailsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Family dinner", textOf(details.findViewById(R.id.title)).trim());
        assertEquals("Our new TV spot.", textOf(details.findViewById(R.id.description)).trim());
        // The server's video id reaches the player view unchanged.
        assertEquals("AmerAd001xY", ((YouTubePlayerView) details.findViewById(R.id.youtube_view)).getVideoId());

        ((TabLayout) home.findViewById(R.id.first_videos_tab_layout)).getTabAt(1).select();
        // Selecting top tab 1 swaps in its categories and videos; idling lets the selection
        // listener run before the waits.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("recipes listed", () -> textOf(gallery).contains("Vegetable soup"));
        assertEquals("Quick Recipes", ((TabLayout) home.findViewById(R.id.sub_tab_layout)).getTabAt(0).getText().toString());
        tapRow(gallery, "Vegetable soup");
        // Each tap starts a new VideoDetailsActivity, so follow is called again.
        details = follow(home, VideoDetailsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RecipeSoup2", ((YouTubePlayerView) details.findViewById(R.id.youtube_view)).getVideoId());
    }

    /**
     * Same flow as the videos: first category of top tab 0, a thumbnail, top tab 1, and details
     * for a tapped photo.
     */
    @Test
    public void photoGalleryAndDetails() {
        HomeActivity home = openHome();
        drawer(home, R.id.nav_photo_gallary);
        waitForRequests("get_all_photos", 1);
        View gallery = home.findViewById(R.id.home_activity_continar);
        waitFor("photos listed", () -> textOf(gallery).contains("Food festival"));
        assertEquals("Events", ((TabLayout) home.findViewById(R.id.sub_tab_layout)).getTabAt(0).getText().toString());
        // Photo rows use the same image view id as video rows.
        waitForThumbnail(gallery, "Food festival", R.id.video_image);

        ((TabLayout) home.findViewById(R.id.first_videos_tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("recipe photos listed", () -> textOf(gallery).contains("Burger stack"));
        assertTrue(textOf(gallery).contains("Chicken platter\nNuggets with three dips."));
        tapRow(gallery, "Burger stack");
        PhotoDetailsActivity details = follow(home, PhotoDetailsActivity.class);
        assertEquals("Burger stack", textOf(details.findViewById(R.id.photo_details_title)).trim());
        assertEquals("A double burger with salad.", textOf(details.findViewById(R.id.photo_details_description)).trim());

        // the gallery is left before the photos arrive
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Home is chosen right after the gallery, so when the second get_all_photos answer arrives
        // the gallery's sub tabs must not appear on the home screen.
        nav.getMenu().performIdentifierAction(R.id.nav_photo_gallary, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        waitForRequests("get_all_photos", 2);
        assertNull(home.findViewById(R.id.sub_tab_layout));
    }

    @Test
    public void arabicShowsArabicTipsAndVideoTexts() {
        // The language is stored before HomeActivity opens, so lists show each item's Arabic text
        // instead of its English one.
        Utilities.setLanguageToSharedPreferences(context(), "ar");
        HomeActivity home = openHome();
        drawer(home, R.id.nav_health_tips);
        waitForRequests("get_tips", 1);
        View list = home.findViewById(R.id.health_recycler_view);
        waitFor("Arabic tips listed", () -> textOf(list).contains("الخضار أولاً"));
        assertFalse(textOf(list).contains("Drink water"));

        drawer(home, R.id.nav_video_gallary);
        waitForRequests("get_all_videos", 1);
        View gallery = home.findViewById(R.id.home_activity_continar);
        waitFor("Arabic videos listed", () -> textOf(gallery).contains("تهنئة رمضان"));
        tapRow(gallery, "تهنئة رمضان");
        VideoDetailsActivity details = follow(home, VideoDetailsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("تهنئة رمضان", textOf(details.findViewById(R.id.title)).trim());
        // The Arabic video carries its own id, different from the English ones.
        assertEquals("AmerAd002zQ", ((YouTubePlayerView) details.findViewById(R.id.youtube_view)).getVideoId());
    }

    @Test
    public void notificationsOfTheUsersCountryAndCity() {
        signInAs("omar@example.com");
        HomeActivity home = openHome();
        toolbarItem(home, R.id.action_notification);
        NotificationsActivity screen = follow(home, NotificationsActivity.class);
        waitForRequests("get_notifications", 1);
        View list = screen.findViewById(R.id.notification_recycler_view);
        waitFor("notifications listed", () -> textOf(list).contains("Dubai: burger box"));
        // Exactly these two notifications in this order, each title followed by its body, with a
        // trailing newline after each line.
        assertEquals("Dubai: burger box\nBurger Box at Marina Mall.\nUAE weekend deals\nWeekend deals across the Emirates.\n",
                textOf(list));
        assertEquals(View.GONE, screen.findViewById(R.id.error_image2).getVisibility());
    }

    /**
     * A guest gets the please-login snackbar and no activity starts; a user without country or
     * city gets the error image instead of the list.
     */
    @Test
    public void notificationsNeedSignInAndShowTheErrorImageWhenNone() {
        HomeActivity guest = openHome();
        toolbarItem(guest, R.id.action_notification);
        assertTrue(snack(guest), snack(guest).contains(guest.getString(R.string.please_login)));
        // Null means the tap started no activity at all.
        assertNull(shadowOf(guest).getNextStartedActivity());

        signInAs("blocked@example.com");   // no country or city chosen
        HomeActivity home = openHome();
        toolbarItem(home, R.id.action_notification);
        NotificationsActivity screen = follow(home, NotificationsActivity.class);
        waitForRequests("get_notifications", 1);
        // Once the answer is handled the error image shows and the list is GONE rather than shown
        // empty.
        waitFor("error image", () -> screen.findViewById(R.id.error_image2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.notification_recycler_view).getVisibility());
    }
}
