/*
 * Lets the user write a tip with a title, a description and one picked image, and posts it as a
 * Volley multipart request. Picking the image may first ask for storage read permission. The
 * permission result and the image-chooser result both come back through framework callbacks that
 * share state in pickImageType and imageHolderFile. The submit button only sends when both texts
 * are non-blank and an image file is held. On a successful reply the form is cleared.
 */
package com.miterex.americana.ui.fragments.healthTipsScreens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.ui.fragments.profileScreens.UpdateProfileScreen;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.NewTipMultipartRequest;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTipFragment extends Fragment {


    private FrameLayout uploadTipImage;
    /**
     * Request code remembered while permission is asked, so onRequestPermissionsResult can reopen
     * the picker with it; -1 until set.
     */
    private int pickImageType = -1;
    private EditText tipTitle, tipDescription;
    private ImageView newtipImage;
    private Button addNewTip;
    /**
     * Copy of the picked image; null means no image is chosen yet, and the submit check rejects
     * that.
     */
    private File imageHolderFile;
    private Dialog progressDialog;

    public NewTipFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_tip, container, false);
        initializeViews(view);
        buttonsInteractions();
        return view;
    }

    private void initializeViews(View view) {

        uploadTipImage = view.findViewById(R.id.new_tip_upload_photo);
        tipTitle = view.findViewById(R.id.new_tip_title);
        tipDescription = view.findViewById(R.id.new_tip_description);
        newtipImage = view.findViewById(R.id.tip_new_image);
        addNewTip = view.findViewById(R.id.add_tip);
    }

    void buttonsInteractions() {

        addNewTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed lengths are checked, so a title of "   " counts as empty and shows the
                // input-required snackbar instead.
                if (tipTitle.getText().toString().trim().length() > 0 && tipDescription.getText().toString().trim().length() > 0
                        && imageHolderFile != null) {

                    uploadNewTip();

                } else {

                    Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.input_required), getString(R.string.input_required_mass), null, null);
                }

            }
        });


        uploadTipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23, the permission is granted at install time, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        pickImage(1);
                    } else {

                        // If the user denied the permission before, a snackbar explains why and
                        // asks again only when its Allow action is tapped.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                            Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.chooseImage), getString(R.string.imagePermissionDenied), getString(R.string.allow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, UpdateProfileScreen.PERMISSION_READ_EXTERNAL);
                                    // Setting pickImageType after requestPermissions still works,
                                    // because the result arrives in a later callback.
                                    pickImageType = 1;

                                }
                            });

                        } else {

                            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, UpdateProfileScreen.PERMISSION_READ_EXTERNAL);
                            pickImageType = 1;
                        }
                    }


                } else {
                    pickImage(1);
                }
            }
        });


    }

    public void uploadNewTip() {

        // Kept in a field so that both Volley listeners can dismiss it.
        progressDialog = Utilities.showProgressDialog(getActivity());

        String addTipUrl = "https://shopapp.example/demos/shopapp/public/api/add_tip";
        String enTitle = "", arTitle = "", enDescription = "", arDescription = "";

        // The text is sent in only one language slot. For example, with language "ar", arTitle
        // gets the typed title and enTitle stays "".
        if (Utilities.getLanguageFromSharedPreferences(getContext()).equals("ar")) {
            arTitle = tipTitle.getText().toString();
            arDescription = tipDescription.getText().toString();

        } else {
            enTitle = tipTitle.getText().toString();
            enDescription = tipDescription.getText().toString();
        }

        // The multipart fields are passed in this order: Arabic title, English title, Arabic
        // description, English description, then the image file.
        NewTipMultipartRequest newTipRequest = new NewTipMultipartRequest<>(Request.Method.POST, addTipUrl,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The dialog is dismissed even if the fragment is gone, and UI work stops
                        // at the isAdded check.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        error.printStackTrace();
                        Log.d("shopapp", "new tip error: " + error.toString());
                        if (!isAdded()) return;
                        Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.error), null, null);

                    }
                },
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (!isAdded()) return;

                        // Decodes the body bytes with the platform default charset.
                        String apiResponse = new String(response.data);

                        try {

                            JSONObject jsonObject = new JSONObject(apiResponse);
                            Log.d("Add new tip", apiResponse);
                            // getBoolean throws JSONException when the key is missing or is not a
                            // boolean; that case and a false value both end without any message to
                            // the user.
                            boolean isSuccess = jsonObject.getBoolean("response");

                            if (isSuccess) {
                                tipTitle.setText("");
                                tipDescription.setText("");
                                newtipImage.setVisibility(View.INVISIBLE);
                                // Clearing the file means the next submit needs a newly picked
                                // image.
                                imageHolderFile = null;

                                Utilities.showCustomSnackBar(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.done), getString(R.string.add_new_tip), null, null);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        Log.d("shopapp", "Image response: " + response.data.toString());

                    }
                },
                arTitle, enTitle,
                arDescription, enDescription,
                imageHolderFile);

        // Volley timeout of 50000 ms with up to 5 retries; each retry adds the current timeout
        // times the multiplier of 1.0, so the timeout doubles.
        newTipRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000, 5, 1.0f));

        // Uploads go on the app's shared request queue.
        RequestQueue mRequestQueue = APIUtils.getRequestQueue(getContext());
        mRequestQueue.add(newTipRequest);

    }

    public void pickImage(int requestCode) {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // requestCode comes back in onActivityResult, where only 1 is handled.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), requestCode);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled chooser returns a code other than RESULT_OK and leaves the current image
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {

                // A null intent or URI throws here, and the catch below swallows it.
                InputStream inputStream = getActivity().getContentResolver().openInputStream(intent.getData());
                File file = Utilities.convertInputStreamToFile(getActivity(), inputStream);

                switch (requestCode) {

                    // Only request code 1 stores the file and shows the preview; a copy made for
                    // any other code is not kept.
                    case 1:
                        newtipImage.setVisibility(View.VISIBLE);
                        imageHolderFile = file;
                        Log.d("Dev", "File: " + imageHolderFile.getAbsolutePath());
                        // The preview loads from the content URI, not from the copied file, and is
                        // cropped through CircleTransform.
                        Picasso.with(getActivity()).load(intent.getData()).transform(new CircleTransform(8, 0)).fit().into(newtipImage);
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case UpdateProfileScreen.PERMISSION_READ_EXTERNAL:
                // An empty results array (an interrupted request) or a denial does nothing, and
                // the picker stays closed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickImage(pickImageType);
                }
                break;
        }
    }
}
