/*
 * Shows a contact form and sends its contents to the server. onCreateView sets the keyboard mode,
 * binds the views, reads the stored user, wires the send button and calls run() to load a
 * language-specific header image and prefill name and email for a signed-in user. A tap on send
 * checks the fields and, when online, shows a progress dialog and posts the message through
 * APIUtils. The reply comes back on the default EventBus as a JSONObject or an Integer error code.
 * Success clears the form, restoring a signed-in user's name and email, and failure shows the
 * first message from the server.
 */
package com.miterex.americana.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment implements Runnable {

    private EventBus bus = EventBus.getDefault() ;

    private ImageView logo;
    private CoordinatorLayout snackBarLayout;
    private EditText userNameEt;
    private EditText userEmailEt;
    private EditText userMessageEt;
    private Button sendMessageBtn;
    /**
     * Read once in onCreateView; null or an id of -1 is treated as no signed-in user in both run()
     * and onContactUsEvent.
     */
    private User user;
    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the keyboard closed on entry and resizes the window when it opens so the form
        // stays reachable; this sets the mode on the host activity's window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = inflater.inflate(R.layout.activity_contact_us, container, false);
        logo = view.findViewById(R.id.contact_us_logo_img);
        snackBarLayout = view.findViewById(R.id.contact_us_coordinator);
        userNameEt = view.findViewById(R.id.contact_us_username);
        userEmailEt = view.findViewById(R.id.contact_us_email);
        userMessageEt = view.findViewById(R.id.contact_us_message);
        sendMessageBtn = view.findViewById(R.id.contact_us_btn);

        user = Utilities.getUserFromSharedPreferences(getActivity());

        buttonsInterActions();

        run();
        return view;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en"))
            Picasso.with(getActivity())
                    .load(R.drawable.contact_us_en)
                    .into(logo);
        else
            Picasso.with(getActivity())
                    .load(R.drawable.contact_us_ar)
                    .into(logo);

        // A signed-out user gets empty fields; otherwise name and email are reloaded from shared
        // preferences rather than taken from the user field.
        if (user == null || user.getId() == -1) {

            userNameEt.setText("");
            userEmailEt.setText("");
        } else {

            userNameEt.setText(Utilities.getUserFromSharedPreferences(getActivity()).getName());
            userEmailEt.setText(Utilities.getUserFromSharedPreferences(getActivity()).getEmail());
        }
    }

    void buttonsInterActions() {

        sendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and the first failure picks the message: for a blank message
                // with a valid name and email the login_failed_message text is shown before name
                // or email are validated.
                if (!(userNameEt.getText().toString().trim().isEmpty())
                        && !(userEmailEt.getText().toString().trim().isEmpty()) && !(userMessageEt.getText().toString().trim().isEmpty())) {

                    if (Utilities.validateName(userNameEt.getText().toString().trim())) {

                        if (Utilities.validateEmail(userEmailEt.getText().toString().trim())) {
                            // Offline, nothing is sent and no dialog is shown.
                            if (Utilities.isConnected(getContext())) {

                                progressDialog = Utilities.showProgressDialog(getActivity());

                                APIUtils apiUtils = new APIUtils(getActivity());
                                // Sends the untrimmed text, while validation above used trimmed
                                // values, so " Ann " passes as "Ann" but is sent with its spaces.
                                apiUtils.contactUsData(userNameEt.getText().toString(), userEmailEt.getText().toString(), userMessageEt.getText().toString());
                            }
                        } else {

                            Utilities.showCustomSnackBarError(getActivity(), getSnackBarLayout(), getString(R.string.wrong), getString(R.string.emailUnvalid), null, null);
                        }
                    } else {

                        Utilities.showCustomSnackBarError(getActivity(), getSnackBarLayout(), getString(R.string.wrong), getString(R.string.nameUnvalid), null, null);

                    }
                } else {

                    Utilities.showCustomSnackBarError(getActivity(), getSnackBarLayout(), getString(R.string.wrong), getString(R.string.login_failed_message), null, null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards against EventBus rejecting a second registration when onResume runs again.
        if (!bus.isRegistered(this))
            bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registration lasts until onDestroy, so a reply that arrives while the screen is paused
        // is still handled.
        if (bus.isRegistered(this))
            bus.unregister(this);
    }

    /**
     * Like the About screen, this receives any JSONObject posted on the default bus while registered.
     */
    @Subscribe
    public void onContactUsEvent(JSONObject jsonObject) {

        // Null when nothing was sent, and dismissed before parsing so a malformed reply still
        // clears it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {

            if (jsonObject.getBoolean("response")) {

                // On success the message is always cleared, and name and email are either emptied
                // or restored from the stored user, matching how run() filled them.
                if (user == null || user.getId() == -1) {

                    userEmailEt.setText("");
                    userNameEt.setText("");
                    userMessageEt.setText("");
                } else {

                    userMessageEt.setText("");
                    userNameEt.setText(Utilities.getUserFromSharedPreferences(getActivity()).getName());
                    userEmailEt.setText(Utilities.getUserFromSharedPreferences(getActivity()).getEmail());

                }

                Utilities.showCustomSnackBar(getActivity(), getSnackBarLayout(), getString(R.string.done), getString(R.string.message_sent), null, null);
            } else {


                // The failure branch expects "message" to be an array and shows its first element;
                // if it is missing, not an array or empty, JSONException is printed and no
                // snackbar appears.
                JSONArray jsonArray = jsonObject.getJSONArray("message");

                String error = jsonArray.getString(0);
                System.out.println(error);
                Utilities.showCustomSnackBarError(getActivity(), getSnackBarLayout(), getString(R.string.alert), error, null, null);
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
     * Supplies the coordinator layout used for every snackbar on this screen.
     */
    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }
}
