/*
 * Second step of a password reset. It checks a code typed into four single-character boxes against
 * the code received in the fragment's arguments, and on a match replaces the main container with
 * NewPasswordFragment carrying the user id. The comparison is done locally; the server is
 * contacted only when the user asks to resend, which posts the stored email to reset_password and
 * overwrites code and user_id with the reply. The boxes move focus left to right for English and
 * right to left otherwise, and getEnteredCode reverses its join to match.
 */
package com.miterex.americana.ui.fragments.authenticationScreens;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ActivationFragment extends Fragment implements Runnable {

    //........Fragment Views.........//
    private ImageView logoIMG;
    private EditText code1, code2, code3, code4;
    private TextView resendBTN, timerTV;
    private Button sendBTN;

    /**
     * Seconds shown by the countdown. Each tick decrements it and onFinish resets it to 30;
     * resends share it, which is why the resend link is hidden while a countdown runs.
     */
    private int time = 30;

    /**
     * Set from the arguments and replaced by a successful resend; it is passed on to
     * NewPasswordFragment.
     */
    private int user_id;
    /**
     * The expected code that the entry is compared with; a successful resend replaces it, so only
     * the newest code matches.
     */
    private String code;
    /**
     * Used only for resend requests and never changed after onCreateView.
     */
    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //........getExtras User Id, Code And Email.........//
        Bundle bundle = this.getArguments();
        // The creator must set arguments with the keys id, code and email, as ForgetPassword does;
        // a missing int reads as 0 and a missing string as null.
        user_id = bundle.getInt("id");
        code = bundle.getString("code");
        email = bundle.getString("email");

        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        //.........Views Initialization..........//
        logoIMG = view.findViewById(R.id.activation_fragment_logo_img);
        code1 = view.findViewById(R.id.activation_code1);
        code2 = view.findViewById(R.id.activation_code2);
        code3 = view.findViewById(R.id.activation_code3);
        code4 = view.findViewById(R.id.activation_code4);
        sendBTN = view.findViewById(R.id.activation_btn);
        resendBTN = view.findViewById(R.id.activation_resend_tv);
        timerTV = view.findViewById(R.id.activation_timer_tv);

        //.........Loading Of Logo image..............//
        run();

        //.........Add And Handle Listener On EditTexts................//
        editTextInteractions();

        //.........Add And Handle Clicks Listener on Buttons...........//
        buttonsInteractions();


        return view;
    }

    /**
     * Called directly from onCreateView, so it runs on the UI thread as a plain method call: it
     * sets that thread's priority to default and sets the logo.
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
                // Exact, case-sensitive string equality with the stored code; if the arguments
                // carried no code, no entry matches.
                if (getEnteredCode().equals(code)) {
                    NewPasswordFragment fragment = new NewPasswordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", user_id);
                    fragment.setArguments(bundle);
                    // Replacing rather than adding removes this screen from main_container, and no
                    // back-stack entry is recorded here.
                    getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
                } else {
                    //..........Showing Custom SnackBar Error..........//
                    Utilities.showCustomSnackBarError(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout()
                            , getString(R.string.alert), getString(R.string.unvalid_code), null, null);
                }
            }
        });

        resendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the link first stops a second countdown from starting while this one
                // still decrements the shared time field.
                resendBTN.setVisibility(View.GONE);
                timerTV.setVisibility(View.VISIBLE);
                resendCode(email);
                // Runs 30000 ms in total with 1000 ms ticks. Each tick shows time before
                // decrementing it, so the display starts at "30" and counts down; onFinish
                // restores the link and resets time for the next resend.
                new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        timerTV.setText(checkDigit(time));
                        --time;
                    }

                    public void onFinish() {
                        resendBTN.setVisibility(View.VISIBLE);
                        timerTV.setVisibility(View.GONE);
                        time = 30;
                    }
                }.start();
            }
        });

    }

    /**
     * Adds focus-advance watchers to three of the four boxes, chosen by the stored language. For
     * "en" the chain is code1, then code2, code3, code4; for any other language it runs code4,
     * code3, code2, code1. The last box in each chain has no watcher.
     */
    void editTextInteractions() {
        if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
            code1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of characters just inserted, so focus moves only when
                    // exactly one character is typed; a deletion (count 0) or a multi-character
                    // paste leaves focus where it is.
                    if (count == 1) {
                        code2.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            code2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1) {
                        code3.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            code3.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1) {
                        code4.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // The non-English order matches the reversed join in getEnteredCode.
            code4.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1) {
                        code3.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            code3.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1) {
                        code2.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            code2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1) {
                        code1.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Pads to two digits for the timer text: 5 gives "05", 9 gives "09" and 30 gives "30".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Joins the four boxes in reading order for the current language. With code1 to code4 holding
     * 1, 2, 3 and 4, the result is "1234" for "en" and "4321" otherwise; an empty box adds nothing
     * to the string.
     */
    String getEnteredCode() {
        String number1 = code1.getText().toString();
        String number2 = code2.getText().toString();
        String number3 = code3.getText().toString();
        String number4 = code4.getText().toString();

        if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en"))
            return number1 + number2 + number3 + number4;
        else
            return number4 + number3 + number2 + number1;
    }

    /**
     * Posts the email as JSON to the same reset_password endpoint that ForgetPassword uses. A
     * "true" status refreshes code and user_id and shows a confirmation; otherwise the first
     * string of the message array is shown as an error. The caller starts the timer whatever the
     * outcome.
     */
    public void resendCode(String email) {
        try {
            //..........Adding Email.............//
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("email", email);

            //..........Request A New Code.............//
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://backend.example/demos/app/public/api/reset_password",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            Log.d("Response", "Response received");
                            try {
                                // The status is read as a string and compared with "true" ignoring
                                // case, so a boolean true also passes.
                                String statusResponse = response.getString("response");
                                // The value is discarded; this line only throws, which ends in the
                                // catch, when message is absent.
                                response.getString("message");
                                //.........Check If Code Sent Or Not.........//
                                if (statusResponse.equalsIgnoreCase("true")) {
                                    // On success message is an object holding code and user_id; on
                                    // failure it is an array whose first element is read as a
                                    // string.
                                    code = (response.getJSONObject("message").getString("code"));
                                    user_id = (response.getJSONObject("message").getInt("user_id"));
                                    //.........Showing MSG Code Sent..........//
                                    Utilities.showCustomSnackBar(getActivity(), ((MainActivity) getActivity()).getSnackBarLayout(),
                                            getString(R.string.done), getString(R.string.code_sent), null, null);

                                } else {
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
                    // Network errors are only logged; the countdown still runs and the old code
                    // stays valid.
                    error.printStackTrace();
                }
            });

            //..........Adding Json Request Post To Request Queue................//
            APIUtils.getRequestQueue(getActivity()).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
