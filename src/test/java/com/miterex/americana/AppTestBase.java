package com.miterex.americana;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;



import com.google.android.material.navigation.NavigationView;
import com.miterex.americana.data.User;
import com.android.volley.RequestQueue;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.Utilities;

import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared set-up for the app's tests: the backend stand-in runs in-process, the JVM's proxy settings
 * point the app's unchanged URLs at it, and its state is reset before each test. Helpers drive the
 * screens as a user would and wait for the network replies that Volley and Retrofit deliver on the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @Before
    public void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        server.applyJvmSettings();
        server.reset();
        Utilities.LATTITUDE = "";
        Utilities.LONGITUDE = "";
    }

    /** The snackbar queue is a process-wide singleton that may still hold an earlier test's snackbar. */
    @Before
    public void freshSnackbars() throws Exception {
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /**
     * Picasso is a process-wide singleton whose threads outlive the test: it is shut down and its loads are let
     * finish while this test's environment still stands, and the next test gets a new one.
     */
    @After
    public void stopPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) {
            Field dispatcher = Picasso.class.getDeclaredField("dispatcher");
            dispatcher.setAccessible(true);
            Object running = dispatcher.get(picasso);
            Field service = running.getClass().getDeclaredField("service");
            service.setAccessible(true);
            picasso.shutdown();
            ((ExecutorService) service.get(running)).awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /** The app's shared request queue is stopped, so that the next test's requests start on a new one. */
    @After
    public void stopRequestQueue() throws Exception {
        Field shared = APIUtils.class.getDeclaredField("sharedRequestQueue");
        shared.setAccessible(true);
        RequestQueue queue = (RequestQueue) shared.get(null);
        shared.set(null, null);
        if (queue != null) {
            queue.stop();
        }
    }

    /** Every job's requests carry user data: none may travel in plain HTTP. */
    @After
    public void noCleartextApiRequests() {
        assertEquals(Collections.emptyList(), server.cleartextApiRequests());
    }

    protected static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Picks an item of the home screen's drawer. */
    protected static void drawer(HomeActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the stand-in has answered the given number of requests to an endpoint, then idles. */
    protected static void waitForRequests(String endpoint, int count) {
        waitFor(count + " request(s) to " + endpoint, () -> server.requestCount(endpoint) >= count);
        // the reply is written before the client reads it: give the callbacks time to arrive
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the app's requests at a socket that takes them and never answers, as a stalled network does. */
    protected static ServerSocket stalledNetwork() throws IOException {
        ServerSocket stalled = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(stalled.getLocalPort()));
        return stalled;
    }

    /** Drops the stalled requests, so they fail, and lets their callbacks run. */
    protected static void failStalled(ServerSocket stalled) throws IOException, InterruptedException {
        stalled.close();
        waitForReplies();
        server.applyJvmSettings();
    }

    /** Waits until every Retrofit call of the app has ended and its callback has run on the main looper. */
    protected static void waitForReplies() throws InterruptedException {
        awaitCallsEnded();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, without running the main looper, until every Retrofit call of the app has ended: their callbacks are
     * then queued on the main looper in the order the replies came.
     */
    protected static void awaitCallsEnded() throws InterruptedException {
        OkHttpClient client = (OkHttpClient) ApiInterface.AmericanaApiClient.getClient().callFactory();
        long end = System.currentTimeMillis() + 15000;
        while (client.dispatcher().runningCallsCount() > 0) {
            assertTrue("calls still running", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Stores a seeded or registered account as the signed-in user, the way the sign-in screens do. */
    protected User signInAs(String email) {
        Map<String, Object> account = server.findUserByEmail(email);
        User user = new User();
        user.setId(((Number) account.get("id")).intValue());
        user.setName(String.valueOf(account.get("name")));
        user.setEmail(email);
        user.setAbout(String.valueOf(account.get("about")));
        user.setImage(String.valueOf(account.get("image")));
        user.setStatus(1);
        user.setCountry_id(((Number) account.get("country_id")).intValue());
        user.setCity_id(((Number) account.get("city_id")).intValue());
        Utilities.saveloginUserAtSharedPreferences(user, context());
        return user;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Grants the storage permission the screen has just asked for, checks that the image picker then opens, and
     * answers it with a small PNG; returns that image.
     */
    protected static byte[] grantStorageAndPickImage(Activity activity) throws IOException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadow.getNextStartedActivity();
        assertNotNull("the picker opens once the permission is granted", chooser);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        byte[] png = server.file("/uploads/posts/1.png");
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        return png;
    }

    /** The text of the snackbar shown in the view tree, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All text shown under a view, for checks of what a screen displays. */
    protected static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
