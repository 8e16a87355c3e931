/*
 * Shows the profile settings screen, where the user switches between English and Arabic, opens the
 * profile editor or signs out. onCreateView reads the "about" argument, inflates the layout,
 * highlights the saved language and then attaches the click listeners. Picking a language saves it
 * to shared preferences and calls restartApp, which schedules the splash activity through
 * AlarmManager and ends the process. The stored "about" value is handed on to UpdateProfileScreen
 * unchanged.
 */
package com.miterex.americana.ui.fragments.profileScreens;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.miterex.americana.R;
import com.miterex.americana.ui.activities.MainActivity;
import com.miterex.americana.ui.activities.SplashScreenActivity;
import com.miterex.americana.utils.Utilities;

public class SettingsScreen extends Fragment {
    private TextView enLangTV;
    private TextView arLangTV;
    private TextView updateProfileTV;
    private TextView signOutTV;
    /**
     * Profile text received in the arguments; it is kept only so it can be forwarded to
     * UpdateProfileScreen.
     */
    private String about;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the listeners are set, so the update-profile click always sees the argument
        // value.
        getData();
        View rootView = inflater.inflate(R.layout.fragment_settings_screen, container, false);
        enLangTV = rootView.findViewById(R.id.settings_en_lang_tv);
        arLangTV = rootView.findViewById(R.id.settings_ar_lang_tv);
        updateProfileTV = rootView.findViewById(R.id.settings_update_profile_tv);
        signOutTV = rootView.findViewById(R.id.settings_sign_out_tv);

        // The saved language is highlighted with a red background and white text, and the other
        // with a white background and primary-colour text; if the saved value is neither "en" nor
        // "ar", both keep the layout's own styling.
        if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")) {
            arLangTV.setTextColor(getResources().getColor(R.color.colorPrimary));
            enLangTV.setTextColor(getResources().getColor(R.color.colorWhite));
            enLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_red_curvy));
            arLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_white_curvy));
        } else if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("ar")) {
            arLangTV.setTextColor(getResources().getColor(R.color.colorWhite));
            enLangTV.setTextColor(getResources().getColor(R.color.colorPrimary));
            enLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_white_curvy));
            arLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_red_curvy));
        }
        textViewsInteraction();

        return rootView;
    }

    /**
     * Leaves about as null when the fragment was created without arguments or without that key.
     */
    void getData() {
        if (getArguments() != null) {
            about = getArguments().getString("about");
        }
    }

    /**
     * Each language listener restyles both views at once, then saves the choice and restarts.
     */
    void textViewsInteraction() {
        enLangTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arLangTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                enLangTV.setTextColor(getResources().getColor(R.color.colorWhite));
                enLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_red_curvy));
                arLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_white_curvy));

                // The language is stored before restarting, so the new process reads "en" when it
                // starts.
                Utilities.setLanguageToSharedPreferences(getContext(), "en");
                restartApp();
            }
        });
        arLangTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arLangTV.setTextColor(getResources().getColor(R.color.colorWhite));
                enLangTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                enLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_white_curvy));
                arLangTV.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_red_curvy));

                Utilities.setLanguageToSharedPreferences(getContext(), "ar");
                restartApp();
            }
        });
        updateProfileTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes about on as it was received, null included.
                bundle.putString("about", about);

                UpdateProfileScreen updateProfileScreen = new UpdateProfileScreen();
                updateProfileScreen.setArguments(bundle);

                // Adding to the back stack lets Back return from the profile editor to this screen
                // inside the profile container.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation)
                        .replace(R.id.profile_container, updateProfileScreen)
                        .addToBackStack(null)
                        .commit();
            }
        });
        signOutTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.alert))
                        .setMessage(R.string.logout_sure)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            // After confirmation this opens MainActivity, logs out of the Facebook
                            // session, clears the stored user and finishes the current activity;
                            // Cancel only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                LoginManager.getInstance().logOut();
                                Utilities.clearUserFromSharedPreferences(getActivity());
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * Shows a progress dialog, waits 1000 ms, then relaunches the app through a system alarm and
     * kills the current process.
     */
    public void restartApp() {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        String message = getActivity().getString(R.string.restating);
        dialog.setMessage(message);
        dialog.show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);

                // FLAG_CANCEL_CURRENT drops any earlier pending intent with this fixed request
                // code, so repeated restarts do not reuse a stale one.
                PendingIntent restartIntent = PendingIntent.getActivity(getContext(), 123356, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // The alarm is held by the system service, so it still fires about 10 ms later,
                // after this process has exited.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 10, restartIntent);

                // Ending the whole process makes the splash activity start in a fresh process that
                // reads the newly saved language.
                System.exit(0);
            }
        }, 1000);
    }
}
