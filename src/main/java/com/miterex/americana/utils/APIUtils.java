/*
 * Wraps the backend's JSON endpoints in Volley requests that all share one request queue, and
 * reports results asynchronously instead of returning them. Each public method builds a request
 * body, queues the request and returns at once. The listeners run later and log the reply, set the
 * static result string, or post an event on the default EventBus, where screens receive it by
 * event type. Failures of several calls become negative Integer events through postError, while
 * successes arrive as a JSONObject, a String or an ArrayList. Only the profile upload shows a
 * progress dialog while it runs.
 */
package com.miterex.americana.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miterex.americana.data.countryData.Country;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIUtils {

    /**
     * Passed to the queue lookup, the progress dialog helper and the stored-user lookup; the queue
     * itself keeps only the application context taken from it.
     */
    private Context context;
    /**
     * Static, so every instance reads and writes the same value. The registerUser listeners set it
     * only once the reply or error arrives, so right after registerUser returns it still holds the
     * previous outcome.
     */
    public static String result = "";
    public static final String URL = "https://backend.example/public/api/";
    public static final String RESPONSE_TAG = "Response";
    public static final String TAG = "AMERICANA";
    public static final String IMAGE_BASE_URL = "http://backend.example/public";
    /**
     * The default bus is shared across the process, so any registered subscriber whose parameter
     * type matches receives these posts, not only the screen that made the call.
     */
    private EventBus bus;
    /**
     * Created lazily on first use and then kept for the life of the process.
     */
    private static RequestQueue sharedRequestQueue;

    public APIUtils(Context context) {
        this.context = context;
        bus = EventBus.getDefault();
    }

    /**
     * The app's one request queue: a queue made for each call would start dispatcher threads that are never stopped.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // The method is synchronized on the class, so two threads arriving together cannot each
        // create a queue. Using the application context keeps the queue from holding an Activity.
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * posts the code of a failed request for the screen's error event
     */
    private void postError(VolleyError error) {
        // Branch order matters: Volley's NoConnectionError is a subclass of NetworkError, so it
        // must be matched before the NetworkError branch. A dropped connection therefore posts -2,
        // not -4. The codes are autoboxed to Integer, so subscribers need an Integer parameter to
        // receive them.
        if (error instanceof ServerError) {
            bus.post(-1);
        } else if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            bus.post(-2);
        } else if (error instanceof AuthFailureError) {
            bus.post(-3);
        } else if (error instanceof NetworkError) {
            bus.post(-4);
        } else if (error instanceof ParseError) {
            bus.post(-5);
        } else {
            // Any other VolleyError, including a plain VolleyError, is reported as -100.
            bus.post(-100);
        }
    }

    /**
     * calls api to register a new user
     */
    public void registerUser(String name, String email, String password) {
        try {
            // JsonObjectRequest serialises this object as the JSON body of the POST.
            JSONObject parameters = new JSONObject();
            parameters.put("name", name);
            parameters.put("email", email);
            parameters.put("password", password);
            // The listeners passed here run only after the exchange finishes, never before this
            // method returns.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "normal-register", parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "Response: " + response.toString());
                            try {
                                // getString turns a JSON boolean true into "true", so both the
                                // boolean and the string "true" in any letter case count as
                                // success. A missing "response" key throws, which is caught below
                                // and leaves result unchanged.
                                if (response.getString("response").equalsIgnoreCase("true")) {
                                    result = "true";
                                } else {
                                    result = "false";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "Response: " + error.getMessage());
                    // Any network, HTTP or parse failure counts as a failed registration.
                    result = "false";

                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            // An exception while building the body or queueing means no request goes out, so
            // result is set to false immediately.
            e.printStackTrace();
            result = "false";
        }
    }


    /**
     * Sends the profile fields and image as one multipart POST to update_profile while a progress
     * dialog is shown. The parsed reply is posted as a JSONObject, and failures are posted as
     * postError codes. Whichever listener runs dismisses the dialog.
     */
    public void updateProfile(String user_id, File image, String name,
                              String email, String about, String password,
                              String country_id, String city_id) {

        // Shown before the request is queued, so it stays up through every retry until a listener
        // closes it.
        final Dialog progressDialog = Utilities.showProgressDialog(context);

        PhotoMultipartRequest multipartRequest = new PhotoMultipartRequest<>(Request.Method.POST,
                URL + "update_profile", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The isShowing check avoids dismissing a dialog that is already closed.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                postError(error);
            }
        }, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String responseData = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);

                    // The reply is posted whatever it says, including one that reports failure, so
                    // subscribers must check its fields themselves. aboutUsData and contactUsData
                    // also post JSONObjects, so subscribers cannot tell these replies apart by
                    // type alone.
                    bus.post(jsonObject);
                } catch (JSONException e) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    e.printStackTrace();
                }

                Log.d("ProfileUpload", "Image response: " + response.data.toString());
            }
        }, image, user_id, name, email, about, password, country_id, city_id);

        // Each attempt allows 10000 ms. With the default backoff multiplier of 1, the timeout
        // doubles on each of up to 5 retries (10, 20, 40, 80, 160 and 320 s), so an unresponsive
        // server can keep the dialog up for about 630 s in total.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue(context);
        requestQueue.add(multipartRequest);
    }

    /**
     * calls api to rate post
     */
    public void ratePost(String post_id, float rate) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("post_id", post_id);
            // The float is stored as a JSON number, for example 3.5.
            parameters.put("rate", rate);
            // The user id is read from the stored user on every call. An exception from this
            // lookup is caught below, and no request is sent.
            parameters.put("user_id", Utilities.getUserFromSharedPreferences(context).getId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "rate_post", parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "rate: " + response.toString());
                            try {
                                if (response.getString("response").equalsIgnoreCase("true")) {
                                    Log.i(RESPONSE_TAG, "true");
                                } else {
                                    Log.i(RESPONSE_TAG, "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "rate: " + error.getMessage());

                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            // This catch is the only place here that writes result; the reply and the error
            // listener never do.
            result = "false";

        }
    }

    /**
     * calls api to fav post
     */
    public void favPost(int post_id, String type) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("post_id", post_id);
            parameters.put("type", type);
            parameters.put("user_id", Utilities.getUserFromSharedPreferences(context).getId());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "fav_post", parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "fav: " + response.toString());
                            try {
                                if (response.getString("response").equalsIgnoreCase("true")) {
                                    Log.i(RESPONSE_TAG, "true");
                                } else {
                                    Log.i(RESPONSE_TAG, "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "fav: " + error.getMessage());
                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * calls api to delete post
     */
    public void deletePost(String post_id) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("post_id", post_id);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "delete_post", parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "delete: " + response.toString());
                            try {
                                // getBoolean also accepts the strings "true" and "false" in any
                                // letter case; any other value throws and is caught below.
                                if (response.getBoolean("response")) {
                                    Log.i(RESPONSE_TAG, "true");
                                    // "message" must be an array. For
                                    // {"response":true,"message":["Deleted"]}, "Deleted" is
                                    // posted. An empty array makes getString(0) throw, which is
                                    // caught, and nothing is posted.
                                    JSONArray jsonArray = response.getJSONArray("message");
                                    String message = jsonArray.getString(0);
                                    System.out.println(message);
                                    // String events reach every String subscriber on the default
                                    // bus.
                                    bus.post(message);
                                } else {
                                    Log.i(RESPONSE_TAG, "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "delete: " + error.getMessage());
                    postError(error);
                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            // Exceptions reaching this catch come from building the body or queueing the request,
            // so nothing was sent. They are mapped to codes by the same ladder that postError
            // uses.
            e.printStackTrace();
            if (e instanceof ServerError) {
                bus.post(-1);
            } else if (e instanceof TimeoutError || e instanceof NoConnectionError) {
                bus.post(-2);
            } else if (e instanceof AuthFailureError) {
                bus.post(-3);
            } else if (e instanceof NetworkError) {
                bus.post(-4);
            } else if (e instanceof ParseError) {
                bus.post(-5);
            } else {
                bus.post(-100);
            }
        }
    }

    /**
     * to get about us data
     */
    public void aboutUsData() {
        try {
            // With a null body, Volley sends the POST with no content.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "about",
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "about: " + response.toString());
                            try {
                                if (response.getString("response").equalsIgnoreCase("true")) {
                                    Log.i(RESPONSE_TAG, "true");
                                    // The full reply is posted unchanged, so subscribers extract
                                    // the about fields themselves.
                                    bus.post(response);
                                } else {
                                    Log.i(RESPONSE_TAG, "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "about: " + error.getMessage());
                    postError(error);
                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ServerError) {
                bus.post(-1);
            } else if (e instanceof TimeoutError || e instanceof NoConnectionError) {
                bus.post(-2);
            } else if (e instanceof AuthFailureError) {
                bus.post(-3);
            } else if (e instanceof NetworkError) {
                bus.post(-4);
            } else if (e instanceof ParseError) {
                bus.post(-5);
            } else {
                bus.post(-100);
            }
        }
    }

    /**
     * to send contact us data
     */
    public void contactUsData(String userName, String userEmail, String userMessage) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("name", userName);
            parameters.put("email", userEmail);
            parameters.put("message", userMessage);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "contact_us",
                    parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "contact us: " + response.toString());
                            try {
                                if (response.getString("response").equalsIgnoreCase("true")) {
                                    Log.i(RESPONSE_TAG, "true");
                                    bus.post(response);
                                } else {
                                    Log.i(RESPONSE_TAG, "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "contact us: " + error.getMessage());
                    postError(error);
                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ServerError) {
                bus.post(-1);
            } else if (e instanceof TimeoutError || e instanceof NoConnectionError) {
                bus.post(-2);
            } else if (e instanceof AuthFailureError) {
                bus.post(-3);
            } else if (e instanceof NetworkError) {
                bus.post(-4);
            } else if (e instanceof ParseError) {
                bus.post(-5);
            } else {
                bus.post(-100);
            }
        }
    }

    /**
     * Same pattern as ratePost, sent to rate_product with the product id, the float rate and the
     * stored user's id. The reply is only logged.
     */
    public void rateProduct(String product_id, float rate) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("product_id", product_id);
            parameters.put("rate", rate);
            parameters.put("user_id", Utilities.getUserFromSharedPreferences(context).getId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "rate_product", parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "productRate: " + response.toString());
                            try {
                                if (response.getString("response").equalsIgnoreCase("true")) {
                                    Log.i(RESPONSE_TAG, "true");
                                } else {
                                    Log.i(RESPONSE_TAG, "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "productRate: " + error.getMessage());

                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            result = "false";

        }
    }

    /**
     * calls api to get all countries and cities
     */
    public void getCountriesAndCities() {
        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL + "get-countries-cities", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(RESPONSE_TAG, "countries&cities: " + response.toString());
                            try {
                                if (response.getBoolean("response")) {
                                    Log.i(RESPONSE_TAG, "true");
                                    JSONArray countriesArray = response.getJSONArray("message");
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the
                                    // ArrayList<Country> element type that erasure would otherwise
                                    // drop, so Gson builds Country objects rather than generic
                                    // maps.
                                    ArrayList<Country> countriesList =
                                            gson.fromJson(countriesArray.toString(), new TypeToken<ArrayList<Country>>() {
                                            }.getType());
                                    if (countriesList != null) {
                                        // The list is posted even when it is empty. EventBus
                                        // matches on the ArrayList class, so any ArrayList
                                        // subscriber receives it, whatever element type it
                                        // expects.
                                        bus.post(countriesList);
                                        // These guards keep the debug prints from indexing an
                                        // empty list or a first country with no cities.
                                        if (!countriesList.isEmpty())
                                            System.out.println("All countries data " + countriesList.get(0).getNameAr());
                                        if (!countriesList.isEmpty() && !countriesList.get(0).getCities().isEmpty())
                                            System.out.println("All cities data " + countriesList.get(0).getCities().get(0).getNameAr());
                                    }
                                } else {
                                    Log.i(RESPONSE_TAG, "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d(RESPONSE_TAG, "productRate: " + error.getMessage());
                    // Failures go through postError, so subscribers get the same Integer codes as
                    // for the other fetches.
                    postError(error);
                }
            });
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            result = "false";

        }
    }
}
