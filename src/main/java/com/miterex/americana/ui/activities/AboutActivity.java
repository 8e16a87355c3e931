/*
 * Runs the About screen: it loads three images with Picasso, wires the social and studio buttons
 * to open links, and, when online, shows a progress dialog and asks APIUtils for the about-us
 * data. The reply comes back on the default EventBus, either as a JSONObject or as an Integer
 * error code, and either one closes the dialog. A successful reply overwrites the default profile
 * URLs with any non-empty server values and fills the text in English or Arabic. The click
 * handlers read the URL fields when tapped, so taps before the reply arrives use the defaults.
 */
package com.miterex.americana.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.miterex.americana.R;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.FontAwesome;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity implements Runnable {

    private ImageView logo;
    private FontAwesome facebookBtn, twitterBtn, instagramBtn;
    private TextView aboutContentTv;
    private Dialog progressDialog;
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String MITEREX_WEBSITE_URL = "https://studio.example/en";
    /**
     * The three profile URLs start as generic site addresses, and onAboutEvent replaces each one
     * only when the server sends a non-empty value.
     */
    private String instagramProfileUrl = "http://www.instagram.com";
    private String facebookProfileUrl = "http://www.facebook.com";
    private String twitterProfileUrl = "http://www.twitter.com";
    private ImageView miteRexLogoImg;
    private ImageView americanaLogo;
    CoordinatorLayout snackBarLayout;
    private EventBus bus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        aboutContentTv =  findViewById(R.id.about_content_tv);
        twitterBtn =  findViewById(R.id.about_tw_btn);
        facebookBtn =  findViewById(R.id.about_fb_btn);
        instagramBtn =  findViewById(R.id.about_insta_btn);
        snackBarLayout =  findViewById(R.id.about_coordinator);
        miteRexLogoImg =  findViewById(R.id.about_miterex_logo);
        logo =  findViewById(R.id.about_logo_img);
        americanaLogo =  findViewById(R.id.about_americana_logo);
        aboutContentTv.setMovementMethod(new ScrollingMovementMethod());

        // When offline, no request is made and no dialog is shown, so the text keeps its layout
        // default, but the images and button handlers are still set up below.
        if (Utilities.isConnected(getBaseContext())) {
            progressDialog = Utilities.showProgressDialog(this);
            new APIUtils(this).aboutUsData();
        }
        // The class is a Runnable, but run() is called directly here, so it executes on the main
        // thread and the priority call applies to that thread.
        run();
        buttonsInteractions();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        Picasso.with(this).load(R.drawable.about).into(logo);
        Picasso.with(this).load(R.drawable.splash_logo).into(americanaLogo);
        Picasso.with(this).load(R.drawable.miterex_logo).into(miteRexLogoImg);
    }

    private void buttonsInteractions() {
        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches open twitterProfileUrl with a plain ACTION_VIEW, so the system
                // picks the handling app or browser.
                if (Utilities.isPackageExisted(AboutActivity.this, TWITTER_PACKAGE_NAME)) {
                    try {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfileUrl)));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterProfileUrl)));
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(twitterProfileUrl));
                    startActivity(i);
                }
            }
        });
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.isPackageExisted(AboutActivity.this, FACEBOOK_PACKAGE_NAME)) {
                    try {
                        // Newer Facebook app versions open web pages through the facewebmodal scheme
                        int versionCode = getPackageManager().getPackageInfo(FACEBOOK_PACKAGE_NAME, 0).versionCode;
                        if (versionCode >= 3002850) {
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookProfileUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else {
                            Uri uri = Uri.parse(facebookProfileUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package lookup fails, the plain profile URL is opened with
                        // whatever handler the system picks.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookProfileUrl)));
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(facebookProfileUrl));
                    startActivity(i);
                }

            }
        });
        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.isPackageExisted(AboutActivity.this, INSTAGRAM_PACKAGE_NAME)) {
                    // The in-app link uses a fixed account path, independent of
                    // instagramProfileUrl. setPackage limits it to the Instagram app, and an
                    // ActivityNotFoundException falls back to the profile URL with any handler.
                    Uri uri = Uri.parse("http://instagram.com/_u/" + "samplebrand");
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    instagramIntent.setPackage(INSTAGRAM_PACKAGE_NAME);
                    try {
                        startActivity(instagramIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramProfileUrl)));
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(instagramProfileUrl));
                    startActivity(i);
                }
            }
        });
        // The studio logo always opens the fixed website URL with ACTION_VIEW, with no
        // installed-app check.
        miteRexLogoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(MITEREX_WEBSITE_URL));
                startActivity(i);
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered guards matter because EventBus throws when an object registers twice.
        // Events reach this screen from the first onResume until onDestroy, so a reply that comes
        // while it is paused still closes the dialog.
        if (!bus.isRegistered(this))
            bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bus.isRegistered(this))
            bus.unregister(this);
    }

    /**
     * EventBus routes by parameter type, so any JSONObject posted on the default bus while this
     * screen is registered arrives here.
     */
    @Subscribe
    public void onAboutEvent(JSONObject response) {
        // The dialog is closed before parsing, so it goes away even when the reply is a failure or
        // the JSON is malformed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            if (response.getBoolean("response")) {
               JSONObject messageObj=response.getJSONObject("message");
               String content="";
               // getString throws JSONException when a key is missing, and the catch below then
               // skips every later step. For example, a message without "twitter" keeps the new
               // Facebook URL but leaves the Twitter and Instagram URLs and the text unchanged.
               if (!messageObj.getString("facebook").isEmpty()){
                   facebookProfileUrl =messageObj.getString("facebook");
               }
                if (!messageObj.getString("twitter").isEmpty()){
                    twitterProfileUrl =messageObj.getString("twitter");
                }
                if (!messageObj.getString("instagram").isEmpty()){
                    instagramProfileUrl =messageObj.getString("instagram");
                }

                // Only a stored language of exactly "en" picks content_en; any other value falls
                // back to content_ar.
                if (Utilities.getLanguageFromSharedPreferences(this).equals("en")){
                    content=messageObj.getString("content_en");
                }else {
                    content=messageObj.getString("content_ar");
                }

                Log.i("about",content);
                    aboutContentTv.setText(content);


            } else {
                // A reply with response false leaves the URLs and text as they were and shows a
                // generic error snackbar.
                Utilities.showCustomSnackBarError(this, getSnackBarLayout(),getString(R.string.alert),
                        getString(R.string.error), null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onErrorEvent(Integer errorCode) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Network failures arrive as an Integer code, and Utilities.handleVolleyErrors turns the
        // code into feedback on this screen's snackbar layout.
        Utilities.handleVolleyErrors(this, getSnackBarLayout(),errorCode);
    }

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }
}
