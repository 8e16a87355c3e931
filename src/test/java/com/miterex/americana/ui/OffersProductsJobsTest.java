/*
 * Drives the offers and products screens reached from HomeActivity under Robolectric, checking
 * rows, details screens, share intents and rate requests against the backend's catalogue and
 * request log. openHome sets the SIM country before building the activity and waits for the first
 * get_offers request. The other helpers scroll rows into existence, wait for Picasso to deliver
 * images, fake GPS state and a last known fix, and switch bottom tabs. Some tests edit the
 * server's private catalogue map through reflection, under the server's lock, before the app asks
 * for data. Products are reached through the second bottom tab, a ViewPager of category pages, and
 * then ProductDetailsActivity.
 */
package com.miterex.americana.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.AppTestBase;
import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.OffersDetailsActivity;
import com.miterex.americana.ui.activities.ProductDetailsActivity;
import com.miterex.americana.ui.fragments.productsScreens.ProductsDetailsFragment;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.ViewPagerAdapter;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Offers (all, my city, near me, details) and products (tabs, details, rate, share) from HomeActivity. */
public class OffersProductsJobsTest extends AppTestBase {

    /**
     * The SIM country is set on the shadow TelephonyManager before the activity is built, so
     * anything the activity reads from it at start sees this value.
     */
    private HomeActivity openHome(String simCountry) {
        shadowOf(context().getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForRequests("get_offers", 1);
        return home;
    }

    private static RecyclerView offerList(Activity home) {
        return home.findViewById(R.id.offer_recycler_view);
    }

    /**
     * scrollToPosition only asks for a scroll, so the holder for the position may not exist until
     * layout runs. The helper waits for it, then returns its item view.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * This is the screen's shared error label, which the tests read for both the no-offers and the
     * no-city messages.
     */
    private static String errorText(Activity home) {
        return ((TextView) home.findViewById(R.id.error_massage)).getText().toString();
    }

    /** Waits until Picasso has put the served image (path under /uploads/) into the view. */
    private static void showsImage(ImageView view, String path) {
        waitFor("image " + path, () -> {
            // Picasso hands images over in batches on a 200 ms timer of the looper clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The drawable's class is compared by simple name, so a placeholder or error drawable
            // of any other class keeps the wait going.
            return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // The request log must also hold a GET for the path under the uploads folder, which ties
        // the shown image to this server.
        assertTrue(server.requests().contains("GET /demos/app/public/uploads/" + path));
    }

    /**
     * Fakes location state: GPS on or off as asked, and the network provider always off, so GPS is
     * the only source. A last known GPS fix at the given coordinates is stamped with the current
     * time.
     */
    private static LocationManager locationManager(Activity home, boolean gpsOn, double latitude, double longitude) {
        LocationManager manager = home.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return manager;
    }

    /**
     * Grants fine location on the application shadow, so a later permission check succeeds. It
     * does not call back the activity; tests do that through onRequestPermissionsResult.
     */
    private static void grantLocation(Activity home) {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @SuppressWarnings("unchecked")
    private static void serverHasNoOffers() throws Exception {
        // catalogue is a private field of BackendServer that holds the served data by key. Putting
        // an empty list under "offers" while holding the server's lock empties every later offer
        // list.
        Field catalogue = BackendServer.class.getDeclaredField("catalogue");
        catalogue.setAccessible(true);
        synchronized (server) {
            ((Map<String, Object>) catalogue.get(server)).put("offers", List.of());
        }
    }

    /**
     * Clicks the tab's own view as a finger would, then idles so the tab change and any work it
     * posts have run.
     */
    private static void bottomTab(HomeActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.bottom_tab_layout)).getTabAt(index).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops the image and the descriptions of one of the served categories. */
    @SuppressWarnings("unchecked")
    private static void categoryWithoutHeader(int index) throws Exception {
        Field catalogue = BackendServer.class.getDeclaredField("catalogue");
        catalogue.setAccessible(true);
        synchronized (server) {
            // Takes the category at the given index from the catalogue's "categories" list and
            // removes its image and both language descriptions in place.
            Map<String, Object> category = ((List<Map<String, Object>>) ((Map<String, Object>) catalogue.get(server)).get("categories")).get(index);
            category.remove("image");
            category.remove("description_en");
            category.remove("description_ar");
        }
    }

    // ---- offers

    @Test
    public void allOffersShowNamePricesInCurrencyStoreCountAndImage() throws Exception {
        signInAs("sara@example.com");
        HomeActivity home = openHome("eg");
        RecyclerView list = offerList(home);
        // The first row's text joins name, description, old price and new price on separate lines,
        // each price followed by EGP.
        String first = textOf(row(list, 0));
        assertTrue(first, first.contains("Family Chicken Pack\nTwo bags of breaded chicken strips for the price of one and a half.\n180 EGP\n135 EGP"));
        TextView oldPrice = row(list, 0).findViewById(R.id.old_cost);
        // The old price must be struck through, checked by the strike-through bit in its paint
        // flags.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Store counts differ per offer, 1 in the first row and 2 in the second, among 5 offers in
        // all.
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.offer_stors_num)).getText().toString());
        assertEquals("2", ((TextView) row(list, 1).findViewById(R.id.offer_stors_num)).getText().toString());
        assertEquals(5, list.getAdapter().getItemCount());
        showsImage(row(list, 0).findViewById(R.id.offer_pic), "offers/1.png");

        // offers and products that fail to load after the user has moved on are not reported
        ServerSocket stalled = stalledNetwork();
        // While the network is stalled, the test moves to products, back to offers, applies the
        // server's JVM settings, and visits products again; the second products request is awaited
        // before the stalled call fails, and no snackbar may appear.
        bottomTab(home, 1);
        bottomTab(home, 0);
        server.applyJvmSettings();
        bottomTab(home, 1);
        waitForRequests("get_products", 1);
        failStalled(stalled);
        assertNull(snackbarText(home));
    }

    @Test
    public void arabicCityTabShowsOnlyTheUsersCityOffers() {
        // Arabic is saved and the user's city is Dubai, so the city tab sends one
        // get-offer-by-city request and the list shrinks to a single offer whose prices end in the
        // currency_aed string.
        Utilities.setLanguageToSharedPreferences(context(), "ar");
        signInAs("omar@example.com");   // Dubai
        HomeActivity home = openHome("ae");
        click(home, R.id.by_country);
        waitForRequests("get-offer-by-city", 1);
        RecyclerView list = offerList(home);
        waitFor("Dubai offers", () -> list.getAdapter().getItemCount() == 1);
        String aed = home.getString(R.string.currency_aed);
        assertTrue(textOf(row(list, 0)).contains("علبة البرجر\nاثنا عشر قطعة برجر لحم مع عبوة خبز مجانية.\n55 " + aed + "\n42 " + aed));
    }

    @Test
    public void noOffersAndNoCityAreSaid() throws Exception {
        // The catalogue is emptied before the app loads, and the stored user is saved again with
        // city id 0. The city tab then shows no_city without sending get-offer-by-city.
        serverHasNoOffers();
        User user = signInAs("sara@example.com");
        user.setCity_id(0);
        Utilities.saveloginUserAtSharedPreferences(user, context());
        HomeActivity home = openHome("eg");
        waitFor("no offers", () -> home.getString(R.string.no_offers).equals(errorText(home)));
        click(home, R.id.by_country);
        assertEquals(home.getString(R.string.no_city), errorText(home));
        assertEquals(0, server.requestCount("get-offer-by-city"));
    }

    @Test
    public void nearMeAsksForLocationThenListsOffersByDistance() {
        signInAs("sara@example.com");
        HomeActivity home = openHome("ae");
        // With the fix in Abu Dhabi but no permission yet, the tap only asks for
        // ACCESS_FINE_LOCATION and sends no nearest-offers request.
        locationManager(home, true, 24.47, 54.37);   // Abu Dhabi
        click(home, R.id.by_location);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(0, server.requestCount("nearest-offers"));

        grantLocation(home);
        // The test grants the permission and then delivers the result itself, with the request
        // code the activity used, to stand in for the user's answer to the permission prompt.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForRequests("nearest-offers", 1);
        // The latitude used is kept in the static Utilities.LATTITUDE as text, so "24.47" shows
        // the faked fix was read.
        assertEquals("24.47", Utilities.LATTITUDE);
        RecyclerView list = offerList(home);
        waitFor("nearest offers", () -> list.getAdapter().getItemCount() == 5);
        // Rows are ordered nearest first from the faked fix.
        assertTrue(textOf(row(list, 0)).startsWith("Pizza Night"));    // Abu Dhabi
        assertTrue(textOf(row(list, 1)).startsWith("Burger Box"));     // Dubai
        assertTrue(textOf(row(list, 2)).startsWith("Ramadan Basket")); // Riyadh
    }

    @Test
    public void gpsOffAsksToTurnItOnAndRetriesAfterSettings() {
        signInAs("sara@example.com");
        HomeActivity home = openHome("eg");
        // GPS is off with a fix in Cairo and permission already granted, so the tap opens the
        // turn_gps dialog instead of asking for permission; cancelling leaves the same text in the
        // error label.
        LocationManager manager = locationManager(home, false, 30.05, 31.24);   // Cairo
        grantLocation(home);
        click(home, R.id.by_location);
        Dialog dialog = latestDialog();
        assertEquals(home.getString(R.string.turn_gps), ((TextView) dialog.findViewById(R.id.custom_dialog_message_tv)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_cancel_btn).performClick();
        assertEquals(home.getString(R.string.turn_gps), errorText(home));

        // The second attempt confirms the dialog, which starts the location source settings. GPS
        // is then switched on and the result is delivered as cancelled, so the retry on return
        // does not hinge on the result code.
        click(home, R.id.by_location);
        latestDialog().findViewById(R.id.custom_dialog_delete_btn).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitForRequests("nearest-offers", 1);
        waitFor("nearest offers", () -> offerList(home).getAdapter().getItemCount() == 5);
        assertTrue(textOf(row(offerList(home), 0)).startsWith("Family Chicken Pack"));
    }

    @Test
    public void offerRowOpensItsDetails() {
        signInAs("sara@example.com");
        HomeActivity home = openHome("eg");
        // Row 1 is the second offer. Its details show a struck-through 90 EGP and 60 EGP, and two
        // stores, each string being store name, " - ", and address.
        row(offerList(home), 1).performClick();
        OffersDetailsActivity details = follow(home, OffersDetailsActivity.class);
        assertEquals("Frozen Vegetables 2+1", textOf(details.findViewById(R.id.offer_details_name)).trim());
        assertEquals("Buy two bags of mixed vegetables and get the third free.", textOf(details.findViewById(R.id.offer_details_details)).trim());
        TextView oldPrice = details.findViewById(R.id.offer_details_old_price);
        assertEquals("90 EGP", oldPrice.getText().toString());
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("60 EGP", textOf(details.findViewById(R.id.offer_details_new_price)).trim());
        ListView stores = details.findViewById(R.id.offer_details_stores);
        assertEquals(2, stores.getAdapter().getCount());
        assertEquals("Nasr City Hypermarket - Abbas El Akkad St, Cairo", stores.getAdapter().getItem(0));
        showsImage(details.findViewById(R.id.offer_details_image), "offers/2.png");
    }

    // ---- products

    private ViewPager openProducts(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.bottom_tab_layout)).getTabAt(1).view.performClick();
        // The pager is ready once its adapter holds one page per served category, two here.
        waitForRequests("get_products", 1);
        ViewPager pager = home.findViewById(R.id.product_pager_layout);
        waitFor("category pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        return pager;
    }

    private static RecyclerView subcategories(ViewPager pager, int page) {
        // The fragment comes from the app's ViewPagerAdapter by page index; the wait passes once
        // it has a view, that is once the pager has attached that page.
        Fragment fragment = ((ViewPagerAdapter) pager.getAdapter()).getItem(page);
        waitFor("page " + page, () -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.sub_products_recycler_view);
    }

    private ProductDetailsActivity openNuggets(HomeActivity home) {
        // Row 1 of the first category page is the Nuggets subcategory, because row 0 is the
        // category header.
        row(subcategories(openProducts(home), 0), 1).performClick();
        return follow(home, ProductDetailsActivity.class);
    }

    @Test
    public void productsTabShowsCategoriesWithSubcategories() throws Exception {
        // Products need no sign-in, so this test runs as a guest.
        HomeActivity home = openHome("eg");
        ViewPager pager = openProducts(home);
        TabLayout tabs = home.findViewById(R.id.product_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Chicken", tabs.getTabAt(0).getText().toString());
        RecyclerView chicken = subcategories(pager, 0);
        // Row 0 is a header carrying the category's description; the subcategories follow from row
        // 1.
        assertTrue(textOf(row(chicken, 0)).contains("Breaded and grilled chicken."));
        assertTrue(textOf(row(chicken, 1)).contains("Nuggets\nBite-size chicken pieces."));
        assertTrue(textOf(row(chicken, 2)).contains("Burgers"));

        tabs.getTabAt(1).view.performClick();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView vegetables = subcategories(pager, 1);
        assertTrue(textOf(row(vegetables, 0)).contains("Frozen vegetables."));
        // Row 2 of the vegetables page has no products, so tapping it shows a snackbar made of
        // alert, ": " and productempty, and starts no activity.
        row(vegetables, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.alert) + ": " + home.getString(R.string.productempty), snackbarText(home));
        assertNull(shadowOf(home).getNextStartedActivity());

        row(vegetables, 1).performClick();
        ProductDetailsActivity details = follow(home, ProductDetailsActivity.class);
        assertEquals("Mixed Vegetables", textOf(details.findViewById(R.id.product_details_toolbar_text)).trim());

        // a category without description and image lists all its subcategories, with no header row
        categoryWithoutHeader(0);
        // A fresh HomeActivity is opened after the catalogue change, so categories are fetched
        // again; the changed first category gives just its two subcategories, starting at row 0.
        RecyclerView plain = subcategories(openProducts(openHome("eg")), 0);
        assertEquals(2, plain.getAdapter().getItemCount());
        assertTrue(textOf(row(plain, 0)).contains("Nuggets\nBite-size chicken pieces."));
        assertTrue(textOf(row(plain, 1)).contains("Burgers\nChicken burgers."));
    }

    @Test
    public void arabicProductTabsEachShowTheirOwnCategory() {
        Utilities.setLanguageToSharedPreferences(context(), "ar");
        HomeActivity home = openHome("eg");
        ViewPager pager = openProducts(home);
        TabLayout tabs = home.findViewById(R.id.product_tab_layout);
        // Tab order is not assumed: each tab's label picks the expected header text and first
        // subcategory from the map, so each page is checked against its own category.
        Map<String, String[]> categories = Map.of(
                "دجاج", new String[]{"دجاج مقرمش ومشوي.", "ناجتس"},
                "خضروات", new String[]{"خضروات مجمدة.", "خضار مشكل"});
        for (int tab = 0; tab < 2; tab++) {
            String[] category = categories.get(tabs.getTabAt(tab).getText().toString());
            RecyclerView page = subcategories(pager, tab);
            assertTrue(textOf(row(page, 0)).contains(category[0]));
            assertTrue(textOf(row(page, 1)).contains(category[1]));
        }
    }

    @Test
    public void productPageShowsRatingAndSendsTheUsersRate() {
        signInAs("sara@example.com");   // rated product 1 with 4, omar with 5
        ProductDetailsActivity details = openNuggets(openHome("eg"));
        // The details pager holds one page per product of the subcategory, two here; productPage
        // finds product 1's page by its data id rather than by position.
        ViewPager pages = details.findViewById(R.id.product_details_viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        View page = productPage(details, 1);
        assertEquals("Chicken Nuggets 400g", textOf(page.findViewById(R.id.product_details_title_tv)).trim());
        RatingBar stars = page.findViewById(R.id.post_rate);
        // With stored rates of 4 and 5 the average shown is 4.5; a tolerance of half a step allows
        // for the bar rounding to its step size.
        assertEquals(4.5f, stars.getRating(), stars.getStepSize() / 2);
        showsImage(page.findViewById(R.id.product_details_image1_img), "products/1.png");
        showsImage(page.findViewById(R.id.product_details_image2_img), "products/2.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requestCount("rate_product"));
        // After loading the page and its images, the test thread, which runs the main looper here,
        // must still have the default priority.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));

        // The tap lands inside the second of five stars, so the rate under key 1 becomes 2.0 while
        // key 2 keeps 5.0.
        tap(stars, 0.35f);   // two of five stars
        waitForRequests("rate_product", 1);
        assertEquals(Map.of(1, 2.0, 2, 5.0), server.productRates(1));   // average 4.5 -> 3.5
    }

    @Test
    public void guestSeesReadOnlyStars() {
        ProductDetailsActivity details = openNuggets(openHome("eg"));
        RatingBar stars = productPage(details, 1).findViewById(R.id.post_rate);
        // A guest's bar is an indicator, which ignores touches, so the same tap sends no rate.
        assertTrue(stars.isIndicator());
        tap(stars, 0.35f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requestCount("rate_product"));
    }

    @Test
    public void shareSendsTheShownProductsLinkAndTitle() {
        ProductDetailsActivity details = openNuggets(openHome("eg"));
        // The share text is the product's first image link, a space and a line break, then the
        // title; moving the pager to the second product changes both parts.
        assertEquals("http://media.example/demos/app/public/uploads/products/1.png \nChicken Nuggets 400g", share(details));
        ((ViewPager) details.findViewById(R.id.product_details_viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://media.example/demos/app/public/uploads/products/2.png \nSpicy Nuggets 750g", share(details));
    }

    /**
     * Takes every fragment of the details screen as a ProductsDetailsFragment and returns the view
     * of the one whose data id matches.
     */
    private static View productPage(ProductDetailsActivity details, int productId) {
        for (Fragment page : details.getSupportFragmentManager().getFragments()) {
            if (((ProductsDetailsFragment) page).getData().getId() == productId) {
                return page.getView();
            }
        }
        throw new AssertionError("no page for product " + productId);
    }

    /**
     * The share button must start a chooser, and the ACTION_SEND intent wrapped in its
     * EXTRA_INTENT carries the text returned.
     */
    private static String share(Activity details) {
        click(details, R.id.product_details_toolbar_share_btn);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A finger down and up at the given fraction of the bar's width. */
    private static void tap(RatingBar bar, float fraction) {
        waitFor("stars laid out", () -> bar.getWidth() > 0);
        // x is placed within the padded content area: for a 500-pixel bar with 20 pixels of
        // padding on each side and fraction 0.35, x = 20 + 460 * 0.35 = 181.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one point, 50 ms apart in event time, and the looper is idled
        // afterwards so work the bar posts has run.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
