/*
 * Shows an about screen whose text and social links come from the server. onCreateView binds the
 * views, starts the about request when online, loads three bundled images through run() and
 * attaches the click handlers. The reply arrives on the default EventBus as a JSONObject handled
 * by onAboutEvent, or as an Integer error code handled by onErrorEvent. Both handlers dismiss the
 * progress dialog, and onAboutEvent replaces the default profile URLs with non-empty server
 * values. The click handlers read those URL fields at tap time, so a tap before the reply opens
 * the default sites.
 */
package com.miterex.americana.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.miterex.americana.R;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.FontAwesome;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Runnable only supplies run(), which onCreateView calls directly on the thread that
 * creates the view.
 */
public class AboutFragment extends Fragment implements Runnable {

    private final static String MITEREX_WEBSITE_URL = "https://studio.example/en";
    private final static String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private final static String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private final static String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * Defaults used until onAboutEvent overwrites them; each is replaced only by a non-empty
     * server value, so an empty field in the reply keeps the earlier URL.
     */
    private String instagramProfileUrl = "http://www.instagram.com";
    private String facebookProfileUrl = "http://www.facebook.com";
    private String twitterProfileUrl = "http://www.twitter.com";

    private TextView aboutContentTv;
    private FontAwesome twitterBtn;
    private FontAwesome facebookBtn;
    private FontAwesome instagramBtn;
    private ImageView miteRexLogoImg;
    private ImageView logo;
    private ImageView americanaLogo;
    CoordinatorLayout snackBarLayout;
    private EventBus bus = EventBus.getDefault();
    /**
     * Set only when a request is sent, so it stays null offline and both event handlers null-check
     * it.
     */
    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_about, container, false);
        aboutContentTv = view.findViewById(R.id.about_content_tv);
        twitterBtn = view.findViewById(R.id.about_tw_btn);
        facebookBtn = view.findViewById(R.id.about_fb_btn);
        instagramBtn = view.findViewById(R.id.about_insta_btn);
        snackBarLayout = view.findViewById(R.id.about_coordinator);
        miteRexLogoImg = view.findViewById(R.id.about_miterex_logo);
        logo = view.findViewById(R.id.about_logo_img);
        americanaLogo = view.findViewById(R.id.about_americana_logo);
        // Lets the TextView scroll its own content when the about text is longer than its height.
        aboutContentTv.setMovementMethod(new ScrollingMovementMethod());

        // The request and the progress dialog happen only when connected. Offline, progressDialog
        // stays null and the default URLs stay in place. Results reach this fragment from its first
        // onResume until onDestroy, while it is registered on the bus.
        if (Utilities.isConnected(getContext())) {
            progressDialog = Utilities.showProgressDialog(getActivity());
            APIUtils apiUtils = new APIUtils(getActivity());
            apiUtils.aboutUsData();
        }

        run();
        buttonsInteractions();
        return view;
    }

    @Override
    public void run() {

        // Sets the priority of the calling thread, which here is the one running onCreateView.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        // Picasso loads each drawable asynchronously and sets it on the target ImageView when
        // ready.
        Picasso.with(getActivity())
                .load(R.drawable.about)
                .into(logo);

        Picasso.with(getActivity())
                .load(R.drawable.splash_logo)
                .into(americanaLogo);
        Picasso.with(getActivity())
                .load(R.drawable.miterex_logo)
                .into(miteRexLogoImg);
    }

    private void buttonsInteractions() {

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URL is read on each tap, so it is the server value once onAboutEvent has set
                // one, otherwise the default.
                if (Utilities.isPackageExisted(getActivity(), TWITTER_PACKAGE_NAME)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfileUrl)));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfileUrl)));
                    }
                } else {
                    String url = twitterProfileUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utilities.isPackageExisted(getActivity(), FACEBOOK_PACKAGE_NAME)) {
                    try {
                        int versionCode = getActivity().getPackageManager().getPackageInfo(FACEBOOK_PACKAGE_NAME, 0).versionCode;
                        if (versionCode >= 3002850) { //newer versions of fb app
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookProfileUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else { //older versions of fb app
                            Uri uri = Uri.parse(facebookProfileUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Reached if the package cannot be looked up after the installed check
                        // passed; the plain profile URL is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookProfileUrl)));
                    }


                } else {
                    String url = facebookProfileUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utilities.isPackageExisted(getActivity(), INSTAGRAM_PACKAGE_NAME)) {

                    // The handle is fixed here. The server-supplied instagramProfileUrl is used
                    // only by the fallbacks.
                    Uri uri = Uri.parse("http://instagram.com/_u/" + "example_brand");
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                    // Restricting the intent to the app's package makes startActivity throw
                    // ActivityNotFoundException when that app cannot take the link, which sends
                    // control to the web fallback below.
                    instagramIntent.setPackage(INSTAGRAM_PACKAGE_NAME);

                    try {
                        startActivity(instagramIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(instagramProfileUrl)));
                    }
                } else {

                    String url = instagramProfileUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        // The logo opens the fixed studio website constant, not a server-supplied value.
        miteRexLogoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MITEREX_WEBSITE_URL));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, so the check keeps later resumes from failing.
        if (!bus.isRegistered(this))
            bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here rather than in onPause means replies that arrive while the fragment
        // is paused are still handled; the check covers a fragment destroyed before it was ever
        // resumed.
        if (bus.isRegistered(this))
            bus.unregister(this);
    }

    /**
     * The bus matches by type, so any JSONObject posted on the default bus while this fragment is
     * registered lands here.
     */
    @Subscribe
    public void onAboutEvent(JSONObject jsonObject) {

        // Dismissed before parsing, so a malformed reply that throws below still clears the
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {

            // A missing key anywhere in this block throws JSONException, which is only printed;
            // the URLs set before the failing key keep their new values and the text stays as it
            // was.
            if (jsonObject.getBoolean("response")) {

                // The outer object is no longer needed, so the variable is reused for the nested
                // "message" object holding the links and texts.
                jsonObject = jsonObject.getJSONObject("message");

                // getString requires all three link keys to be present even when their values are
                // empty.
                if (!(jsonObject.getString("facebook").isEmpty())) {
                    facebookProfileUrl = jsonObject.getString("facebook");
                }

                if (!(jsonObject.getString("twitter").isEmpty())) {
                    twitterProfileUrl = jsonObject.getString("twitter");
                }

                if (!(jsonObject.getString("instagram").isEmpty())) {
                    instagramProfileUrl = jsonObject.getString("instagram");
                }

                String text;
                // Only the stored language "en" selects content_en; any other value, including a
                // new language, selects content_ar.
                if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
                    text = jsonObject.getString("content_en");
                } else {
                    text = jsonObject.getString("content_ar");
                }
                Log.i("about", text);
                aboutContentTv.setText(text);
            } else {

                Utilities.showCustomSnackBarError(getActivity(), getSnackBarLayout(), getString(R.string.alert), getString(R.string.error), null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Subscribe
    public void onErrorEvent(Integer volleyErrorCode) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Utilities.handleVolleyErrors(getActivity(), getSnackBarLayout(), volleyErrorCode);
    }

    /**
     * Supplies the coordinator layout that hosts this screen's snackbars.
     */
    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }
}
