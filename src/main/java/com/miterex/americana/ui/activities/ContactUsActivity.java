/*
 * Runs the contact form. A stored user with an id other than -1 pre-fills the name and email
 * fields. On send, the fields are checked in a fixed order and, when online, passed to APIUtils
 * with a progress dialog showing. The server's answer arrives on the default EventBus as a
 * JSONObject, or as an Integer error code, between the first onResume and onDestroy.
 */
package com.miterex.americana.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity implements Runnable {

    private ImageView logo;
    private EditText userNameEt, userEmailEt, userMessageEt;
    private Button sendMessageBtn;
    private CoordinatorLayout snackBarLayout;
    private Dialog progressDialog;
    private EventBus bus = EventBus.getDefault();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing keeps the form fields above the soft keyboard, and the hidden state stops the
        // keyboard from opening as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_contact_us);
        logo =  findViewById(R.id.contact_us_logo_img);
        snackBarLayout =  findViewById(R.id.contact_us_coordinator);
        userNameEt =  findViewById(R.id.contact_us_username);
        userEmailEt =  findViewById(R.id.contact_us_email);
        userMessageEt =  findViewById(R.id.contact_us_message);
        sendMessageBtn =  findViewById(R.id.contact_us_btn);
        // The user is read once here, and an id of -1 is treated throughout like no logged-in
        // user.
        user = Utilities.getUserFromSharedPreferences(ContactUsActivity.this);
        buttonsInterActions();

        run();
    }


    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        if (Utilities.getLanguageFromSharedPreferences(ContactUsActivity.this).equals("en")) {
            Picasso.with(ContactUsActivity.this).load(R.drawable.contact_us_en).into(logo);
        } else {
            Picasso.with(ContactUsActivity.this).load(R.drawable.contact_us_ar).into(logo);
        }
        // The stored user is read again for each field rather than taken from the cached user, so
        // the values are the current stored ones.
        if (user != null && user.getId() != -1) {
            userNameEt.setText(Utilities.getUserFromSharedPreferences(ContactUsActivity.this).getName());
            userEmailEt.setText(Utilities.getUserFromSharedPreferences(ContactUsActivity.this).getEmail());
        } else {
            userNameEt.setText("");
            userEmailEt.setText("");
        }
    }

    void buttonsInterActions() {
        sendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run from most basic to most specific: any blank field shows
                // login_failed_message first, then a bad name, then a bad email. Only the first
                // failing rule is reported.
                if (!userNameEt.getText().toString().trim().isEmpty()
                        && !userEmailEt.getText().toString().trim().isEmpty()
                        && !userMessageEt.getText().toString().trim().isEmpty()) {
                    if (Utilities.validateName(userNameEt.getText().toString().trim())) {
                        if (Utilities.validateEmail(userEmailEt.getText().toString().trim())) {
                            // When offline, nothing happens: no dialog, no request and no
                            // snackbar.
                            if (Utilities.isConnected(getBaseContext())) {
                                progressDialog = Utilities.showProgressDialog(ContactUsActivity.this);
                                // Validation used the trimmed text, while the untrimmed field
                                // values, surrounding spaces included, are what get sent.
                                new APIUtils(ContactUsActivity.this).contactUsData(userNameEt.getText().toString(),
                                        userEmailEt.getText().toString(), userMessageEt.getText().toString());
                            }
                        } else {
                            Utilities.showCustomSnackBarError(ContactUsActivity.this, getSnackBarLayout(), getString(R.string.wrong), getString(R.string.emailUnvalid), null, null);
                        }
                    } else {
                        Utilities.showCustomSnackBarError(ContactUsActivity.this, getSnackBarLayout(),getString(R.string.wrong), getString(R.string.nameUnvalid), null, null);
                    }
                } else {
                    Utilities.showCustomSnackBarError(ContactUsActivity.this, getSnackBarLayout(), getString(R.string.wrong), getString(R.string.login_failed_message), null, null);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.onAttach(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        userMessageEt.clearFocus();
        userEmailEt.clearFocus();
        userNameEt.clearFocus();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * EventBus dispatches by type, so any JSONObject posted from the first onResume until this
     * screen is destroyed comes here.
     */
    @Subscribe
    public void onContactUsEvent(JSONObject response) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            if (response.getBoolean("response")) {
                // On success, the message field is always cleared. A logged-in user gets name and
                // email refilled from storage, and a guest gets every field cleared.
                if (user != null && user.getId() != -1) {
                    userMessageEt.setText("");
                    userNameEt.setText(Utilities.getUserFromSharedPreferences(ContactUsActivity.this).getName());
                    userEmailEt.setText(Utilities.getUserFromSharedPreferences(ContactUsActivity.this).getEmail());
                } else {
                    userEmailEt.setText("");
                    userNameEt.setText("");
                    userMessageEt.setText("");
                }
                Utilities.showCustomSnackBar(ContactUsActivity.this, getSnackBarLayout(), getString(R.string.done), getString(R.string.message_sent), null, null);

            } else {
                // On failure, "message" is expected to be a JSON array, and only its first entry
                // is shown. For example, ["Invalid email"] shows "Invalid email". If the array is
                // empty or the key is missing, JSONException is caught and no snackbar appears,
                // though the dialog is already closed.
                String message =response.getJSONArray("message").getString(0);
                System.out.println(message);
                Utilities.showCustomSnackBarError(ContactUsActivity.this, getSnackBarLayout(),
                        getString(R.string.alert), message, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onErrorEvent(Integer errorCode) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The error code goes to Utilities.handleVolleyErrors along with this screen's snackbar
        // layout, after the dialog is closed.
        Utilities.handleVolleyErrors(this, getSnackBarLayout(),errorCode);
    }

    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }
}
