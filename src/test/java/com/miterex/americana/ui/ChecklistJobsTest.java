/*
 * Drives the checklist screen of HomeActivity under Robolectric against the backend held by the
 * base class, and checks both what the tabs and rows show and what the server has stored. Each
 * test opens the screen through the navigation drawer and waits for the counted get_checklists
 * requests. It then acts through typed text, clicks, confirmation dialogs and swipes. The helpers
 * find tabs and rows by their visible text, lay the recycler out at a fixed size so its children
 * exist, and reach into ItemTouchHelper to fire a swipe without a gesture. Some steps hold the
 * server's lock or stall the network, so that a reply is handled after the screen has moved on or
 * been replaced.
 */
package com.miterex.americana.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.AppTestBase;
import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Checklists as tabs from the drawer, and a checklist's items. */
public class ChecklistJobsTest extends AppTestBase {

    /**
     * Builds and starts a fresh HomeActivity, then selects the checklist entry of the drawer menu
     * by item id, as a tap would. It idles the main looper so the resulting screen change has run
     * before the caller looks up views.
     */
    private HomeActivity openChecklists() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_check_list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Reads each tab's label in left-to-right order, so assertions compare against what the user
     * sees; String.valueOf turns a null label into the text "null" instead of failing.
     */
    private static List<String> tabs(HomeActivity home) {
        TabLayout tabLayout = home.findViewById(R.id.checklist_tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            names.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return names;
    }

    /**
     * Maps server records to their "name" values in the order the server returns them; a record
     * without a name yields "null".
     */
    private static List<String> names(List<Map<String, Object>> records) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> record : records) {
            names.add(String.valueOf(record.get("name")));
        }
        return names;
    }

    /**
     * Expects the latest dialog to be the delete confirmation, with its message matching the
     * delete_item string once trimmed, then presses delete. It does not idle the looper, so
     * callers wait for the resulting request themselves.
     */
    private static void confirm() {
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.delete_item),
                textOf(dialog.findViewById(R.id.custom_dialog_message_tv)).trim());
        dialog.findViewById(R.id.custom_dialog_delete_btn).performClick();
    }

    private static RecyclerView items(HomeActivity home) {
        return home.findViewById(R.id.check_list_recycler);
    }

    /**
     * RecyclerView creates child views only during layout, so the list is measured and laid out at
     * a fixed 1080 by 1920 before its children are searched. The first child whose text contains
     * the name is returned.
     */
    private static View row(HomeActivity home, String name) {
        RecyclerView list = items(home);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // The failure message carries the whole list's text, so it shows which rows were there
        // instead.
        throw new AssertionError("no row " + name + " in " + textOf(list));
    }

    /** Swipes a row left through the list's ItemTouchHelper callback, as a finished swipe gesture does. */
    private static void swipe(HomeActivity home, String name) throws Exception {
        swipeWithoutIdling(home, name);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As swipe, but leaves replies that have come in meanwhile unhandled. */
    private static void swipeWithoutIdling(HomeActivity home, String name) throws Exception {
        RecyclerView list = items(home);
        // The swipe handler is taken as the list's first item decoration, so this relies on the
        // ItemTouchHelper being the decoration at index 0.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // mCallback is private in ItemTouchHelper, so reflection is used to reach the callback;
        // calling onSwiped directly delivers only the end result of a swipe, with no drag or
        // animation.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.getChildViewHolder(row(home, name)), ItemTouchHelper.LEFT);
    }

    /**
     * Looks up an item by exact name among the server's stored items of the checklist and returns
     * null when none matches, so a caller that reads a field from it fails with a
     * NullPointerException rather than an assertion.
     */
    private static Map<String, Object> item(int checklistId, String name) {
        for (Map<String, Object> item : server.checklistItems(checklistId)) {
            if (name.equals(item.get("name"))) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void checklistsAreTabsThatCanBeAddedAndDeleted() throws Exception {
        signInAs("sara@example.com");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // the list arrives while the app is in the background and is there when the user comes back
        synchronized (server) {
            // The drawer selection and the pause run inside one block synchronized on the server
            // object. Only after the block does the test wait for the first get_checklists request
            // and its reply, then resume the activity and idle.
            drawer(home, R.id.nav_check_list);
            controller.pause().stop();
        }
        waitForRequests("get_checklists", 1);
        waitForReplies();
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Weekly shopping"), tabs(home));

        click(home, R.id.add_checklist);
        assertTrue(home.findViewById(R.id.new_item_ConstraintLayout).isShown());
        type(home, R.id.new_check_list_item_name_et, "Party");
        click(home, R.id.new_check_list_add_btn);
        waitForRequests("get_checklists", 2);
        // Tabs put the newest checklist first while the server keeps creation order, so the same
        // two names appear reversed: tabs [Party, Weekly shopping] against stored [Weekly
        // shopping, Party].
        assertEquals(List.of("Party", "Weekly shopping"), tabs(home));
        assertEquals(List.of("Weekly shopping", "Party"), names(server.checklists(1)));
        assertFalse(home.findViewById(R.id.new_item_ConstraintLayout).isShown());
        // the newest checklist opens first, still empty; the other tab shows its own items
        assertTrue(home.findViewById(R.id.checklist_placeholder_container).isShown());
        // A TabLayout's first child is the strip that holds one view per tab, so child 1 of it is
        // the second tab, Weekly shopping.
        ViewGroup tabViews = (ViewGroup) ((TabLayout) home.findViewById(R.id.checklist_tab_layout)).getChildAt(0);
        tabViews.getChildAt(1).performClick();
        waitFor("items of the second tab", () -> textOf(items(home)).contains("Milk"));
        assertFalse(home.findViewById(R.id.checklist_placeholder_container).isShown());

        // A long click on the first tab, Party, asks to delete that checklist. After confirming,
        // the third list request leaves only Weekly shopping, and its items are shown again.
        tabViews.getChildAt(0).performLongClick();
        confirm();
        waitForRequests("get_checklists", 3);
        assertEquals(List.of("Weekly shopping"), tabs(home));
        assertEquals(List.of("Weekly shopping"), names(server.checklists(1)));
        waitFor("remaining checklist shown", () -> textOf(items(home)).contains("Chicken nuggets"));

        // a list that arrives after the user has left the screen is dropped
        synchronized (server) {
            // Both drawer steps run inside the locked block, so by the time the fourth list
            // request and its reply are awaited, home has already replaced the checklist screen;
            // the null lookup shows the tabs were not rebuilt.
            drawer(home, R.id.nav_check_list);
            drawer(home, R.id.nav_home);
        }
        waitForRequests("get_checklists", 4);
        waitForReplies();
        assertNull(home.findViewById(R.id.checklist_tab_layout));
    }

    @Test
    public void itemsCanBeAddedCheckedAndSwipedAway() throws Exception {
        signInAs("sara@example.com");
        HomeActivity home = openChecklists();
        waitForRequests("get_checklists", 1);
        waitFor("items listed", () -> textOf(items(home)).contains("Chicken nuggets"));

        // Adding sends one add_checklist_item request; the new row must then be findable, and the
        // stored item starts unchecked, held as the string "0".
        type(home, R.id.check_list_item_name_et, "Bread");
        click(home, R.id.check_list_add_btn);
        waitForRequests("add_checklist_item", 1);
        row(home, "Bread");
        assertEquals("0", item(1, "Bread").get("checked"));

        // Tapping the row toggles the item through check_item: the first toggle stores "1" and
        // ticks the box, and a click on the CheckBox itself toggles back to "0", so row and box
        // drive the same toggle.
        row(home, "Milk").performClick();
        waitForRequests("check_item", 1);
        assertEquals("1", item(1, "Milk").get("checked"));
        assertTrue(((CheckBox) row(home, "Milk").findViewById(R.id.checklist_item_check)).isChecked());
        row(home, "Milk").findViewById(R.id.checklist_item_check).performClick();
        waitForRequests("check_item", 2);
        assertEquals("0", item(1, "Milk").get("checked"));
        assertFalse(((CheckBox) row(home, "Milk").findViewById(R.id.checklist_item_check)).isChecked());

        // After the confirmed delete, Bread is gone from screen and server, and the stored order
        // left is Milk then Chicken nuggets.
        swipe(home, "Bread");
        confirm();
        waitForRequests("delete_checklist_item", 1);
        assertFalse(textOf(items(home)).contains("Bread"));
        assertEquals(List.of("Milk", "Chicken nuggets"), names(server.checklistItems(1)));

        // a check reply that comes after an added item has redrawn the list shows on the toggled row
        type(home, R.id.check_list_item_name_et, "Eggs");
        // The add button is clicked on the view directly rather than through the click helper, and
        // the Milk toggle follows before waitForReplies. Eggs staying unchecked shows that the
        // check reply landed on Milk and not on whatever row took Milk's old position.
        home.findViewById(R.id.check_list_add_btn).performClick();
        awaitCallsEnded();
        row(home, "Milk").performClick();
        waitForReplies();
        assertEquals("1", item(1, "Milk").get("checked"));
        assertTrue(((CheckBox) row(home, "Milk").findViewById(R.id.checklist_item_check)).isChecked());
        assertFalse(((CheckBox) row(home, "Eggs").findViewById(R.id.checklist_item_check)).isChecked());

        // two deletes confirmed before either reply is handled each remove their own row
        swipe(home, "Milk");
        confirm();
        awaitCallsEnded();
        // The Eggs swipe uses the non-idling variant, so the Milk delete's reply is still
        // unhandled when the second delete is confirmed. Afterwards only Chicken nuggets is
        // stored, and the adapter holds exactly one row.
        swipeWithoutIdling(home, "Eggs");
        confirm();
        waitForReplies();
        assertEquals(List.of("Chicken nuggets"), names(server.checklistItems(1)));
        row(home, "Chicken nuggets");
        assertEquals(1, items(home).getAdapter().getItemCount());

        // an item whose request fails after its checklist page has been replaced is dropped
        ServerSocket stalled = stalledNetwork();
        // With the network stalled, the Jam add is started, then the page fragment in
        // checklist_category_continar1 is removed before the stalled call is made to fail; the
        // stored items stay as they were.
        type(home, R.id.check_list_item_name_et, "Jam");
        click(home, R.id.check_list_add_btn);
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.checklist_category_continar1);
        // commitNow removes the page at once, so it is already detached when failStalled runs.
        home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        failStalled(stalled);
        assertEquals(List.of("Chicken nuggets"), names(server.checklistItems(1)));
    }

    @Test
    public void guestsAndEmptyChecklistNamesAreRefused() throws Exception {
        // With nobody signed in, opening checklists only shows a snackbar ending in the
        // please_login text and never builds the tab layout.
        HomeActivity guest = openChecklists();
        assertTrue(snackbarText(guest).endsWith(guest.getString(R.string.please_login)));
        assertEquals(null, guest.findViewById(R.id.checklist_tab_layout));

        // an account the server does not know: its refusal is reported, no tabs appear
        User unknown = new User();
        // A user saved locally with id 99 still passes the app's signed-in check, so
        // get_checklists is sent. The server's refusal ends in the network_massage snackbar and an
        // empty tab list.
        unknown.setId(99);
        Utilities.saveloginUserAtSharedPreferences(unknown, context());
        HomeActivity stale = openChecklists();
        waitForRequests("get_checklists", 1);
        assertTrue(snackbarText(stale).endsWith(stale.getString(R.string.network_massage)));
        assertEquals(List.of(), tabs(stale));
        // a refusal that arrives after the user has left the screen is dropped
        synchronized (server) {
            // This is the same ordering as in the first test, now for a refused reply: the second
            // list request is answered after home has replaced the screen.
            drawer(stale, R.id.nav_check_list);
            drawer(stale, R.id.nav_home);
        }
        waitForRequests("get_checklists", 2);
        waitForReplies();
        assertNull(stale.findViewById(R.id.checklist_tab_layout));

        signInAs("sara@example.com");
        HomeActivity home = openChecklists();
        waitForRequests("get_checklists", 3);
        click(home, R.id.add_checklist);
        // A name made only of spaces counts as empty: the snackbar shows the login_failed_message
        // text, no add_checklist request reaches the server, and the user still has exactly one
        // checklist.
        type(home, R.id.new_check_list_item_name_et, "   ");
        click(home, R.id.new_check_list_add_btn);
        assertTrue(snackbarText(home).endsWith(home.getString(R.string.login_failed_message)));
        assertEquals(0, server.requestCount("add_checklist"));
        assertEquals(1, server.checklists(1).size());
    }

    @Test
    public void emptyItemNameAndCancelledSwipeChangeNothing() throws Exception {
        signInAs("sara@example.com");
        HomeActivity home = openChecklists();
        waitForRequests("get_checklists", 1);
        waitFor("items listed", () -> textOf(items(home)).contains("Milk"));
        // A single space as item name is refused with the same snackbar text as a blank checklist
        // name.
        type(home, R.id.check_list_item_name_et, " ");
        click(home, R.id.check_list_add_btn);
        assertTrue(snackbarText(home).endsWith(home.getString(R.string.login_failed_message)));
        swipe(home, "Milk");
        // Cancelling the confirmation leaves the Milk row on screen. The summed delete and add
        // counts of zero and the two stored items show that neither the blank add nor the
        // cancelled delete reached the server.
        latestDialog().findViewById(R.id.custom_dialog_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(home, "Milk");
        assertEquals(0, server.requestCount("delete_checklist_item") + server.requestCount("add_checklist_item"));
        assertEquals(2, server.checklistItems(1).size());
    }
}
