/*
 * Shows a user's profile header and their posts in a list. The "parent" argument decides whether
 * it is embedded in HomeActivity or is the main screen of ProfileActivity. onCreateView picks
 * whose profile to load, starts a Volley POST in initData and creates the adapter in
 * setRecyclerView; the success listener then fills itemData and attaches the adapter to the list.
 * While resumed, the fragment listens on the default EventBus for update results and error codes.
 * It reloads the profile after a successful update and shows feedback on the host's snackbar
 * layout.
 */
package com.miterex.americana.ui.fragments.profileScreens;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.miterex.americana.R;
import com.miterex.americana.data.ProfileScreenData;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.activities.ProfileActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.ProfileAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileScreen extends Fragment {

    /**
     * Holds one entry per post; it is cleared at the start of every initData so a reload does not
     * duplicate posts.
     */
    private ArrayList<ProfileScreenData> itemData = new ArrayList<>();
    private ProfileAdapter adapter;
    private RecyclerView recyclerView;
    private Dialog progressDialog;
    private String about;
    /**
     * Id of the profile being shown; onProfileUpdatedEvent reloads with it, and the adapter
     * receives it along with the data.
     */
    private String user_id = "0";
    private EventBus bus = EventBus.getDefault();
    private AppBarLayout appBarLayout;
    /**
     * Set from the "parent" argument. The value "home" means the fragment is hosted in
     * HomeActivity, anything else is treated as ProfileActivity, and every host-activity cast
     * below follows this value.
     */
    private String parent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parent = getArguments().getString("parent");
        View view = inflater.inflate(R.layout.fragment_profile_screen, container, false);
        recyclerView = view.findViewById(R.id.profile_recycler);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        appBarLayout = view.findViewById(R.id.profile_screen_appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = view.
                findViewById(R.id.collapse_toolbar);
        collapsingToolbarLayout.setTitle(getString(R.string.profile_screen_title));
        collapsingToolbarLayout.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.MONOSPACE);
        collapsingToolbarLayout.setExpandedTitleTypeface(Typeface.MONOSPACE);
        // Embedded in the home screen, the collapsing app bar is hidden entirely; otherwise the
        // toolbar becomes ProfileActivity's action bar with no up arrow.
        if (parent.equals("home")) {
            toolbar.setVisibility(View.GONE);
            collapsingToolbarLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
        } else {

            ((ProfileActivity) getActivity()).setSupportActionBar(toolbar);
            ((ProfileActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        }

        // The stored user's id is the default, but the "userId2" argument replaces it whenever
        // arguments are present.
        user_id = String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getId()
        );
        if (getArguments() != null)
            user_id = getArguments().getString("userId2");

        // The options menu is enabled only when the shown id equals the stored user's id compared
        // as strings, e.g. "12" against 12 turned into "12".
        if(user_id.equals(String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getId())))
        {setHasOptionsMenu(true);}
        // initData can run before setRecyclerView because its response is delivered later on the
        // main thread, after this method has returned and the adapter exists.
        initData(user_id);
        setRecyclerView();
        return view;
    }

    /**
     * Only prepares the layout manager and adapter; initData's listener attaches the adapter to
     * the list once data has loaded.
     */
    void setRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new ProfileAdapter(getActivity());
    }


    /**
     * Posts {"customer_id": userId} to the profile endpoint. On a true "response" flag it builds
     * one header object from "message" plus one object per entry of "posts_data".
     */
    void initData(String userId) {

        itemData.clear();
        progressDialog = Utilities.showProgressDialog(getActivity());
        try {
            JSONObject params = new JSONObject();
            params.put("customer_id", userId);
            JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, "https://backend.example/demos/app/public/api/get_profile", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Process success response
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    try {

                        // A false flag does nothing beyond closing the dialog.
                        Boolean status = response.getBoolean("response");
                        if (status) {
                            // The header fields about, user_rate, image and name are read with
                            // getString. A missing key therefore throws and lands in the catch
                            // below before any post is added.
                            JSONObject message = response.getJSONObject("message");
                            about = message.getString("about");
                            Log.i("image", message.getString("image"));
                            ProfileScreenData profileScreenData = new ProfileScreenData();
                            profileScreenData.userAbout = message.getString("about");
                            profileScreenData.userRating = message.getString("user_rate");
                            profileScreenData.userAvatar = message.getString("image");
                            profileScreenData.userName = message.getString("name");


                            JSONArray posts_array = message.getJSONArray("posts_data");
                            for (int m = 0; m < posts_array.length(); m++) {
                                JSONObject post = posts_array.getJSONObject(m);
                                ProfileScreenData postData = new ProfileScreenData();
                                // Post fields are optional. isNull is true both for a JSON null
                                // and for an absent key, and in either case that field keeps its
                                // default.
                                if (!post.isNull("title")) {
                                    postData.postTitle = post.getString("title");
                                }
                                if (!post.isNull("id")) {
                                    postData.postId = post.getInt("id");
                                }
                                if (!post.isNull("description")) {
                                    postData.postContent = post.getString("description");
                                }
                                if (!post.isNull("image")) {
                                    postData.postImage = post.getString("image");
                                }
                                if (!post.isNull("rates")) {
                                    postData.postRating = post.getString("rates");
                                }
                                if (!post.isNull("favorited")) {
                                    postData.postFav = post.getString("favorited");
                                }
                                if (!post.isNull("fav_user_count")) {
                                    postData.postLiks = post.getString("fav_user_count");
                                }
                                if (!post.isNull("created_at")) {
                                    postData.postDate = post.getString("created_at");
                                }

                                // Each post also carries the author's rating, name and avatar, so
                                // every row can show them on its own.
                                postData.userRating = profileScreenData.userRating;
                                postData.userName = profileScreenData.userName;
                                postData.userAvatar = profileScreenData.userAvatar;
                                itemData.add(postData);


                            }

                            adapter.notifyDataSetChanged();
                            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            // Hands the posts, header and shown user id to the adapter and then
                            // attaches it, so the list first gets an adapter only once data
                            // exists.
                            adapter.setProfileData(itemData, profileScreenData, user_id);
                            recyclerView.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        // A parsing error also closes the dialog and is only printed;
                        // setProfileData and setAdapter are not reached.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP error responses just close the dialog and are logged;
                    // nothing is shown to the user here.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Log.i("profile res", error.toString());
                }
            });

            RequestQueue queue = APIUtils.getRequestQueue(getActivity());
            queue.add(request_json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events posted while the
        // fragment is paused are not delivered to it.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    /**
     * Receives every JSONObject posted on the default bus while resumed, since EventBus matches
     * subscribers by parameter type, and treats each one as a profile-update result.
     */
    @Subscribe
    public void onProfileUpdatedEvent(JSONObject successResponse) {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        try {
            Boolean status = successResponse.getBoolean("response");
            // A true "response" reloads the profile with the same id, opening a new progress
            // dialog, so the edits appear in the list.
            if (status) {
                initData(user_id);
                // The snackbar layout comes from whichever host activity the "parent" value names.
                // Success passes only a title, while failure passes the same text as both title
                // and message.
                if(parent.equals("home")){
                    Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity)getActivity()).getSnackBarLayout(),
                            getString(R.string.infoUpdated), null, null, null);
                } else {
                    Utilities.showCustomSnackBarError(getActivity(), ((ProfileActivity)getActivity()).getSnackBarLayout(),
                            getString(R.string.infoUpdated), null, null, null);
                }
            } else {
                if(parent.equals("home")){
                    Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity)getActivity()).getSnackBarLayout(),
                            getString(R.string.update_failed), getString(R.string.update_failed), null, null);
                } else {
                    Utilities.showCustomSnackBarError(getActivity(), ((ProfileActivity)getActivity()).getSnackBarLayout(),
                            getString(R.string.update_failed), getString(R.string.update_failed), null, null);
                }
            }
        } catch (JSONException e) {
            // A missing "response" key is only printed; the dialog has already been closed above.
            e.printStackTrace();
        }


    }

    /**
     * Receives Integer error codes posted on the bus and lets Utilities.handleVolleyErrors turn
     * each one into a message on the host's snackbar layout.
     */
    @Subscribe
    public void onErrorEvent(Integer errorCode) {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (parent.equals("home")) {
            Utilities.handleVolleyErrors(getActivity(), ((HomeActivity)getActivity()).getSnackBarLayout(), errorCode);
        } else {
            Utilities.handleVolleyErrors(getActivity(), ((ProfileActivity)getActivity()).getSnackBarLayout(), errorCode);
        }

    }

}
