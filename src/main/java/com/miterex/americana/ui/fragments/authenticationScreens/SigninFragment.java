/*
 * Shows the sign-in screen and logs the user in by email and password, Facebook or Twitter, then
 * stores the returned user and opens the home screen. onCreateView binds the views, creates the
 * Facebook callback manager, sets the Twitter callback and wires the click listeners. Each login
 * path ends in userLogin or socialUserLogin, which POST a JSON body with the device token and a
 * locale of "en" or "ar" through Volley. The email and Facebook paths assign the shared progress
 * dialog, and their callbacks dismiss it if set. Facebook and Twitter results arrive through
 * onActivityResult, which forwards them to both SDKs.
 */
package com.miterex.americana.ui.fragments.authenticationScreens;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView calls run() directly, so the Runnable code executes on the calling thread and
 * starts no new thread.
 */
public class SigninFragment extends Fragment implements Runnable {


    private ImageView logoIMG;

    private EditText emailET;
    private EditText passwordET;

    private Button loginBTN;
    private LoginButton fbLoginBTN;
    private Button skipBTN;

    private TextView fbLoginTV;
    private TextView twLoginTV;

    private TextView singUpTV;
    private TextView helpTV;


    /**
     * Created in onCreateView. onActivityResult forwards results into it and
     * facebookLoginInteraction registers the login callback on it, so it must exist before either
     * of them runs.
     */
    private CallbackManager callbackManager;


    /**
     * Permission name requested from Facebook, together with public_profile.
     */
    private static final String EMAIL = "email";


    /**
     * Progress dialog shared by the email and Facebook flows. The Twitter flow does not assign it,
     * so it may be null or left over from an earlier attempt; every dismiss below checks for null
     * first.
     */
    private Dialog dialog;


    boolean facebook = true;

    /**
     * Hidden Twitter button. twLoginTV forwards its clicks here, and onActivityResult forwards
     * results to it.
     */
    TwitterLoginButton twitterLoginButton;

    /**
     * The Fragment constructor.
     */
    public SigninFragment() {
        // Required empty public constructor
    }

    /**
     * initializeViews must run first, because the Twitter callback, run() and both interaction
     * helpers all use the view fields it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        //init Views
        initializeViews(view);

        // Facebook Init
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        AppEventsLogger.activateApp(getContext());


        //Facebook Get User Information
        callbackManager = CallbackManager.Factory.create();


        // On success, the Twitter user id and user name go to socialUserLogin with a null email.
        // On failure, the error is only printed and logged.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Do something with result, which provides a TwitterSession for making API calls
                TwitterSession session =
                        TwitterCore.getInstance().getSessionManager().getActiveSession();

                // Concatenating with an empty string turns the numeric id into text, e.g.
                // 987654321 becomes "987654321", which is sent as social_id.
                String id = "" + result.data.getUserId();

                String name = result.data.getUserName();


                // Only a stored language of exactly "en" sends "en". Any other value, such as
                // "fr", falls through to "ar". Every login path in this class uses the same rule.
                if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en"))
                {
                    Log.e("amricana", "success");
                    // Android's JSONObject.put removes a key whose value is null, so this request
                    // body has no email entry at all.
                    socialUserLogin(name, null, id, "en");
                }

                else
                {
                    Log.e("amricana", "success");
                    socialUserLogin(name, null, id, "ar");
                }
            }

            // No dialog is opened in the Twitter flow, so a failure has nothing to dismiss and is
            // only logged.
            @Override
            public void failure(TwitterException exception) {
                // Do something on failure
                exception.printStackTrace();
                Log.i("amricana", "fail");
            }
        });

        System.out.println("devtoken " + UserFirebaseToken.getInstance(getActivity()).getDeviceToken());
        //set the logo image
        run();

        //set Buttons inteactions
        buttonsInteractions();

        //set TextViews inteactions
        textViewsInteractions();

        return view;
    }

    /**
     * Setup Views.
     * <p>
     * This is a helper method to initialize all views.
     *
     * @param view this is the `root view` of this fragment
     */
    public void initializeViews(View view) {
        // The logo Image View.
        logoIMG = view.findViewById(R.id.login_fragment_logo_img);

        // An Edit Text to get the email.
        emailET = view.findViewById(R.id.login_username);

        // An Edit Text to get the password.
        passwordET = view.findViewById(R.id.login_password);

        // A Button to execute a Sign In request.
        loginBTN = view.findViewById(R.id.login_btn);

        // A Button to execute a Sign In request by facebook.
        fbLoginBTN = view.findViewById(R.id.signin_login_button);

        // A Button for skip the login process.
        skipBTN = view.findViewById(R.id.login_skip_btn);


        // A Text View to execute the facebook sign in request.
        fbLoginTV = view.findViewById(R.id.login_fb_btn);

        // A Text View to execute the twitter sign in request.
        twLoginTV = view.findViewById(R.id.login_tw_btn);


        // A Text View to redirect the user to SignUp page.
        singUpTV = view.findViewById(R.id.login_signup_tv);

        // A Text View to open the forget password page.
        helpTV = view.findViewById(R.id.login_forget_pass_tv);

        // Twitter View to Perform click
        twitterLoginButton = view.findViewById(R.id.twitter_login_button);
    }

    /**
     * Every result goes to both SDKs. The Facebook callback registered in facebookLoginInteraction
     * and the Twitter callback set in onCreateView are reached only through this forwarding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // facebook callback
        callbackManager.onActivityResult(requestCode, resultCode, data);

        //twitter callback
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);

        // A result other than OK leaves the dialog up here. For Facebook, the onCancel and onError
        // callbacks dismiss it instead.
        if (resultCode == Activity.RESULT_OK) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }


    @Override
    public void run() {
        // Because onCreateView calls this directly, this resets the priority of the calling
        // thread, then sets the logo image.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        logoIMG.setImageResource(R.drawable.splash_logo);
    }


    /**
     * Setup Buttons Interactions.
     * <p>
     * This is a helper method to interact with all buttons.
     * <p>
     * The buttons included in this fragment are:
     * * - * - *
     * {@link #loginBTN} A Button to sign in with email and password.
     * {@link #skipBTN} A Button to skip the login process.
     * * - * - *
     */
    void buttonsInteractions() {
        // A new Action when user click on [LOGIN]
        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // trim() makes whitespace-only input count as empty, so "   " shows the failure
                // snackbar. The untrimmed text is what gets validated and sent. The snackbar calls
                // cast the host to MainActivity, so this fragment must be hosted by it.
                if (emailET.getText().toString().trim().isEmpty() || passwordET.getText().toString().trim().isEmpty()) {

                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(),
                            getString(R.string.login_failed), getString(R.string.login_failed_message), null, null);
                } else {
                    if (!Utilities.validateEmail(emailET.getText().toString())) {

                        Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(),
                                getString(R.string.login_failed), getString(R.string.emailUnvalid), null, null);
                    } else {
                        //make API to validate user name and password
                        //send email and password to web service to validate credentials
                        dialog = Utilities.showProgressDialog(getActivity());

                        // The dialog is assigned before the request is sent, so userLogin's
                        // listeners can dismiss it.
                        if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
                            userLogin(emailET.getText().toString(), passwordET.getText().toString(), "en");
                        } else {
                            userLogin(emailET.getText().toString(), passwordET.getText().toString(), "ar");
                        }

                    }


                }

            }
        });

        skipBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is not finished, so it stays below CountryActivity in the back
                // stack.
                Intent intent = new Intent(getActivity(), CountryActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Setup TextViews Interactions.
     * <p>
     * This is a helper method to interact with all TextViews on this fragment.
     * <p>
     * The TextViews included in this fragment are:
     * * - * - *
     * {@link #fbLoginTV} A TextView means Login by facebook.
     * {@link #twLoginTV} A TextView means Login by twitter.
     * {@link #singUpTV} A TextView means Sign up with a new email.
     * {@link #helpTV} A TextView means Go to the forget password page.
     * * - * - *
     */
    void textViewsInteractions() {


        fbLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before the Facebook flow starts. It is dismissed by the
                // Facebook cancel or error callbacks, or by the social login response.
                dialog = Utilities.showProgressDialog(getContext());
                dialog.show();
                facebookLoginInteraction();
            }
        });

        twLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the hidden Twitter button starts its login. The result returns through
                // onActivityResult to the callback set in onCreateView.
                twitterLoginButton.performClick();
            }
        });

        singUpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing the fragment in main_container and adding the transaction to the back
                // stack lets the back button return to this sign-in screen.
                getFragmentManager().beginTransaction().replace(R.id.main_container, new SignUpFragment(), MainActivity.TAG_SIGNUp_FRAGMENT).addToBackStack(null).commit();
            }
        });

        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as sign-up, but added without a tag.
                getFragmentManager().beginTransaction().replace(R.id.main_container, new ForgetPassword()).addToBackStack(null).commit();
            }
        });
    }


    /**
     * Clears any current Facebook session and configures the layout's login button. It then starts
     * a login for email and public_profile from the host activity and registers a callback on
     * callbackManager; on success that callback continues in setFacebookData.
     */
    void facebookLoginInteraction() {

        // Logging out first means each click starts from no session instead of reusing an earlier
        // token.
        LoginManager.getInstance().logOut();
        fbLoginBTN.setReadPermissions(EMAIL);
        fbLoginBTN.setFragment(this);

        LoginManager.getInstance().logInWithReadPermissions(this.getActivity(), Arrays.asList(EMAIL, "public_profile"));


        // The callback is registered after the login call starts. It still applies because the
        // result only arrives later, through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                setFacebookData(loginResult);
            }

            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cancel and error both clear the partial session, so the next attempt starts
                // fresh.
                LoginManager.getInstance().logOut();

            }

            @Override
            public void onError(FacebookException exception) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                LoginManager.getInstance().logOut();
            }
        });
    }


    /**
     * Asks the Graph API for the logged-in user's id, email and names. It then passes the full
     * name, the email or an empty string, and the id to socialUserLogin.
     */
    void setFacebookData(final LoginResult loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            final GraphResponse response) {

                        try {
                            Log.i("AMERICANA", response.toString());
                            // optString with a null default keeps a missing email as null, and it
                            // is sent below as an empty string. first_name, last_name and id use
                            // getString, so if any of them is missing it throws and no login
                            // request is sent.
                            String email = response.getJSONObject().optString("email", null);
                            String f_name = response.getJSONObject().getString("first_name");
                            String l_name = response.getJSONObject().getString("last_name");
                            // When a current Profile exists, its id replaces the id from the
                            // response.
                            Profile profile = Profile.getCurrentProfile();
                            String id = response.getJSONObject().getString("id");
                            if (profile != null) {

                                id = profile.getId();
                            }


                            // Skips the server call if the fragment is no longer attached, since
                            // the language lookup and the request both take the activity.
                            if (getActivity() != null) {

                                if (email != null) {
                                    if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
                                        // The full name is the first and last names joined by one
                                        // space, e.g. "Jane" and "Doe" give "Jane Doe".
                                        socialUserLogin(f_name + " " + l_name, email, id, "en");
                                    }

                                    else {
                                        socialUserLogin(f_name + " " + l_name, email, id, "ar");
                                    }
                                } else {
                                    if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
                                        // Unlike the Twitter path, a missing email is sent as "",
                                        // so the email key is still present in the body.
                                        socialUserLogin(f_name + " " + l_name, "", id, "en");
                                    }
                                    else {
                                        socialUserLogin(f_name + " " + l_name, "", id, "ar");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // These requested fields decide which keys the callback above can read.
        parameters.putString("fields", "id,email,first_name,last_name,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Posts the name, email, device token, social id and locale to the social login endpoint. On a
     * "true" response it saves the returned user and replaces the task with HomeActivity.
     * Otherwise it logs out of Facebook and shows the server's first message.
     */
    void socialUserLogin(String name, String email, String social_id, String locale) {

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("name", name);
            jsonBody.put("email", email);
            jsonBody.put("android_token", UserFirebaseToken.getInstance(getActivity()).getDeviceToken());
            jsonBody.put("social_id", social_id);
            jsonBody.put("locale", locale);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://backend.example/api/social-login-register",
                    jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed before the isAdded check, so it closes even
                            // if the fragment was detached during the request. Returning early
                            // then avoids using a null activity.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (!isAdded()) return;

                            Log.i("AMERICANA response", response.toString());
                            try {
                                // The success flag is a string compared ignoring case, so "True"
                                // and "TRUE" both count as success.
                                if (response.getString("response").equalsIgnoreCase("true")) {
                                    User userModel = new User();

                                    JSONObject jsonObject = response.getJSONObject("message");
                                    userModel.setId(jsonObject.getInt("id"));
                                    userModel.setName(jsonObject.getString("name"));
                                    userModel.setEmail(jsonObject.getString("email"));

                                    userModel.setImage(jsonObject.getString("image"));
                                    userModel.setSocial_id(jsonObject.getString("social_id"));
                                    userModel.setAndroid_token(jsonObject.getString("android_token"));
                                    userModel.setStatus(jsonObject.getInt("status"));
                                    userModel.setCreated_at(jsonObject.getString("created_at"));
                                    userModel.setUpdated_at(jsonObject.getString("updated_at"));
                                    // country_id and city_id are read in their own try block, so a
                                    // missing or non-numeric value leaves them unset instead of
                                    // stopping the login.
                                    try {
                                        userModel.setCountry_id(jsonObject.getInt("country_id"));
                                        userModel.setCity_id(jsonObject.getInt("city_id"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // The user is stored before navigating, so the home screen can
                                    // read it.
                                    Utilities.saveloginUserAtSharedPreferences(userModel, getContext());


                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // setFlags overwrites the two addFlags calls above, leaving
                                    // CLEAR_TOP, NEW_TASK and CLEAR_TASK. CLEAR_TASK together with
                                    // NEW_TASK clears the existing task, so back cannot return to
                                    // sign-in.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                                    // The transition and the flag change are applied to the
                                    // current activity before finish() closes it.
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    getActivity().finish();


                                } else {

                                    // On a rejected social login, the Facebook session is cleared.
                                    // The first element of the "message" array is shown as the
                                    // error text.
                                    LoginManager.getInstance().logOut();
                                    String message = (String) response.getJSONArray("message").get(0);
                                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(),
                                            getString(R.string.alert), message, null, null);


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors only dismiss the dialog and log the message. Nothing
                    // is shown to the user.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    error.printStackTrace();
                    Log.d("Response", "Response: " + error.getMessage());
                }
            });

            //Adding request to the queue
            APIUtils.getRequestQueue(getActivity()).add(jsonObjReq);
        } catch (Exception e) {
            // Any exception while building or queueing the request is only printed.
            e.printStackTrace();
        }

    }


    /**
     * Sends the same kind of request as socialUserLogin, but to the email login endpoint. On
     * success it also reads "about", and only a returned status of 1 opens HomeActivity.
     */
    public void userLogin(String email, String password, String language) {
        try {

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("email", email);
            jsonBody.put("password", password);
            jsonBody.put("android_token", UserFirebaseToken.getInstance(getActivity()).getDeviceToken());
            jsonBody.put("locale", language);
            final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://backend.example/api/normal-login",
                    jsonBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Here the dialog is dismissed only if it is showing. The isAdded
                            // guard works as in the social flow.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (!isAdded()) return;
                            Log.d("Response", "Response: " + response.toString());
                            try {
                                if (response.getString("response").equalsIgnoreCase("true")) {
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
                                    try {
                                        userModel.setCountry_id(jsonObject.getInt("country_id"));
                                        userModel.setCity_id(jsonObject.getInt("city_id"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The user is saved before the status check, so an account
                                    // with a status other than 1 is still stored while the
                                    // suspended message is shown.
                                    Utilities.saveloginUserAtSharedPreferences(userModel, getContext());


                                    // Status 1 opens the home screen. Any other value, e.g. 0,
                                    // keeps the user on this screen with the suspended-account
                                    // snackbar.
                                    if (jsonObject.getInt("status") == 1) {
                                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                        getActivity().finish();

                                    } else {

                                        Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(),
                                                getString(R.string.alert), getString(R.string.suspended_account), null, null);

                                    }


                                } else {

                                    // getString(0) reads the first error message. An empty array
                                    // throws JSONException, which is caught below and only
                                    // printed.
                                    String message = response.getJSONArray("message").getString(0);
                                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(),
                                            getString(R.string.alert), message, null, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures only close the dialog and log the error message.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    error.printStackTrace();
                    Log.d("Response", "Response: " + error.getMessage());
                }
            });

            //Adding request to the queue
            APIUtils.getRequestQueue(getActivity()).add(jsonObjReq);
        } catch (Exception e) {
            // Any exception while building or queueing the request is only printed, and nothing is
            // shown to the user.
            e.printStackTrace();
        }

    }


}
