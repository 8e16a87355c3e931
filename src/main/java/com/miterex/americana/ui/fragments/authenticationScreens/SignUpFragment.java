/*
 * Runs the sign-up screen: it takes a name, email and password for a plain registration, or gets
 * an identity from Facebook or Twitter for a social login, and posts either one to the backend
 * with Volley. onCreateView binds the views first, because every later setup step uses the fields
 * that initializeViews fills. Both paths share the dialog field, which is shown before a request
 * and dismissed in its callbacks. Both also parse a reply whose "response" string chooses between
 * a user object and an error array. A successful reply stores the User in shared preferences and,
 * for status 1, opens HomeActivity in a cleared task.
 */
package com.miterex.americana.ui.fragments.authenticationScreens;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.data.UserFirebaseToken;
import com.miterex.americana.ui.activities.CountryActivity;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.MainActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable only so run() can set the logo; onCreateView calls run() directly on its own
 * thread rather than passing it to another thread.
 */
public class SignUpFragment extends Fragment implements Runnable {
    private ImageView logoIMG;
    private EditText userNameET, emailET, passwordET;
    private Button signUpBTN, skipBTN;
    private LoginButton fbLoginBTN;
    private TextView fbLoginTV, singInTV, twLoginTV;
    private TwitterLoginButton twitterLoginButton;

    /**
     * Created in onCreateView and handed every activity result in onActivityResult, so the
     * Facebook callback registered on it can fire.
     */
    private CallbackManager callbackManager;

    /**
     * Holds whichever progress or loading dialog is current; the Facebook text view,
     * socialUserLogin and normalRegisterUser each overwrite it, and the Facebook and Volley
     * callbacks dismiss it.
     */
    private Dialog dialog;



    public SignUpFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sign_up, container, false);


        // Must run before the setup calls below, since they all dereference the view fields it
        // assigns.
        initializeViews(view);


        //facebook SignIn
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        // Kept in a field because onActivityResult forwards results to it after the Facebook login
        // screen returns.
        callbackManager = CallbackManager.Factory.create();

        //Twitter SignIn
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();

                // The numeric Twitter id becomes a string by concatenation, e.g. 12345 gives
                // "12345", and is sent as social_id.
                String userId = "" + result.data.getUserId();
                String userName = result.data.getUserName();

                // Twitter gives no email here, so null is passed; JSONObject.put with a null value
                // drops the key, so the request body has no email field at all.
                socialUserLogin(userName, null, userId);

            }

            @Override
            public void failure(TwitterException exception) {
                // Failure is only logged; the user stays on this screen and sees no message.
                exception.printStackTrace();
                Log.i("dev buttonCallback", "fail");
            }
        });



        /**
         *set logo image
         */
        run();


        /**
         * facebook login button clicking events
         */
        facebookLoginInteraction();


        /**
         * normal login form buttons clicking events (register , skip)
         */
        buttonsInteractions();


        /**
         * Text Views clicking events (signin, facebook, twitter)
         */
        textViewsInteractions();


        return view;
    }




    /**
     * Assigns every view field from the fragment_sign_up layout; onCreateView wires listeners on
     * these fields right after, so each id must exist in that layout.
     */
    public void initializeViews(View view) {

        logoIMG = view.findViewById(R.id.singup_fragment_logo_img);
        userNameET = view.findViewById(R.id.singup_username);
        emailET = view.findViewById(R.id.singup_email);
        passwordET = view.findViewById(R.id.singup_password);
        signUpBTN = view.findViewById(R.id.singup_btn);
        fbLoginBTN = view.findViewById(R.id.signup_login_button);
        skipBTN = view.findViewById(R.id.singup_skip_btn);
        fbLoginTV = view.findViewById(R.id.singup_fb_btn);
        singInTV = view.findViewById(R.id.singup_signin_tv);
        twLoginTV = view.findViewById(R.id.singup_tw_btn);
        twitterLoginButton = view.findViewById(R.id.twitter_sign_up_button);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook and Twitter both report back through the activity result, so both are handed
        // the same result here.
        callbackManager.onActivityResult(requestCode, resultCode, data);


        //pass the activity result to twitter login button
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void run() {
        // Sets the priority of the calling thread, which is the one running onCreateView, to the
        // default level before the logo is set.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        logoIMG.setImageResource(R.drawable.splash_logo);
    }


    void buttonsInteractions() {
        signUpBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Trimmed emptiness is checked for all three fields first; only then do the
                // validators run, in the order name, email, password. The first failure shows its
                // own snack bar and stops. E.g. a blank email with a valid name shows
                // login_failed_message, not emailUnvalid. The validators and the request receive
                // the untrimmed text.
                if (!userNameET.getText().toString().trim().isEmpty() && !emailET.getText().toString().trim().isEmpty() && !passwordET.getText().toString().trim().isEmpty()) {

                    // username
                    if (Utilities.validateName(userNameET.getText().toString())) {


                        if (Utilities.validateEmail(emailET.getText().toString())) {

                            if (Utilities.validatePassword(passwordET.getText().toString())) {

                                // URL : api/normal-register
                                normalRegisterUser(userNameET.getText().toString(), emailET.getText().toString(), passwordET.getText().toString());

                            } else {
                                // Every error path casts the host to MainActivity to reach its
                                // snack bar layout, so this fragment relies on being hosted there.
                                Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.register_failed), getString(R.string.shortPassword), null, null);
                            }

                        } else {
                            Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.register_failed), getString(R.string.emailUnvalid), null, null);
                        }

                    } else {
                        Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.register_failed), getString(R.string.nameUnvalid), null, null);
                    }


                } else {
                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.register_failed), getString(R.string.login_failed_message), null, null);
                }


            }
        });


        skipBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping goes straight to country selection, and this screen stores no user.
                Intent intent = new Intent(getActivity(), CountryActivity.class);
                SignUpFragment.this.startActivity(intent);
            }
        });

    }


    void textViewsInteractions() {

        fbLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the Facebook button is triggered and is
                // dismissed by whichever Facebook callback fires.
                dialog = Utilities.showProgressDialog(getContext());

                dialog.show();

                // The visible text forwards the click to the LoginButton, whose listener starts
                // the Facebook login.
                fbLoginBTN.performClick();
            }
        });


        twLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the click to the Twitter button; its result comes back through
                // onActivityResult and then reaches the callback set in onCreateView.
                twitterLoginButton.performClick();
            }
        });


        singInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Puts a new SigninFragment into main_container in place of this screen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.main_container, new SigninFragment())
                        .commit();

                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(new SignUpFragment());
                transaction.commit();
                // Pops the top entry of the activity's fragment back stack after the transactions
                // above are queued.
                manager.popBackStack();


            }
        });

    }


    void facebookLoginInteraction() {
        // logout
        LoginManager.getInstance().logOut();
        fbLoginBTN.setReadPermissions("email");

        // Fragment
        fbLoginBTN.setFragment(this);


        fbLoginBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for email and public_profile, then registers the callback on the shared
                // callbackManager that onActivityResult feeds; the callback is registered again on
                // every click.
                LoginManager.getInstance().logInWithReadPermissions(
                        getActivity(),
                        Arrays.asList("email", "public_profile"));


                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {

                                // The dialog is null if the login started without a tap on the
                                // text view, so it is checked before each dismiss.
                                if (dialog != null)
                                    dialog.dismiss();


                                // A granted login only gives a token; the profile fields are
                                // fetched next with a Graph request.
                                setFacebookData(loginResult);


                            }


                            @Override
                            public void onCancel() {

                                if (dialog != null)
                                    dialog.dismiss();


                                Log.i("APP", "facebook login canceled");
                            }

                            @Override
                            public void onError(FacebookException exception) {

                                if (dialog != null)
                                    dialog.dismiss();


                                Log.i("APP", exception.getMessage());

                            }
                        });


            }
        });
    }


    void setFacebookData(final LoginResult loginResult) {
        GraphRequest request;
        request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        try {


                            Log.i("APP", response.toString());

                            // Email is optional in the profile, so optString falls back to null.
                            // The names and id use getString, so if one is absent a JSONException
                            // is thrown, logged, and no backend request is made.
                            String email = response.getJSONObject().optString("email", null);
                            String firstName = response.getJSONObject().getString("first_name");
                            String lastName = response.getJSONObject().getString("last_name");


                            String facebookID = response.getJSONObject().getString("id");
                            // The Graph callback can arrive after the fragment is detached;
                            // without an activity the backend call is skipped.
                            if (getActivity() != null) {


                                if (email != null) {

                                    // The name is first and last name joined by one space, e.g.
                                    // "Ana" and "Ruiz" give "Ana Ruiz".
                                    socialUserLogin(firstName + " " + lastName, email, facebookID);

                                } else {

                                    // A profile without an email is sent with an empty string,
                                    // whereas the Twitter path leaves the key out.
                                    socialUserLogin(firstName + " " + lastName, "", facebookID);


                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the Graph reply to these fields, which onCompleted then reads by name.
        parameters.putString("fields", "id,email,first_name,last_name,gender");
        request.setParameters(parameters);
        request.executeAsync();


    }


    /**
     * facebook and twitter login integration
     *
     * @param name
     * @param email
     * @param socialId
     */
    void socialUserLogin(String name, String email, String socialId) {

        // Builds the body from name, email, android_token and social_id; the device token comes
        // from UserFirebaseToken for the current activity.
        try {

            JSONObject request = new JSONObject();
            request.put("name", name);
            request.put("email", email);
            request.put("android_token", UserFirebaseToken.getInstance(getActivity()).getDeviceToken());
            request.put("social_id", socialId);


            // Replaces the dialog field with a loading dialog; on the Facebook path the earlier
            // progress dialog was already dismissed in onSuccess.
            dialog = Utilities.loadingDialog(getActivity(), "", "", true);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/demos/app/public/api/social-login-register", request,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closing the dialog comes before the isAdded check so it is closed
                            // even if the user has left the screen.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Once the fragment is detached, getActivity and getString cannot be
                            // used, so the reply is dropped here.
                            if (!isAdded()) return;
                            Log.i("APP response", response.toString());
                            try {
                                // Success is the string in "response" compared ignoring case, so
                                // "true" and "TRUE" both count; any other value takes the error
                                // branch.
                                String status = response.getString("response");

                                if (status.equalsIgnoreCase("true")) {
                                    User userModel = new User();


                                    JSONObject jsonObject = response.getJSONObject("message");

                                    userModel.setId(jsonObject.getInt("id"));
                                    userModel.setName(jsonObject.getString("name"));
                                    userModel.setEmail(jsonObject.getString("email"));
                                    userModel.setAbout(jsonObject.getString("about"));
                                    userModel.setImage(jsonObject.getString("image"));
                                    userModel.setSocial_id(jsonObject.getString("social_id"));
                                    userModel.setAndroid_token(jsonObject.getString("android_token"));
                                    userModel.setStatus(jsonObject.getInt("status"));
                                    userModel.setCreated_at(jsonObject.getString("created_at"));
                                    userModel.setUpdated_at(jsonObject.getString("updated_at"));
                                    // country_id and city_id may be absent or not integers; this
                                    // inner catch keeps the parse going and leaves them unset on
                                    // the User.
                                    try {
                                        userModel.setCountry_id(jsonObject.getInt("country_id"));
                                        userModel.setCity_id(jsonObject.getInt("city_id"));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }



                                    // The user is saved before the status check, so an account
                                    // whose status is not 1 is still stored in shared preferences.
                                    Utilities.saveloginUserAtSharedPreferences(userModel, getContext());

                                    // status 1 means the account is active
                                    if (jsonObject.getInt("status") == 1) {

                                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // setFlags replaces the two flags added above with
                                        // NEW_TASK, CLEAR_TOP and CLEAR_TASK together, so
                                        // HomeActivity starts with the old task cleared and Back
                                        // cannot return here.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                        startActivity(intent);
                                        // overridePendingTransition is called right after
                                        // startActivity so the custom enter and exit animations
                                        // apply to this switch.
                                        getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // show the status bar again
                                        getActivity().finish();
                                    } else {
                                        Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.suspended_account), null, null);
                                    }

                                } else {
                                    // On failure "message" is an array, and only its first entry
                                    // is shown to the user.
                                    JSONArray messageArray = response.getJSONArray("message");
                                    String errorMessage = (String) messageArray.get(0);
                                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), errorMessage, null, null);
                                }

                            } catch (JSONException e) {
                                // A malformed reply is only logged; the dialog is already closed
                                // and the user stays on the form.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    dialog.dismiss();
                    error.printStackTrace();
                    Log.d("Response", "Response: " + error.getMessage());

                }
            });

            // Queues the request on the queue from APIUtils; Volley runs the listeners later on
            // the main thread.
            APIUtils.getRequestQueue(getActivity()).add(jsonObjectRequest);


        } catch (Exception e) {
            // Catches JSONException from building the body and any error from dialog or queue
            // setup; nothing is shown to the user.
            e.printStackTrace();

        }

    }


    /**
     * Posts name, email, password and device token for a plain registration; the reply is handled
     * like socialUserLogin, but fewer user fields are read.
     */
    public void normalRegisterUser(String name, String email, String password) {


        try {


            JSONObject request = new JSONObject();
            request.put("name", name);
            request.put("email", email);
            request.put("android_token", UserFirebaseToken.getInstance(getActivity()).getDeviceToken());
            request.put("password", password);


            // Uses the progress dialog, which both listeners below dismiss.
            dialog = Utilities.showProgressDialog(getActivity());


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/demos/app/public/api/normal-register", request, new Response.Listener<JSONObject>() {


                @Override
                public void onResponse(JSONObject response) {

                    dialog.dismiss();
                    // The dialog is closed first; if the fragment is detached, the reply is then
                    // ignored.
                    if (!isAdded()) return;
                    try {

                        String status = response.getString("response");

                        // Same rule as the social path: only a case-insensitive "true" in
                        // "response" counts as success.
                        if (status.equalsIgnoreCase("true")) {


                            User userModel = new User();


                            JSONObject jsonObject = response.getJSONObject("message");

                            userModel.setId(jsonObject.getInt("id"));
                            userModel.setName(jsonObject.getString("name"));
                            userModel.setEmail(jsonObject.getString("email"));
                            userModel.setAndroid_token(jsonObject.getString("android_token"));
                            userModel.setCreated_at(jsonObject.getString("created_at"));
                            userModel.setUpdated_at(jsonObject.getString("updated_at"));
                            // The location ids are optional for a new account; if they are absent,
                            // the parse continues without them.
                            try {
                                userModel.setCountry_id(jsonObject.getInt("country_id"));
                                userModel.setCity_id(jsonObject.getInt("city_id"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }



                            // Unlike the social path, any stored user is cleared before the new
                            // one is saved.
                            Utilities.clearUserFromSharedPreferences(getContext());
                            Utilities.saveloginUserAtSharedPreferences(userModel, getContext());


                            // status 1 means the account is active
                            if (jsonObject.getInt("status") == 1) {

                                // Same launch as the social path: a cleared task, the custom
                                // animation, the status bar shown again, and the host activity
                                // finished.
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // show the status bar again
                                getActivity().finish();
                            } else {
                                Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.suspended_account), null, null);
                            }

                        } else {
                            // On failure only the first entry of the "message" array is shown.
                            JSONArray messageArray = response.getJSONArray("message");

                            String errorMessage = (String) messageArray.get(0);

                            Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), errorMessage, null, null);


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {


                    // A network or HTTP error closes the dialog and is only logged, so the form
                    // stays filled for another try.
                    dialog.dismiss();
                    error.printStackTrace();
                    Log.d("Response", "Response: " + error.getMessage());



                }


            });


            // Sending starts only once the request is queued; the listeners above run later on the
            // main thread.
            APIUtils.getRequestQueue(getActivity()).add(jsonObjectRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
