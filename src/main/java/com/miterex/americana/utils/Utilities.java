package com.miterex.americana.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.miterex.americana.R;
import com.miterex.americana.data.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: the signed-in user and the chosen language (both kept in
 * SharedPreferences), dialogs, snackbars, input validation and a few small conversions.
 */
public final class Utilities {

    private static final String TAG = "Utilities";

    /** Device coordinates as text; empty until OffersFragment has a location. */
    public static String LATTITUDE = "";
    public static String LONGITUDE = "";

    /** Country picked by a guest in CountryActivity. */
    public static int GlobalCountryId;

    // The user and the language live in separate files, so signing out keeps the language.
    private static final String USER_PREFS = "user_prefs";
    private static final String LANGUAGE_PREFS = "language_prefs";
    private static final String LANGUAGE_KEY = "language";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ABOUT = "about";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_SOCIAL_ID = "social_id";
    private static final String KEY_ANDROID_TOKEN = "android_token";
    private static final String KEY_STATUS = "status";
    private static final String KEY_COUNTRY_ID = "country_id";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_UPDATED_AT = "updated_at";

    /** Values returned for a signed-out user. */
    private static final int NO_USER_ID = -1;
    private static final String NO_VALUE = "-1";

    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_AR = "ar";

    private static final int SNACKBAR_ERROR_COLOR = Color.parseColor("#D32F2F");
    private static final int SNACKBAR_SUCCESS_COLOR = Color.parseColor("#388E3C");
    // A snackbar with an action stays a little longer, so there is time to tap it.
    private static final int SNACKBAR_ACTION_DURATION_MS = 6000;
    private static final int SNACKBAR_MAX_LINES = 4;

    private static final int MIN_PASSWORD_LENGTH = 6;
    // Letters of any script (Arabic included), their combining marks (Arabic diacritics) and spaces.
    private static final Pattern NAME_PATTERN = Pattern.compile("[\\p{L}\\p{M} ]+");

    private Utilities() {
    }

    /**
     * Callback of the confirm dialogs: onSuccess for "yes", onFail for "cancel" or back.
     */
    public interface dialogListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Same callback under the name OffersFragment uses.
     */
    public interface DialogOnclickListener extends dialogListener {
    }

    // ---------------------------------------------------------------------------------------------
    // User session

    /**
     * Returns the stored user, never null. When nobody is signed in the id is -1, the text fields
     * are "-1" and the country and city ids are 0.
     */
    public static User getUserFromSharedPreferences(Context context) {
        User user = new User();
        if (context == null) {
            user.setId(NO_USER_ID);
            user.setName(NO_VALUE);
            user.setEmail(NO_VALUE);
            user.setAbout(NO_VALUE);
            user.setImage(NO_VALUE);
            user.setSocial_id(NO_VALUE);
            user.setAndroid_token(NO_VALUE);
            user.setStatus(0);
            user.setCountry_id(0);
            user.setCity_id(0);
            user.setCreated_at(NO_VALUE);
            user.setUpdated_at(NO_VALUE);
            return user;
        }
        SharedPreferences preferences = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        user.setId(preferences.getInt(KEY_ID, NO_USER_ID));
        user.setName(preferences.getString(KEY_NAME, NO_VALUE));
        user.setEmail(preferences.getString(KEY_EMAIL, NO_VALUE));
        user.setAbout(preferences.getString(KEY_ABOUT, NO_VALUE));
        user.setImage(preferences.getString(KEY_IMAGE, NO_VALUE));
        user.setSocial_id(preferences.getString(KEY_SOCIAL_ID, NO_VALUE));
        user.setAndroid_token(preferences.getString(KEY_ANDROID_TOKEN, NO_VALUE));
        user.setStatus(preferences.getInt(KEY_STATUS, 0));
        user.setCountry_id(preferences.getInt(KEY_COUNTRY_ID, 0));
        user.setCity_id(preferences.getInt(KEY_CITY_ID, 0));
        user.setCreated_at(preferences.getString(KEY_CREATED_AT, NO_VALUE));
        user.setUpdated_at(preferences.getString(KEY_UPDATED_AT, NO_VALUE));
        return user;
    }

    /**
     * Stores all the fields of the user. A null text field removes its key, so it reads back as "-1".
     */
    public static void saveloginUserAtSharedPreferences(User user, Context context) {
        if (user == null || context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ID, user.getId());
        editor.putString(KEY_NAME, user.getName());
        editor.putString(KEY_EMAIL, user.getEmail());
        editor.putString(KEY_ABOUT, user.getAbout());
        editor.putString(KEY_IMAGE, user.getImage());
        editor.putString(KEY_SOCIAL_ID, user.getSocial_id());
        editor.putString(KEY_ANDROID_TOKEN, user.getAndroid_token());
        editor.putInt(KEY_STATUS, user.getStatus());
        editor.putInt(KEY_COUNTRY_ID, user.getCountry_id());
        editor.putInt(KEY_CITY_ID, user.getCity_id());
        editor.putString(KEY_CREATED_AT, user.getCreated_at());
        editor.putString(KEY_UPDATED_AT, user.getUpdated_at());
        editor.apply();
    }

    /**
     * Signs the user out. The language is kept (it is stored in its own file).
     */
    public static void clearUserFromSharedPreferences(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    // ---------------------------------------------------------------------------------------------
    // Language

    /**
     * Returns "en" or "ar". Until a language is chosen it follows the device: "ar" for an Arabic
     * device, "en" otherwise.
     */
    public static String getLanguageFromSharedPreferences(Context context) {
        if (context == null) {
            return getDeviceLanguage();
        }
        String language = context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE)
                .getString(LANGUAGE_KEY, null);
        if (LANGUAGE_AR.equals(language) || LANGUAGE_EN.equals(language)) {
            return language;
        }
        return getDeviceLanguage();
    }

    /**
     * Saves the language. Written synchronously, because a language change may be followed by a
     * restart of the process.
     */
    public static void setLanguageToSharedPreferences(Context context, String language) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(LANGUAGE_KEY, language)
                .commit();
    }

    private static String getDeviceLanguage() {
        return LANGUAGE_AR.equals(Locale.getDefault().getLanguage()) ? LANGUAGE_AR : LANGUAGE_EN;
    }

    // ---------------------------------------------------------------------------------------------
    // Dialogs

    /**
     * Shows a spinner dialog and returns it (already showing). Back closes it, a touch outside does
     * not.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog.setContentView(progressBar);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // A context without a window (e.g. a finishing activity) cannot show dialogs.
            Log.e(TAG, "progress dialog not shown", e);
        }
        return dialog;
    }

    /**
     * Same as ProgressDialog.show(context, title, message, indeterminate): shown, not cancelable.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog loadingDialog(Context context, String title, String message, boolean indeterminate) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (RuntimeException e) {
            Log.e(TAG, "loading dialog not shown", e);
        }
        return progressDialog;
    }

    /**
     * Shows a yes/cancel confirm with the given message. Yes calls onSuccess, cancel or back calls
     * onFail.
     */
    public static void navHomeCustomDialogAlert(Context context, int messageResId, dialogListener listener) {
        Dialog dialog = buildConfirmDialog(context, messageResId, R.string.yes, R.string.cancel, null, listener);
        dialog.show();
    }

    /**
     * Shows a confirm with the given message and button texts. The positive button calls onSuccess,
     * the negative one (or back) onFail.
     */
    public static void customDialogAlert(Context context, int messageRes, int positiveRes, int negativeRes,
                                         DialogOnclickListener listener) {
        Dialog dialog = buildConfirmDialog(context, messageRes, positiveRes, negativeRes, null, listener);
        dialog.show();
    }

    /**
     * Builds (does not show) the delete-post confirm. Yes asks the server to delete the post, then
     * calls onSuccess so the caller can drop the row; cancel or back calls onFail.
     */
    public static Dialog ShowCustomDialogAlert(Context context, String postId, dialogListener listener) {
        return buildConfirmDialog(context, R.string.delete_item, R.string.yes, R.string.cancel, postId, listener);
    }

    /**
     * The confirm dialog behind the three methods above, on the layout custom_dialog_alert_layout.
     * When postIdToDelete is not null, the positive button deletes that post before onSuccess.
     */
    private static Dialog buildConfirmDialog(final Context context, int messageRes, int positiveRes, int negativeRes,
                                             final String postIdToDelete, final dialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog_alert_layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final TextView messageTextView = dialog.findViewById(R.id.custom_dialog_message_tv);
        final Button positiveBtn = dialog.findViewById(R.id.custom_dialog_delete_btn);
        final Button negativeBtn = dialog.findViewById(R.id.custom_dialog_cancel_btn);

        messageTextView.setText(messageRes);
        positiveBtn.setText(positiveRes);
        negativeBtn.setText(negativeRes);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postIdToDelete != null) {
                    new APIUtils(context).deletePost(postIdToDelete);
                }
                // dismiss() does not fire the cancel listener, so onFail is not called as well.
                dialog.dismiss();
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
        // Back or a touch outside counts as cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    // ---------------------------------------------------------------------------------------------
    // Snackbars

    /**
     * Shows an error snackbar "title: message" (title alone when message is null) on the layout.
     * With actionText and action both set, the snackbar gets that action button.
     */
    public static void showCustomSnackBarError(Context context, CoordinatorLayout layout, String title, String message,
                                               String actionText, View.OnClickListener action) {
        showSnackBar(layout, title, message, actionText, action, SNACKBAR_ERROR_COLOR);
    }

    /**
     * Success variant of {@link #showCustomSnackBarError}.
     */
    public static void showCustomSnackBar(Context context, CoordinatorLayout layout, String title, String message,
                                          String actionText, View.OnClickListener action) {
        showSnackBar(layout, title, message, actionText, action, SNACKBAR_SUCCESS_COLOR);
    }

    private static void showSnackBar(CoordinatorLayout layout, String title, String message, String actionText,
                                     View.OnClickListener action, int backgroundColor) {
        if (layout == null) {
            Log.w(TAG, "no snackbar layout for: " + title + " / " + message);
            return;
        }
        boolean hasAction = !TextUtils.isEmpty(actionText) && action != null;
        try {
            Snackbar snackbar = Snackbar.make(layout, buildSnackBarText(title, message),
                    hasAction ? SNACKBAR_ACTION_DURATION_MS : Snackbar.LENGTH_LONG);
            snackbar.setBackgroundTint(backgroundColor);
            snackbar.setTextColor(Color.WHITE);
            snackbar.setTextMaxLines(SNACKBAR_MAX_LINES);
            if (hasAction) {
                snackbar.setAction(actionText, action);
                snackbar.setActionTextColor(Color.WHITE);
            }
            snackbar.show();
        } catch (RuntimeException e) {
            // e.g. a host theme that is not an AppCompat theme; a missing message must not crash.
            Log.e(TAG, "snackbar not shown", e);
        }
    }

    private static String buildSnackBarText(String title, String message) {
        boolean hasTitle = !TextUtils.isEmpty(title);
        boolean hasMessage = !TextUtils.isEmpty(message);
        if (hasTitle && hasMessage) {
            return title + ": " + message;
        } else if (hasTitle) {
            return title;
        } else if (hasMessage) {
            return message;
        }
        return "";
    }

    /**
     * Shows the error snackbar for a code posted by APIUtils: -1 server error, -2 timeout or no
     * connection, -3 auth failure, -4 network error, -5 parse error, -100 anything else.
     */
    public static void handleVolleyErrors(Context context, CoordinatorLayout layout, int code) {
        if (layout == null) {
            Log.w(TAG, "no snackbar layout for volley error " + code);
            return;
        }
        if (code >= 0) {
            // Not an error code.
            return;
        }
        // The layout belongs to the activity, whose resources carry the chosen language.
        Context resourcesContext = layout.getContext() != null ? layout.getContext() : context;
        int messageRes;
        switch (code) {
            case -2:
                messageRes = R.string.network_massage;
                break;
            case -4:
                messageRes = R.string.bad_connection;
                break;
            case -1:
            case -3:
            case -5:
            case -100:
            default:
                messageRes = R.string.error;
                break;
        }
        showCustomSnackBarError(context, layout, resourcesContext.getString(R.string.alert),
                resourcesContext.getString(messageRes), null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Validation and misc

    /**
     * True when the device has a connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state is unknown; let the request try.
            Log.e(TAG, "cannot read the network state", e);
            return true;
        }
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Letters (any script, Arabic included) and spaces, with at least one letter.
     */
    public static boolean validateName(String name) {
        return name != null && name.trim().length() > 0 && NAME_PATTERN.matcher(name).matches();
    }

    public static boolean validatePassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * True when the package is installed.
     */
    public static boolean isPackageExisted(Context context, String targetPackage) {
        if (context == null || targetPackage == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(targetPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies the stream (a picked image) into a new file in the cache directory and closes the
     * stream. The file extension follows the image type found in the first bytes.
     */
    public static File convertInputStreamToFile(Context context, InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException("no input stream");
        }
        BufferedInputStream in = new BufferedInputStream(inputStream);
        try {
            byte[] header = new byte[12];
            in.mark(header.length);
            int headerLength = 0;
            int read;
            while (headerLength < header.length
                    && (read = in.read(header, headerLength, header.length - headerLength)) != -1) {
                headerLength += read;
            }
            in.reset();

            File file = File.createTempFile("upload_", imageExtension(header, headerLength), context.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
            return file;
        } finally {
            in.close();
        }
    }

    private static String imageExtension(byte[] header, int length) {
        if (length >= 8 && (header[0] & 0xFF) == 0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
            return ".png";
        }
        if (length >= 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8') {
            return ".gif";
        }
        if (length >= 12 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P') {
            return ".webp";
        }
        return ".jpg";
    }

    /**
     * Draws the text on a transparent bitmap just big enough for it (textSize in pixels).
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        if (text == null) {
            text = "";
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent();
        int width = (int) (paint.measureText(text) + 0.5f);
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Lower-case ISO 3166 country code of the SIM, else of the mobile network, else of the device
     * locale. Never null (may be "").
     */
    public static String getUserCountry(Context context) {
        try {
            TelephonyManager telephonyManager = context == null ? null
                    : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCountry = telephonyManager.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) {
                    return simCountry.toLowerCase(Locale.US);
                }
                // The network country is unreliable on CDMA phones.
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountry = telephonyManager.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        return networkCountry.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read the telephony country", e);
        }
        String localeCountry = Locale.getDefault().getCountry();
        return localeCountry == null ? "" : localeCountry.toLowerCase(Locale.US);
    }
}
