/*
 * Drives the home screen's timeline, like, rate, delete, post-details, profile and new-post flows
 * through real activities under Robolectric, then checks both what the views show and what the
 * test server recorded. Each test signs in or stays a guest, opens HomeActivity, reaches a screen
 * through tab, tap and row helpers, and waits for named server requests before asserting. The
 * helpers keep the main looper idle after every simulated input, so view state is settled before
 * it is read. Server state can be seeded before the app starts by posting forms straight to the
 * server's API.
 */
package com.miterex.americana.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.AppTestBase;
import com.miterex.americana.R;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.MainActivity;
import com.miterex.americana.ui.activities.PostDetailsActivity;
import com.miterex.americana.ui.activities.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Set;

/** Timeline, likes, rates, deleting, post details, profiles and new posts, against the stand-in. */
public class TimelineJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- timeline

    @Test
    public void timelineTabListsAllPostsNewestFirstLoadsNextPageAndSwitchesToGrid() {
        // Ten posts by customer 2 on top of the seeded three make 13 in all, which is more than
        // one page, so the test can exercise loading the next page.
        for (int k = 1; k <= 10; k++) {
            addPostOnServer(2, "Extra post " + k);
        }
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        RecyclerView list = openTimeline(home);

        // Posts are listed newest first, so the last post added, "Extra post 10" by customer 2
        // (Omar Khaled), is at position 0.
        View newest = row(list, 0);
        assertTrue(textOf(newest).contains("Extra post 10"));
        assertTrue(textOf(newest).contains("Omar Khaled"));
        // The first page holds 10 of the 13 posts.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row, position 9, triggers the request for the next page,
        // which brings the count to 10 + 3 = 13.
        row(list, 9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 13);
        // Position 12 is the oldest post, the seeded "Nugget wraps" by Sara.
        View oldest = row(list, 12);
        assertTrue(textOf(oldest).contains("Nugget wraps"));
        assertTrue(textOf(oldest).contains("Sara Ahmed"));
        assertEquals("1", ((TextView) oldest.findViewById(R.id.post_likes)).getText().toString());
        assertEquals(4f, ((RatingBar) oldest.findViewById(R.id.post_rate)).getRating(), 0f);
        waitFor("the post image served", () -> server.requests().contains("GET /public/uploads/posts/1.png"));
        ImageView image = oldest.findViewById(R.id.timeline_image);
        waitFor("the post image shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // Picasso hands images over in batches
            return image.getDrawable() != null;
        });
        // the row is recycled for the newest post, which has no image
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(oldest), 0);
        // Rebinding the same holder to position 0 shows whether the adapter clears the image view
        // when the bound post has no image, rather than leaving the old drawable in place.
        assertNull("no image of the previous post", image.getDrawable());

        // The landscape button switches the layout manager to two columns and the portrait button
        // switches it back to one; row width against half the list width checks the real layout,
        // not just the span count.
        click(home, R.id.recycler_landscape);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue("two posts a row", row(list, 0).getWidth() <= list.getWidth() / 2);
        click(home, R.id.recycler_portal);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue("one post a row", row(list, 0).getWidth() > list.getWidth() / 2);
        // Binding rows while scrolling must not send a rate request from the rating bars.
        assertEquals("scrolling rates nothing", 0, server.requestCount("rate_post"));
    }

    // ---------------------------------------------------------------- like

    @Test
    public void heartInTimelineUnlikesAndLikesAPost() {
        signInAs("sara@example.com");
        RecyclerView list = openTimeline(openHome());
        TextView heart = row(list, 1).findViewById(R.id.post_likes);   // "Double burger", liked by Sara and Omar
        assertEquals("2", heart.getText().toString());

        // Sara (user 1) already likes the post, so the first tap removes her like: the set {1, 2}
        // becomes {2} and the count drops from 2 to 1.
        tap(heart);
        waitForRequests("fav_post", 1);
        assertEquals("1", heart.getText().toString());
        assertEquals(Set.of(2), server.postLikes(2));

        // A second tap adds her like back, restoring {1, 2} and the count of 2.
        tap(heart);
        waitForRequests("fav_post", 2);
        assertEquals("2", heart.getText().toString());
        assertEquals(Set.of(1, 2), server.postLikes(2));
    }

    // ---------------------------------------------------------------- rate

    @Test
    public void starsInTimelineStoreTheUsersRate() {
        signInAs("sara@example.com");
        RecyclerView list = openTimeline(openHome());
        RatingBar stars = row(list, 2).findViewById(R.id.post_rate);   // "Nugget wraps", rated 4 by Omar

        // Sara rates the post with 2 stars next to Omar's 4.
        tapStars(stars, 2);
        waitForRequests("rate_post", 1);
        assertEquals(2f, stars.getRating(), 0f);
        // The rates map is keyed by user id, so user 2 keeps 4.0 and user 1 gets 2.0.
        assertEquals(Map.of(2, 4.0, 1, 2.0), server.postRates(1));
        // The stored post rate is the average of its rates, (4 + 2) / 2 = 3. Index 2 of the
        // server's newest-first post list is "Nugget wraps".
        assertEquals("3", server.posts().get(2).get("rates"));
        // Exactly one request shows that setting the stars programmatically after the reply does
        // not send a second rate.
        assertEquals(1, server.requestCount("rate_post"));
    }

    // ---------------------------------------------------------------- delete

    @Test
    public void deleteIconOnOwnPostRemovesItAfterConfirm() {
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        RecyclerView list = openTimeline(home);
        // The delete icon appears only on the signed-in user's own posts, so it is hidden on
        // Omar's "Double burger" at row 1.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.timeline_delete_post).getVisibility());

        tap(row(list, 0).findViewById(R.id.timeline_delete_post));   // "Vegetable soup"
        Dialog confirm = latestDialog();
        // Cancelling the confirm dialog must leave all three posts in place.
        tap(confirm.findViewById(R.id.custom_dialog_cancel_btn));
        assertEquals(3, list.getAdapter().getItemCount());

        tap(row(list, 0).findViewById(R.id.timeline_delete_post));
        confirm = latestDialog();
        assertEquals(home.getString(R.string.delete_item),
                ((TextView) confirm.findViewById(R.id.custom_dialog_message_tv)).getText().toString());
        // Confirming sends delete_post, and the row disappears both from the adapter and from the
        // server.
        tap(confirm.findViewById(R.id.custom_dialog_delete_btn));
        waitForRequests("delete_post", 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(textOf(list).contains("Vegetable soup"));
        assertEquals(2, server.posts().size());
        assertFalse(server.posts().toString().contains("Vegetable soup"));

        // with no connection the next deletion fails, and the screen says so
        System.setProperty("https.proxyPort", "1");
        // After the first deletion, "Nugget wraps" has moved up to row 1.
        tap(row(list, 1).findViewById(R.id.timeline_delete_post));   // "Nugget wraps"
        tap(latestDialog().findViewById(R.id.custom_dialog_delete_btn));
        String network = home.getString(R.string.alert) + ": " + home.getString(R.string.network_massage);
        waitFor("the network snackbar", () -> network.equals(snackbarText(home)));
        // The failed deletion leaves both remaining posts on the server.
        assertEquals(2, server.posts().size());
    }

    // ---------------------------------------------------------------- post details

    @Test
    public void tappingAPostOpensItsDetailsWhereLikeAndRateActOnIt() {
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        RecyclerView list = openTimeline(home);
        tap(row(list, 1).findViewById(R.id.timeline_image));   // Omar's "Double burger"
        // Tapping a post's image opens PostDetailsActivity, and follow() starts that activity from
        // home's next started intent.
        PostDetailsActivity details = follow(home, PostDetailsActivity.class);
        idle();
        // Checks that the main thread's priority is still the default once the details screen has
        // loaded.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));

        String shown = textOf(details.findViewById(R.id.post_details_container));
        assertTrue(shown, shown.contains("Omar Khaled"));
        assertTrue(shown.contains("2024-04-02"));
        assertTrue(shown.contains("Double burger"));
        assertTrue(shown.contains("Two patties, cheese and pickles."));
        RatingBar stars = details.findViewById(R.id.post_details_post_rate);
        assertEquals(4f, stars.getRating(), 0f);
        // The image is requested from the path the server serves uploads under, with the post id
        // as the file name.
        waitFor("the post image served", () -> server.requests().contains("GET /public/uploads/posts/2.png"));

        TextView heart = details.findViewById(R.id.post_details_post_likes);
        assertEquals("2", heart.getText().toString());
        tap(heart);
        waitForRequests("fav_post", 1);
        assertEquals("1", heart.getText().toString());
        assertEquals(Set.of(2), server.postLikes(2));

        // One star from Sara replaces nothing and adds user 1 with 1.0, next to Omar's existing
        // 3.0 on post 2.
        tapStars(stars, 1);
        waitForRequests("rate_post", 1);
        assertEquals(Map.of(1, 1.0, 2, 3.0), server.postRates(2));
        assertEquals(1, server.requestCount("rate_post"));

        // The author's avatar on the details screen opens that author's profile, which loads
        // through a get_profile request.
        tap(details.findViewById(R.id.post_details_user_image));
        ProfileActivity profile = follow(details, ProfileActivity.class);
        waitForRequests("get_profile", 1);
        waitFor("Omar's profile", () -> textOf(profile.findViewById(R.id.profile_recycler)).contains("Burger fan."));
    }

    // ---------------------------------------------------------------- profiles

    @Test
    public void profileTabShowsOwnProfileAndAnAvatarOpensAnotherUsers() {
        // Three extra posts by Sara (customer 1) give her own profile five posts, newest first.
        for (int k = 1; k <= 3; k++) {
            addPostOnServer(1, "Sara's extra " + k);
        }
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        // Bottom tab 4 is the profile tab for a signed-in user.
        tab(home, 4);
        RecyclerView own = profile(home);
        View header = row(own, 0);
        assertTrue(textOf(header).contains("Sara Ahmed"));
        assertTrue(textOf(header).contains("I love quick family recipes."));
        assertEquals(4f, ((RatingBar) header.findViewById(R.id.profile_rate)).getRating(), 0f);
        StringBuilder posts = new StringBuilder();
        // Row 0 is the profile header, so the posts start at row 1 and run up to the item count
        // minus one.
        for (int k = 1; k < own.getAdapter().getItemCount(); k++) {
            posts.append(textOf(row(own, k)));
        }
        // The regex checks the order: the extras newest first, then the seeded "Vegetable soup"
        // and then "Nugget wraps".
        assertTrue(posts.toString().matches("(?s).*Sara's extra 3.*Sara's extra 1.*Vegetable soup.*Nugget wraps.*"));
        // With the header at row 0 and five posts after it, row 5 is the oldest, "Nugget wraps".
        View nuggets = row(own, 5);
        assertEquals(View.VISIBLE, nuggets.findViewById(R.id.profile_delete_post).getVisibility());
        TextView heart = nuggets.findViewById(R.id.post_likes);
        tap(heart);
        waitForRequests("fav_post", 1);
        assertEquals("2", heart.getText().toString());
        // Only Omar (2) liked "Nugget wraps" before, so Sara's tap adds 1 and the count becomes 2.
        assertEquals(Set.of(2, 1), server.postLikes(1));

        RecyclerView list = openTimeline(home);
        // In the timeline the three newer extras and "Vegetable soup" fill rows 0 to 3, so Omar's
        // "Double burger" is at row 4.
        tap(row(list, 4).findViewById(R.id.user_image));   // Omar's avatar on "Double burger"
        ProfileActivity other = follow(home, ProfileActivity.class);
        RecyclerView his = profile(other);
        // Omar's profile holds his header and his single post, which makes two items.
        assertEquals(2, his.getAdapter().getItemCount());
        header = row(his, 0);
        assertTrue(textOf(header).contains("Omar Khaled"));
        assertTrue(textOf(header).contains("Burger fan."));
        assertEquals(4f, ((RatingBar) header.findViewById(R.id.profile_rate)).getRating(), 0f);
        assertTrue(textOf(row(his, 1)).contains("Double burger"));
        // The delete icon stays hidden on another user's post, even on a profile screen.
        assertEquals(View.GONE, row(his, 1).findViewById(R.id.profile_delete_post).getVisibility());
        assertEquals("viewing profiles rates nothing", 0, server.requestCount("rate_post"));

        tap(row(his, 1).findViewById(R.id.post_item_container));
        PostDetailsActivity details = follow(other, PostDetailsActivity.class);
        idle();
        assertTrue(textOf(details.findViewById(R.id.post_details_container)).contains("Two patties, cheese and pickles."));
        // Sara's 3 stars on post 2 are stored next to Omar's 3.0.
        tapStars(details.findViewById(R.id.post_details_post_rate), 3);
        waitForRequests("rate_post", 1);
        assertEquals(Map.of(1, 3.0, 2, 3.0), server.postRates(2));
    }

    // ---------------------------------------------------------------- new post

    @Test
    public void newPostWithPhotoIsSentAfterTheStoragePermissionIsGranted() throws Exception {
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        // With no draft open, the floating button opens the new-post form; with the form shown,
        // the same button sends the post.
        click(home, R.id.floatingActionButton);
        assertTrue(home.findViewById(R.id.new_post_title).isShown());

        click(home, R.id.new_post_upload_photo);
        // The picked image's bytes are kept so that the upload can be compared with what the
        // server stored.
        byte[] png = grantStorageAndPickImage(home);

        type(home, R.id.new_post_title, "Chicken salad");
        type(home, R.id.new_post_sub_title, "Lettuce, strips and ranch.");
        click(home, R.id.floatingActionButton);
        waitForRequests("add_post", 1);

        // The new post is first in the server's newest-first list, and its customer_id of 1 is
        // Sara's.
        Map<String, Object> post = server.posts().get(0);
        assertEquals("Chicken salad", post.get("title"));
        assertEquals("Lettuce, strips and ranch.", post.get("description"));
        assertEquals(1, ((Number) post.get("customer_id")).intValue());
        String image = (String) post.get("image");
        // The server stores the upload under the returned image path, and the stored bytes must
        // match the picked file exactly.
        assertArrayEquals(png, server.file(image));
        String added = home.getString(R.string.done) + ": " + home.getString(R.string.post_add);
        waitFor("the post_add snackbar", () -> added.equals(snackbarText(home)));
        // Passing 0 as the earlier request count makes timeline() wait for at least two timeline
        // requests in total, and then for the list to fill.
        RecyclerView list = timeline(home, 0);
        assertTrue(textOf(row(list, 0)).contains("Chicken salad"));
        // The uploaded image is served at "/public" followed by the stored path, so that path
        // starts with a slash.
        waitFor("the new image served", () -> server.requests().contains("GET /public" + image));
    }

    /**
     * Sends a post and then leaves, first by switching tab and then by stopping the activity
     * before the reply has been handled, and checks that the server still receives each post and
     * that the timeline shows it after resuming.
     */
    @Test
    public void newPostIsKeptWhenTheUserLeavesBeforeTheReply() throws Exception {
        signInAs("sara@example.com");
        // A controller is kept, rather than only the activity, so that the test can pause, stop,
        // start and resume HomeActivity itself.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle();
        click(home, R.id.floatingActionButton);
        click(home, R.id.new_post_upload_photo);
        grantStorageAndPickImage(home);
        type(home, R.id.new_post_title, "Chicken salad");
        type(home, R.id.new_post_sub_title, "Lettuce, strips and ranch.");
        // posted, then the offers tab is chosen before the reply arrives
        home.findViewById(R.id.floatingActionButton).performClick();
        ((TabLayout) home.findViewById(R.id.bottom_tab_layout)).getTabAt(0).view.performClick();
        // The tab switch commits its fragment change at once, so the new-post fragment is gone
        // before the looper runs the pending reply.
        home.getSupportFragmentManager().executePendingTransactions();
        // The request still arrives even though the fragment that sent it has been replaced.
        waitForRequests("add_post", 1);
        assertEquals("Chicken salad", server.posts().get(0).get("title"));

        // posted again, then the app is left for the home screen before the reply arrives
        click(home, R.id.floatingActionButton);
        click(home, R.id.new_post_upload_photo);
        // The second photo pick skips the permission step: the chooser intent started by the
        // upload button is answered directly with a file URI in the cache directory.
        ShadowActivity shadow = shadowOf(home);
        Intent chooser = shadow.getNextStartedActivity();
        shadow.receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(home.getCacheDir(), "picked.png"))));
        idle();
        type(home, R.id.new_post_title, "Tuna melt");
        type(home, R.id.new_post_sub_title, "Bread, tuna and cheese.");
        home.findViewById(R.id.floatingActionButton).performClick();
        // The activity is paused and stopped straight after the click, before any idle, so the
        // reply arrives while it is not visible.
        controller.pause().stop();
        waitForRequests("add_post", 2);
        assertEquals("Tuna melt", server.posts().get(0).get("title"));
        // After coming back to the foreground, the timeline is looked up again on each poll,
        // because it may not exist yet.
        controller.start().resume();
        waitFor("the timeline with the new post", () -> {
            RecyclerView list = home.findViewById(R.id.timeline_recycler_view);
            return list != null && textOf(list).contains("Tuna melt");
        });
    }

    /**
     * A post with a title but no description or image is refused on the device and never reaches
     * the server.
     */
    @Test
    public void newPostNeedsTitleTextAndImage() {
        signInAs("sara@example.com");
        HomeActivity home = openHome();
        click(home, R.id.floatingActionButton);
        type(home, R.id.new_post_title, "Only a title");
        click(home, R.id.floatingActionButton);
        assertEquals(home.getString(R.string.input_required) + ": " + home.getString(R.string.input_required_mass),
                snackbarText(home));
        // Running the looper first means any request queued by the click would already have been
        // counted.
        idle();
        assertEquals(0, server.requestCount("add_post"));
    }

    // ---------------------------------------------------------------- guests

    @Test
    public void guestsAreAskedToSignInToLikeRatePostOrSeeTheirProfile() {
        // No sign-in here, so every action runs as a guest.
        HomeActivity home = openHome();
        RecyclerView list = openTimeline(home);
        tap(row(list, 1).findViewById(R.id.post_likes));
        assertEquals(home.getString(R.string.err) + ": " + home.getString(R.string.please_login), snackbarText(home));
        // For guests the rating bar is indicator-only, so it cannot be changed by touch.
        assertTrue(((RatingBar) row(list, 1).findViewById(R.id.post_rate)).isIndicator());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.timeline_delete_post).getVisibility());

        click(home, R.id.floatingActionButton);
        assertEquals(home.getString(R.string.alert) + ": " + home.getString(R.string.Sining_in_error_massage),
                snackbarText(home));
        assertTrue(home.findViewById(R.id.timeline_recycler_view).isShown());

        // The profile tab sends guests to MainActivity instead of loading a profile.
        tab(home, 4);
        follow(home, MainActivity.class);
        idle();
        // The sum of zero shows that none of the guest actions reached the like, rate or profile
        // endpoints.
        assertEquals(0, server.requestCount("fav_post") + server.requestCount("rate_post") + server.requestCount("get_profile"));
    }

    /**
     * Every seeded post is deleted directly on the server, so the first timeline page comes back
     * empty and the error layout is shown instead of rows.
     */
    @Test
    public void emptyTimelineShowsTheErrorLayout() {
        for (Map<String, Object> post : server.posts()) {
            callServer("delete_post", "post_id=" + post.get("id"));
        }
        signInAs("omar@example.com");
        HomeActivity home = openHome();
        openTimeline(home);
        assertTrue(home.findViewById(R.id.error_layout).isShown());
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        // Runs every task queued on the main looper, so clicks, callbacks and layout have taken
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        // Performs the click and then idles, so the click's effects are visible at once.
        view.performClick();
        idle();
    }

    private static void tab(HomeActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.bottom_tab_layout)).getTabAt(index).view.performClick();
        idle();
    }

    /** Bottom tab 3; the fragment asks for the first page twice (on create and on resume). */
    private static RecyclerView openTimeline(HomeActivity home) {
        // The count before the tab switch lets the wait aim at this opening's requests and not at
        // earlier ones.
        int before = server.requestCount("timeline");
        tab(home, 3);
        return timeline(home, before);
    }

    private static RecyclerView timeline(HomeActivity home, int requestsBefore) {
        // Waits for the two first-page requests before reading the list.
        waitForRequests("timeline", requestsBefore + 2);
        RecyclerView list = home.findViewById(R.id.timeline_recycler_view);
        // Either a filled list or the error layout counts as loaded, so the empty-timeline test
        // can use this helper too.
        waitFor("the timeline", () -> list.getAdapter().getItemCount() > 0 || home.findViewById(R.id.error_layout).isShown());
        return list;
    }

    private static RecyclerView profile(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.profile_recycler);
        // The profile adapter is set only once the profile has loaded, so a non-null adapter marks
        // the screen as ready.
        waitFor("the profile", () -> list.getAdapter() != null);
        return list;
    }

    /** Scrolls the row at the adapter position into view and returns it. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays out the row, because findViewHolderForAdapterPosition
        // only finds rows that are attached.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // fail() throws, so a missing row ends the test here with the position in the message.
        if (holder == null) {
            fail("no row at " + position);
        }
        return holder.itemView;
    }

    /** A finger tap on the star bar at the given number of stars. */
    private static void tapStars(RatingBar bar, int stars) {
        // The usable width leaves out the padding on both sides, which is where the stars are
        // drawn.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // RatingBar adds 0.6 of a star to a touch, so the middle of a star selects it
        float x = bar.getPaddingLeft() + width * (stars - 0.5f) / bar.getNumStars();
        // Touching halfway down the bar keeps the touch inside the stars vertically.
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and then an up event 50 ms later at the same point form a single tap, which
        // sets the rating and ends the touch so that a change is reported.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void addPostOnServer(int customerId, String title) {
        // The title is form-encoded, so "Extra post 1" is sent as "Extra+post+1"; the description
        // is always the fixed "text".
        callServer("add_post", "customer_id=" + customerId + "&title=" + URLEncoder.encode(title, StandardCharsets.UTF_8)
                + "&description=text");
    }

    /** Posts a form straight to the stand-in, for state the test needs before the app starts. */
    private static void callServer(String endpoint, String form) {
        try {
            // Proxy.NO_PROXY connects directly, so setting the https.proxyPort system property in
            // the delete test has no effect on these setup calls.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + endpoint)
                    .openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test at once, before the app starts on state
            // that was not set up.
            assertEquals(200, c.getResponseCode());
            // The reply body is read to the end so that the request is complete before the test
            // goes on.
            c.getInputStream().readAllBytes();
        } catch (java.io.IOException e) {
            // Wrapping the IOException in an AssertionError fails the test without every caller
            // having to declare the checked exception.
            throw new AssertionError(e);
        }
    }
}
