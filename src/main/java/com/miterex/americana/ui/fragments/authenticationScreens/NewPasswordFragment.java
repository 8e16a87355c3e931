/*
 * Runs the screen where a user sets a new password: it reads the user id from the fragment
 * arguments, checks the two password fields, and then posts the password with that id to the
 * backend through a Volley queue. A successful reply is turned into a User and saved to shared
 * preferences. The reply's status field then decides between opening HomeActivity as a fresh task
 * and showing a suspended-account snackbar. The hosting activity must be MainActivity, because
 * every error snackbar casts getActivity() to it to get the snackbar layout.
 */
package com.miterex.americana.ui.fragments.authenticationScreens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.MainActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordFragment extends Fragment implements Runnable {

    private ImageView logoIMG;
    private Button submitBTN;
    /**
     * Id of the account whose password is being set, read from the "id" argument and sent to the
     * server as user_id.
     */
    private int user_id;
    private EditText newPassET, confirmPassET;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the "id" key is absent, so a missing argument sends user_id
        // 0 instead of failing here.
        user_id = getArguments().getInt("id");
        View view = inflater.inflate(R.layout.fragment_new_password, container, false);

        logoIMG = view.findViewById(R.id.new_pass_fragment_logo_img);
        newPassET = view.findViewById(R.id.new_pass1_et);
        confirmPassET = view.findViewById(R.id.new_pass2_et);
        submitBTN = view.findViewById(R.id.new_pass_btn);

        // run() is called directly rather than handed to a Thread, so it executes on the main
        // thread, after the views above are bound.
        run();
        buttonsInteractions();


        return view;
    }

    @Override
    public void run() {
        // Changes the priority of whichever thread calls run(), which here is the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        logoIMG.setImageResource(R.drawable.splash_logo);
    }

    void buttonsInteractions() {

        submitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the empty check trims. Validation, the equality test and the submitted
                // value all use the raw text, so "abc1234 " and "abc1234" count as different
                // passwords.
                if (!newPassET.getText().toString().trim().isEmpty() && !confirmPassET.getText().toString().trim().isEmpty()) {

                    // Both fields are validated separately, and a failure in either shows the same
                    // short-password message.
                    if (Utilities.validatePassword(newPassET.getText().toString())) {
                        if (Utilities.validatePassword(confirmPassET.getText().toString())) {
                            if (!newPassET.getText().toString().equals(confirmPassET.getText().toString())) {
                                // The equality check only runs after both fields pass validation,
                                // so a mismatch is reported only between two valid passwords.
                                Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), "Alert", "Please enter same password", null, null);
                            } else {
                                newPassword(newPassET.getText().toString(), user_id);
                            }
                        } else
                            Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.shortPassword), null, null);
                    } else
                        Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.shortPassword), null, null);
                } else
                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.login_failed_message), null, null);
            }
        });
    }

    /**
     * Builds a JSON body with "password" and "user_id", shows a blocking loading dialog and queues
     * a POST. Both the success and error listeners dismiss the dialog.
     */
    public void newPassword(String password, int user_id) {

        try {

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", password);
            jsonObject.put("user_id", user_id);

            final ProgressDialog loadingDialog = Utilities.loadingDialog(getActivity(), "", "", true);
            final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/demos/app/public/api/set_new_password", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed before the isAdded() check, so it closes even if the
                    // fragment was detached while the request was in flight.
                    loadingDialog.dismiss();
                    // After detaching, getActivity() returns null and getString() throws, so the
                    // rest of the handler is skipped.
                    if (!isAdded()) return;
                    Log.d("Response", "Response: " + response.toString());
                    String message;
                    String status = null;
                    try {
                        // getString also converts a JSON boolean, so a reply of {"response": true}
                        // gives "true" and passes the case-insensitive test.
                        status = response.getString("response");

                        if (status.equalsIgnoreCase("true")) {
                            User user = new User();
                            // On success "message" holds the user object. On failure it is an
                            // array, and only its first entry is shown.
                            JSONObject userJson = response.getJSONObject("message");

                            user.setId(userJson.getInt("id"));
                            user.setName(userJson.getString("name"));
                            user.setEmail(userJson.getString("email"));
                            user.setImage(userJson.getString("image"));
                            user.setSocial_id(userJson.getString("social_id"));
                            user.setCountry_id(userJson.getInt("country_id"));
                            user.setCity_id(userJson.getInt("city_id"));
                            user.setAndroid_token(userJson.getString("android_token"));
                            user.setStatus(userJson.getInt("status"));
                            user.setCreated_at(userJson.getString("created_at"));
                            user.setUpdated_at(userJson.getString("updated_at"));

                            // The user is saved before the status check, so a suspended account
                            // (status not 1) is still stored locally.
                            Utilities.saveloginUserAtSharedPreferences(user, getContext());

                            int status_active = userJson.getInt("status");

                            if (status_active == 1) {
                                /* Home Screen */
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // setFlags replaces the flags added just above. NEW_TASK together
                                // with CLEAR_TASK empties the existing task, so Back cannot return
                                // to the authentication screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // The custom transition and fullscreen reset are applied to the
                                // old activity before finish() closes it.
                                getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                getActivity().finish();
                            } else {
                                Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.suspended_account), null, null);
                            }

                        } else {
                            JSONArray jsonArray = response.getJSONArray("message");
                            message = (String) jsonArray.get(0);
                            Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), message, null, null);
                        }

                    } catch (JSONException e) {
                        // A malformed reply is only printed. The dialog is already gone and the
                        // user sees no message.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors close the dialog and print the error, with no
                    // snackbar shown.
                    loadingDialog.dismiss();
                    error.printStackTrace();
                }
            });
            APIUtils.getRequestQueue(getActivity()).add(jsonObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
