/*
 * First step of a password reset: it takes an email, checks that it is present and well-formed,
 * and posts it to the reset_password endpoint. The user_id and code from a successful reply are
 * handed, together with the email, to ActivationFragment, which replaces this screen in
 * main_container and checks the code the user types. When the server refuses, an error snackbar
 * shows the first message string; network errors only close the loading dialog.
 */
package com.miterex.americana.ui.fragments.authenticationScreens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.miterex.americana.R;
import com.miterex.americana.ui.activities.MainActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Fragment implements Runnable {

    //........Fragment Views.........//
    private EditText emailET;
    private ImageView logoIMG;
    private Button sendBTN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);

        //.........Views Initialization..........//
        logoIMG = view.findViewById(R.id.forgot_pass_fragment_logo_img);
        emailET = view.findViewById(R.id.forgot_pass_email);
        sendBTN = view.findViewById(R.id.forgot_pass_btn);


        //.........Loading Of Logo image..............//
        run();

        //.........Add And Handle Clicks Listener on Buttons...........//
        buttonsInteractions();


        return view;
    }

    /**
     * Called directly from onCreateView on the UI thread: it resets that thread's priority to
     * default and sets the logo image.
     */
    @Override
    public void run() {
        //........Setting ThreadPriority.........//
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        //........Loading logo Image.........//
        logoIMG.setImageResource(R.drawable.splash_logo);
    }

    void buttonsInteractions() {
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows login_failed_message. Otherwise
                // Utilities.validateEmail checks the untrimmed text, while the trimmed email is
                // what gets sent.
                if (!emailET.getText().toString().trim().isEmpty()) {
                    if (Utilities.validateEmail(emailET.getText().toString())) {
                        forgetPassword(emailET.getText().toString().trim());
                    } else {
                        //..........Showing Custom SnackBar Error..........//
                        Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout()
                                , getString(R.string.alert), getString(R.string.emailUnvalid), null, null);
                    }
                } else {
                    //..........Showing Custom SnackBar Error..........//
                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout()
                            , getString(R.string.alert), getString(R.string.login_failed_message), null, null);
                }
            }
        });

    }

    /**
     * Must be called while the fragment is attached, since getActivity supplies both the dialog
     * and the request queue. Both listeners capture the local progress dialog and dismiss it
     * first, so it closes even after the fragment has been detached.
     */
    public void forgetPassword(String email) {
        try {
            //..........Adding Email.............//
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("email", email);

            ProgressDialog progressDialog = Utilities.loadingDialog(getActivity(),"", "", true);

            //..........Request The Reset Code.............//
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://backend.example/demos/app/public/api/reset_password",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            if (!isAdded()) return;
                            Log.d("Response", "Response received");
                            try {
                                // Uses the same reply contract as the resend in
                                // ActivationFragment: a status read as a string and compared with
                                // "true" ignoring case, then a message object on success or a
                                // message array on failure.
                                String statusResponse = response.getString("response");
                                response.getString("message");
                                //.........Check If Code Sent Or Not.........//
                                if (statusResponse.equalsIgnoreCase("true")) {
                                    // These values seed ActivationFragment's arguments, which it
                                    // reads under exactly the keys id, code and email.
                                    int user_id = (response.getJSONObject("message").getInt("user_id"));
                                    String code = (response.getJSONObject("message").getString("code"));
                                    ActivationFragment activationFragment = new ActivationFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", user_id);
                                    bundle.putString("code", code);
                                    bundle.putString("email", email);
                                    activationFragment.setArguments(bundle);
                                    // replace drops this screen from main_container without adding
                                    // it to the back stack here.
                                    getFragmentManager().beginTransaction().replace(R.id.main_container, activationFragment).commit();

                                } else {
                                    // On failure the message is an array, and its first element
                                    // becomes the error text.
                                    String message = (String) response.getJSONArray("message").get(0);

                                    //..........Showing Custom SnackBar Error..........//
                                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout()
                                            , getString(R.string.alert), message, null, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors close the dialog and are only logged, so the user sees no
                    // message.
                    progressDialog.dismiss();
                    error.printStackTrace();
                    Log.d("Response", "Response: " + error.getMessage());
                }
            });

            //..........Adding Json Request Post To Request Queue................//
            APIUtils.getRequestQueue(getActivity()).add(jsonObjectRequest);
        } catch (Exception e) {
            // JSONObject.put declares JSONException, which ends up here; the request is only
            // queued if building it succeeded.
            e.printStackTrace();
        }
    }
}
