/*
 * Screen for composing a post with a title, a subtitle and one picked image, which it sends to the
 * server as a multipart POST. onCreateView relabels the host HomeActivity's floating action button
 * as the post button, binds the views, wires the listeners and shows the stored user's name and
 * photo. Tapping the photo area asks for storage read permission where needed, then opens an image
 * chooser with request code 1; onActivityResult turns the chosen image into imageHolderFile and
 * previews it. The floating button calls uploadNewPost only when both texts are non-blank and
 * imageHolderFile is set, and a successful reply switches the home tab.
 */
package com.miterex.americana.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.fragments.profileScreens.UpdateProfileScreen;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.NewPostMultipartRequest;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class NewPostFragment extends Fragment {

    // request code to use once the storage permission is granted
    private int pickImageType = -1;

    /**
     * Shown by uploadNewPost and dismissed by whichever Volley callback fires; each upload
     * replaces it with a new dialog.
     */
    private Dialog progressDialog;

    /**
     * Null until an image has been picked. Being non-null is one of the three conditions the FAB
     * listener checks before uploading, and each new pick replaces it.
     */
    private File imageHolderFile; // Multipart Image

    private EditText postTitle, postSubTitle;
    private TextView userName;
    private ImageView userImage, newPostImage;
    private FrameLayout uploadPostImage;
    /**
     * Read from shared preferences in onCreateView; its name and image path fill the header.
     */
    private User user; // current user

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_post, container, false);

        ((HomeActivity) getActivity()).getFloatingActionButton().setImageBitmap(
                Utilities.textAsBitmap(getString(R.string.post), 14, Color.WHITE));

        // Views must be bound before buttonsInteractions, whose listeners read postTitle,
        // postSubTitle and uploadPostImage, and before the user header below is filled.
        initializeViews(view);

        buttonsInteractions();

        user = Utilities.getUserFromSharedPreferences(getContext());

        // set user information
        userName.setText(user.getName());
        // The stored image value is a path appended to the server's public base. The URL is built
        // even when that path is empty, but it is only loaded otherwise.
        String url = "http://backend.example/demos/app/public" + user.getImage();
        if (user.getImage().length() != 0) {
            Picasso.with(getContext()).load(url).into(userImage);
        } else {
            // An empty image path falls back to the bundled placeholder instead of requesting the
            // bare base URL.
            Drawable placeHolder = getActivity().getResources().getDrawable(R.drawable.profile_user_photo_placeholder);
            userImage.setImageDrawable(placeHolder);
        }
        return view;
    }

    private void initializeViews(View view) {
        userName = view.findViewById(R.id.new_post_user_name);
        userImage = view.findViewById(R.id.new_post_user_image);
        uploadPostImage = view.findViewById(R.id.new_post_upload_photo);
        postTitle = view.findViewById(R.id.new_post_title);
        postSubTitle = view.findViewById(R.id.new_post_sub_title);
        newPostImage = view.findViewById(R.id.post_new_image);
    }

    /**
     * Registers two listeners: the host activity's FAB listener, which gates uploading, and the
     * photo area's click listener, which deals with the storage permission before picking.
     */
    void buttonsInteractions() {
        if (getActivity() != null)
            ((HomeActivity) getActivity()).setOnFabClickListener(new HomeActivity.OnFabClickListener() {
                @Override
                public void onFabClick() {
                    // Title and subtitle count as filled only if non-empty after trimming, so "
                    // " fails; uploadNewPost still sends the untrimmed text.
                    if (postTitle.getText().toString().trim().length() > 0
                            && postSubTitle.getText().toString().trim().length() > 0
                            && imageHolderFile != null) {

                        uploadNewPost();
                    } else {
                        Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.input_required), getString(R.string.input_required_mass), null, null);
                    }
                }
            });

        uploadPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist from API 23; below that the chooser opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        pickImage(1);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // After an earlier denial, an error snackbar explains the need, and its
                        // Allow action issues the request; nothing is requested until that action
                        // is tapped.
                        Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.chooseImage), getString(R.string.imagePermissionDenied), getString(R.string.allow),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestPermissions(
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                UpdateProfileScreen.PERMISSION_READ_EXTERNAL);
                                        // Setting this after requestPermissions returns still
                                        // works, because the result arrives later through
                                        // onRequestPermissionsResult.
                                        pickImageType = 1;
                                    }
                                });
                    } else {
                        // This covers a first request or a "don't ask again" state; the system
                        // decides whether a dialog appears, and the result comes back with the
                        // shared PERMISSION_READ_EXTERNAL code.
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                UpdateProfileScreen.PERMISSION_READ_EXTERNAL);
                        pickImageType = 1;
                    }
                } else {
                    //Less than API 23
                    pickImage(1);
                }
            }
        });
    }

    /**
     * Builds a multipart POST carrying the stored user's id, the raw title and subtitle, and
     * imageHolderFile, then queues it on the shared Volley queue. Callers must make sure
     * imageHolderFile is non-null, as the FAB listener does.
     */
    public void uploadNewPost() {
        progressDialog = Utilities.showProgressDialog(getActivity());

        String title = postTitle.getText().toString();
        String subTitle = postSubTitle.getText().toString();
        // The id is re-read from shared preferences rather than taken from the user field.
        String userId = String.valueOf(Utilities.getUserFromSharedPreferences(getContext()).getId());

        NewPostMultipartRequest newPostMultipartRequest = new NewPostMultipartRequest(Request.Method.POST,
                "https://backend.example/demos/app/public/api/add_post", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path closes the dialog, but the user sees no message; the error only
                // reaches the log.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
                Log.d("app", "new post error: " + error.toString());
            }
        }, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The dialog is dismissed before the isAdded check so it never stays open after
                // the fragment leaves its activity; the later lines need getActivity and
                // getString, which require an attached fragment.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded()) return;

                //parse success output
                String resultResponse = new String(response.data);
                try {
                    // The reply is expected to hold a boolean "response" and an object "message".
                    // Both are read before the status is tested, so a reply that lacks either, or
                    // whose message is not an object, ends in the catch with nothing shown.
                    JSONObject result = new JSONObject(resultResponse);
                    boolean status = result.getBoolean("response");
                    JSONObject responseJson = result.getJSONObject("message");

                    if (status) {
                        ((HomeActivity) getActivity()).changeSetSelectedTab(3);
                        Utilities.showCustomSnackBar(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.done), getString(R.string.post_add), null, null);


                    } else {
                        Log.i("app", responseJson.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("app", "Image response: " + response.data.toString());
            }
        }, userId, title, subTitle, imageHolderFile);


        // Sets a 50000 ms timeout with zero retries, so a slow upload waits up to that long and
        // Volley never sends the POST a second time.
        newPostMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rQueue = APIUtils.getRequestQueue(getContext());
        rQueue.add(newPostMultipartRequest);
    }

    /**
     * Opens a system chooser for any image type through ACTION_GET_CONTENT. The requestCode comes
     * back to onActivityResult, which acts only on 1.
     */
    public void pickImage(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled picks are ignored, which leaves any earlier imageHolderFile in place.
        if (resultCode == RESULT_OK) {
            try {
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(result.getData());
                // The content URI is turned into a File because the multipart request takes
                // imageHolderFile as a File. Any failure here, such as a null result intent, is
                // caught below and the previous image stays.
                final File pickedImageFile = Utilities.convertInputStreamToFile(getActivity(), imageStream);
                if (requestCode == 1) {
                    imageHolderFile = pickedImageFile;
                    Log.d("PostImage", "File: " + imageHolderFile.getAbsolutePath());
                    // The preview loads from the original URI rather than the file, and fit sizes
                    // it to newPostImage.
                    Picasso.with(getActivity()).load(result.getData()).
                            transform(new CircleTransform(8, 0)).fit().
                            into(newPostImage);
                    ((HomeActivity) getActivity()).setfabClickListenerCount(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_READ_EXTERNAL is handled. On a grant it opens the chooser with
        // pickImageType, which the click listener set to 1; a denial, or a cancelled request with
        // empty arrays, does nothing.
        switch (requestCode) {
            case UpdateProfileScreen.PERMISSION_READ_EXTERNAL:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(pickImageType);
                }
                break;
            default:
                break;
        }
    }

}
