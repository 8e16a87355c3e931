/*
 * Provides the edit-profile form: it fills the fields from the user stored in shared preferences,
 * lets the user pick a country, a city and a new avatar, validates the input and sends the update
 * through APIUtils. Country data and server replies arrive asynchronously as EventBus events,
 * which are delivered to the subscriber methods only between onResume and onPause. The country and
 * city dialogs share the countriesList, the name lists, the adapters and the countryId and cityId
 * strings, which are the values sent on update. One progress dialog covers both the country load
 * and the update request, and each event handler dismisses it. onCountryEvent reads the user
 * field, so setUserData must have run before that event is handled.
 */
package com.miterex.americana.ui.fragments.profileScreens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.data.countryData.City;
import com.miterex.americana.data.countryData.Country;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.APIUtils;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileScreen extends Fragment {


    private EditText userNameET, userPassET, userEmailET, userAboutET;
    private CircleImageView newAvatar;
    private Button updateBTN;
    /**
     * Snapshot of the stored user taken in setUserData; onCountryEvent reads its country and city
     * ids to decide whether to prefill the labels.
     */
    private User user;
    private TextView userCountrySp, userCitySp;
    /**
     * Null until onCountryEvent stores the loaded list; the dialog positions index into it because
     * the country names are added in the same order.
     */
    private ArrayList<Country> countriesList;
    private ArrayList<City> cityList;
    /**
     * countryAdapter stays null until a non-empty country list arrives, and the country click
     * handler checks for this; cityAdapter is built when a country is chosen.
     */
    private ArrayAdapter<String> countryAdapter, cityAdapter;
    /**
     * Hold the display names that back the adapters: English names when the stored language is
     * "en", otherwise the Arabic names. citiesName is one list that is cleared and refilled for
     * each chosen country.
     */
    private ArrayList<String> countriesName, citiesName;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_READ_EXTERNAL = 11;
    /**
     * Remembers which picker request code to use once the storage permission is granted; -1 means
     * no pick is pending.
     */
    int pickImageType = -1;  //1 picks the profile picture
    /**
     * Copy of the chosen image file; stays null when no new image is picked and is passed to
     * updateProfile as is.
     */
    File profileImageHolder;
    private Dialog progressDialog;
    private EventBus bus = EventBus.getDefault();
    /**
     * The ids sent to updateProfile. An empty string means nothing is chosen; onCountryEvent seeds
     * them from the stored user, so an untouched form resends the saved ids.
     */
    private String cityId = "", countryId = "";
    /**
     * Numeric forms of the stored ids, used to look up list positions for the prefilled labels.
     */
    private int countryIdInt = 0, cityIdInt = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //keep the keyboard hidden and resize the layout when it shows
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Inflate the layout and bind the views first, because the three calls below all use these
        // fields.
        View view = inflater.inflate(R.layout.fragment_update_profile_screen, container, false);
        newAvatar = view.findViewById(R.id.profile_edit_image);
        userNameET = view.findViewById(R.id.profile_edit_username);
        userPassET = view.findViewById(R.id.profile_edit_password);
        userEmailET = view.findViewById(R.id.profile_edit_email);
        userAboutET = view.findViewById(R.id.profile_edit_about);
        updateBTN = view.findViewById(R.id.profile_edit_update);
        userCountrySp = view.findViewById(R.id.profile_edit_country_sp);
        userCitySp = view.findViewById(R.id.profile_edit_city_sp);
        // Starts the country request before the user fields are filled; the response is handled
        // later in onCountryEvent or onErrorEvent.
        getCountriesData();
        setUserData();
        buttonsInteractions();
        return view;
    }

    void getCountriesData() {
        // The dialog shown here is dismissed by whichever event handler receives the result.
        progressDialog = Utilities.showProgressDialog(getActivity());
        APIUtils apiUtils = new APIUtils(getActivity());
        apiUtils.getCountriesAndCities();
    }

    /**
     * The stored user marks a missing value with "-1", so only the real name, email, image and
     * about text are copied into the views. The image value is a path that is appended to the
     * fixed server base, and the placeholder shows until Picasso finishes loading.
     */
    void setUserData() {
        user = Utilities.getUserFromSharedPreferences(getActivity());
        if (!user.getName().equals("-1"))
            userNameET.setText(Utilities.getUserFromSharedPreferences(getActivity()).getName());
        if (!user.getEmail().equals("-1"))
            userEmailET.setText(Utilities.getUserFromSharedPreferences(getActivity()).getEmail());
        if (!user.getImage().equals("-1"))
            Picasso.with(getActivity()).load("http://app-host.example/demos/app/public" + Utilities.getUserFromSharedPreferences(getActivity()).getImage()).placeholder(R.drawable.profile_user_photo_placeholder).into(newAvatar);
        if (!user.getAbout().equals("-1"))
            userAboutET.setText(Utilities.getUserFromSharedPreferences(getActivity()).getAbout());
    }


    void buttonsInteractions() {
        // The city label starts disabled, so it takes no clicks until a country that has cities is
        // chosen in the country dialog.
        userCitySp.setEnabled(false);
        userCountrySp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no countries loaded there is nothing to choose from.
                if (countryAdapter == null) {
                    return;
                }
                // Clearing the city before a new country is picked keeps the old city id from
                // being sent along with a different country. The dialog cannot be cancelled, so a
                // country is always chosen once it opens.
                userCitySp.setText("");
                cityId = "";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(false)

                        .setAdapter(countryAdapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                userCountrySp.setText(countryAdapter.getItem(which));
                                // Drop the cities of the previously chosen country before adding
                                // those of the new one.
                                citiesName.clear();
                                countryId = countriesList.get(which).getId();
                                // With an empty city list the city label stays disabled and cannot
                                // open its dialog.
                                userCitySp.setEnabled(!countriesList.get(which).getCities().isEmpty());
                                for (int i = 0; i < countriesList.get(which).getCities().size(); i++) {
                                    if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
                                        citiesName.add(countriesList.get(which).getCities().get(i).getNameEn());
                                    } else {
                                        citiesName.add(countriesList.get(which).getCities().get(i).getNameAr());
                                    }
                                    // The adapter is recreated on every pass over the same list,
                                    // so the last one covers all the names; when the country has
                                    // no cities the loop does not run and no adapter is built
                                    // here.
                                    cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout_item_raw, R.id.spinner_text_tv, citiesName);
                                }
                                // Preselect the first city and its id. When the country has no
                                // cities, getItem(0) or get(0) throws and the catch leaves the
                                // label and cityId empty.
                                try {
                                    userCitySp.setText(cityAdapter.getItem(0));
                                    cityId = countriesList.get(which).getCities().get(0).getId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // This only fires after a country with cities has been chosen, because the label is
        // disabled until then, so cityAdapter is already built.
        userCitySp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setIcon(R.mipmap.ic_launcher)
                        .setAdapter(cityAdapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                userCitySp.setText(cityAdapter.getItem(which));
                                // take the id of the chosen city of the selected country
                                for (Country country : countriesList) {
                                    if (countryId.equals(country.getId())) {
                                        cityId = country.getCities().get(which).getId();
                                    }
                                }
                                dialog.dismiss();

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        //check if the user is connected to the internet
        if (Utilities.isConnected(getContext())) {
            updateBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in order: name and email must be non-empty, then the email
                    // must be valid, then the name; each failure shows its own snackbar and stops
                    // there.
                    if (!userEmailET.getText().toString().trim().isEmpty() && !userNameET.getText().toString().trim().isEmpty()) {
                        if (Utilities.validateEmail(userEmailET.getText().toString().trim())) {
                            if (Utilities.validateName(userNameET.getText().toString().trim())) {
                                // An empty password means the password is left unchanged, and the
                                // else branch sends an empty string instead.
                                if (!userPassET.getText().toString().isEmpty()) {
                                    if (Utilities.validatePassword(userPassET.getText().toString())) {
                                        //check if the user is connected to the internet
                                        if (Utilities.isConnected(getContext())) {
                                            progressDialog = Utilities.showProgressDialog(getActivity());
                                            // The request is sent only while the progress dialog
                                            // is showing; the update or error event dismisses it.
                                            if (progressDialog.isShowing()) {
                                                APIUtils apiUtils = new APIUtils(getActivity());
                                                // Sends the stored user id, the picked image file or
                                                // null, the name and about text as typed, the
                                                // trimmed email and password, and the current
                                                // country and city ids.
                                                apiUtils.updateProfile(String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getId()), profileImageHolder, userNameET.getText().toString(), userEmailET.getText().toString().trim(), userAboutET.getText().toString(), userPassET.getText().toString().trim(), countryId, cityId);
                                            }
                                        } else {
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.network_massage), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.shortPassword), null, null);
                                    }
                                } else {  //User Not Change the Password
                                    progressDialog = Utilities.showProgressDialog(getActivity());
                                    if (progressDialog.isShowing()) {
                                        APIUtils apiUtils = new APIUtils(getActivity());
                                        apiUtils.updateProfile(String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getId()), profileImageHolder, userNameET.getText().toString(), userEmailET.getText().toString().trim(), userAboutET.getText().toString(), "", countryId, cityId);
                                    }
                                }
                            } else {
                                Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.nameUnvalid), null, null);
                            }

                        } else {
                            Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.emailUnvalid), null, null);

                        }
                    } else {
                        Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.fill_data), null, null);

                    }
                }
            });
        } else {
            Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.alert), getString(R.string.network_massage), null, null);
        }

        // On API 23 and above, reading the image requires the runtime storage permission. If it is
        // already granted, the picker opens at once. Otherwise the request is made either from the
        // snackbar's allow action (when a rationale should be shown) or directly, and
        // pickImageType is set so the picker opens once permission is granted.
        newAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // you have permission go ahead
                        pickImage(1);

                    } else {
                        // you dont have permission show the rational message
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.chooseImage), getString(R.string.imagePermissionDenied), getString(R.string.allow), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL);
                                    pickImageType = 1;
                                }
                            });
                        } else {
                            //just request the permission
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL);
                            pickImageType = 1;
                        }
                    }
                } else {

                    // permission is automatically granted on sdk<23 upon installation
                    pickImage(1);
                }

            }
        });
    }

    /**
     * The type becomes the activity request code, so onActivityResult can tell which image was
     * picked; 1 is the profile picture.
     */
    public void pickImage(int type) {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((HomeActivity) getActivity()).numOfEditProfileCall = 1;
        // A cancelled pick leaves the previous image file and avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            try {
                //get inputStream of the image, then convert it to file(make a copy of it)
                InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                // The selected content is copied into a File because updateProfile takes a File
                // rather than a content Uri. Any failure, such as a result with no data, is caught
                // below and leaves the earlier file in place.
                File file = Utilities.convertInputStreamToFile(getActivity(), inputStream);
                switch (requestCode) {
                    case 1:  //Profile Picture
                        profileImageHolder = file;
                        Log.d("Zan", "File: " + profileImageHolder.getAbsolutePath());
                        // Shows the picked image straight from its Uri, scaled to fill the
                        // circular view.
                        Picasso.with(getActivity()).load(data.getData()).noPlaceholder().centerCrop().fit()
                                .into(newAvatar);
                        break;
                    default:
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
            case PERMISSION_READ_EXTERNAL:
                // The picker opens only when the first result is a grant; a denial or an empty
                // result (an interrupted request) does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(pickImageType);
                }
                break;
        }
    }


    // Registering BUS & checking if it is Registered
    @Override
    public void onResume() {
        super.onResume();
        // The check is needed because EventBus refuses to register the same subscriber twice.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        ((HomeActivity) getActivity()).hideBottomTablayout();
    }

    // UnRegistering BUS & checking if it is UnRegistered
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means any event posted while the fragment is paused is not delivered
        // to it.
        if (bus.isRegistered(this))
            bus.unregister(this);
    }

    /**
     * EventBus matches subscribers by parameter type, so any JSONObject posted on the default bus
     * reaches this method. On a true "response", the user under "message" is rebuilt field by
     * field and saved to shared preferences. A missing key throws JSONException; it is caught, no
     * snackbar is shown, and the dialog has already been dismissed.
     */
    @Subscribe
    public void onUpdateProfileEvent(JSONObject result) {
        //when getting response from api close dialog if it is opened
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (result.getBoolean("response")) {
                User user = new User();
                JSONObject userResult = result.getJSONObject("message");
                user.setId(userResult.getInt("id"));
                user.setName(userResult.getString("name"));
                user.setEmail(userResult.getString("email"));
                user.setAbout(userResult.getString("about"));
                user.setImage(userResult.getString("image"));
                user.setCountry_id(userResult.getInt("country_id"));
                user.setCity_id(userResult.getInt("city_id"));
                user.setAndroid_token(userResult.getString("android_token"));
                user.setSocial_id(userResult.getString("social_id"));
                user.setStatus(userResult.getInt("status"));
                user.setCreated_at(userResult.getString("created_at"));
                user.setUpdated_at(userResult.getString("updated_at"));
                Utilities.saveloginUserAtSharedPreferences(user, getContext());
                Utilities.showCustomSnackBar(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.done), getString(R.string.infoUpdated), null, null);

            } else {
                Utilities.showCustomSnackBarError(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), getString(R.string.update_failed), getString(R.string.update_failed), null, null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the loaded countries, makes fresh name lists, and seeds countryId and cityId from
     * the stored user. For a stored country_id of 5 and city_id of 12, the labels show the country
     * whose id is "5" and its city whose id is "12"; if either is not found, the index falls back
     * to 0 and the first entry is shown, while the ids stay 5 and 12.
     */
    @Subscribe
    public void onCountryEvent(ArrayList<Country> countriesList) {
        //when getting response from api close dialog if it is opened
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        this.countriesList = countriesList;
        countriesName = new ArrayList<>();
        citiesName = new ArrayList<>();
        countryId = String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getCountry_id());
        cityId = String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getCity_id());
        // An empty list leaves countryAdapter null, so the country label then does nothing when
        // clicked.
        if (countriesList.size() > 0) {
            // Labels are prefilled only when both stored ids are non-zero. This reads the user
            // field, so it relies on setUserData having already run.
            if (user.getCountry_id() != 0 && user.getCity_id() != 0) {
                countryIdInt = Utilities.getUserFromSharedPreferences(getActivity()).getCountry_id();
                cityIdInt = Utilities.getUserFromSharedPreferences(getActivity()).getCity_id();
                int indexCountry = getCountryIndex(countryIdInt);
                int indexCity = getCityIndex(indexCountry, cityIdInt);
                Log.e("sam", indexCountry + " " + indexCity);
                countryId = String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getCountry_id());
                cityId = String.valueOf(Utilities.getUserFromSharedPreferences(getActivity()).getCity_id());
                if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
                    userCountrySp.setText(this.countriesList.get(indexCountry).getNameEn());
                    userCitySp.setText(countriesList.get(indexCountry).getCities().get(indexCity).getNameEn());

                } else {
                    userCountrySp.setText(this.countriesList.get(indexCountry).getNameAr());
                    userCitySp.setText(countriesList.get(indexCountry).getCities().get(indexCity).getNameAr());

                }
            }
            for (int i = 0; i < countriesList.size(); i++) {
                if (Utilities.getLanguageFromSharedPreferences(getActivity()).equals("en")) {
                    countriesName.add(countriesList.get(i).getNameEn());
                } else {
                    countriesName.add(countriesList.get(i).getNameAr());
                }

                // Recreated on each pass over the same list; after the loop it holds every country
                // name.
                countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout_item_raw, R.id.spinner_text_tv, countriesName);
            }
        }
    }

    /**
     * Failure responses arrive as Integer status codes; the dialog is closed and the message is
     * chosen by Utilities.handleVolleyErrors.
     */
    @Subscribe
    public void onErrorEvent(Integer statusCode) {
        //when getting response from api close dialog if it is opened
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Utilities.handleVolleyErrors(getActivity(), ((HomeActivity) getActivity()).getSnackBarLayout(), statusCode);
    }


    /**
     * Country ids are kept as strings, so the number is converted to text before comparing. A miss
     * returns 0, which the caller cannot tell apart from a match on the first country.
     */
    public int getCountryIndex(int valueSearch) {
        String value = String.valueOf(valueSearch);
        for (int i = 0; i < this.countriesList.size(); i++) {
            if (value.equals(this.countriesList.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Searches only the cities of the country at the given index and, like getCountryIndex,
     * returns 0 when no id matches.
     */
    public int getCityIndex(int index, int valueSearch) {
        String value = String.valueOf(valueSearch);
        ArrayList<City> citys = this.countriesList.get(index).getCities();
        for (int i = 0; i < citys.size(); i++) {
            if (value.equals(citys.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onStop() {
        // Resets the host activity's counter that onActivityResult sets to 1.
        super.onStop();
        ((HomeActivity) getActivity()).numOfEditProfileCall = 0;
    }
}
