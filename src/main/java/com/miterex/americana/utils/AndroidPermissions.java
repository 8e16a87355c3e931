/*
 * Checks and requests the fine-location permission through PermissionManager and shows dialogs
 * around that request. checkPermission reads the current grants and returns only the fine-location
 * state. askForLocationPermissions starts a request under key 801, sends any ask-again prompt to
 * showDialog and passes the outcome to the callback the caller supplies. result lists that outcome
 * in a dialog, but only when this instance is passed as the callback. Every dialog is built on the
 * Context given to the constructor.
 */
package com.miterex.americana.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.FullCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.PermissionUtils;

public class AndroidPermissions extends AppCompatActivity implements FullCallback {

    Context context;

    public AndroidPermissions(Context context) {
        this.context = context;
    }

    /**
     * Coarse location is only printed. The return value depends on fine location alone, so a
     * device that grants only coarse location gets false.
     */
    public boolean checkPermission() {
        PermissionEnum coarseLocation = PermissionEnum.ACCESS_COARSE_LOCATION;
        PermissionEnum fineLocation = PermissionEnum.ACCESS_FINE_LOCATION;
        boolean granted = PermissionUtils.isGranted(context, PermissionEnum.ACCESS_FINE_LOCATION);
        System.out.print(coarseLocation.toString() + " isGranted [" + PermissionUtils.isGranted(context, coarseLocation) + "]");
        System.out.print(fineLocation.toString() + " isGranted [" + granted + "]");
        return granted;
    }

    public void askForLocationPermissions(FullCallback fullCallback) {
        // Key 801 tags this request so that handleResult can match incoming results to it.
        // askAgain(true) makes the library consult the ask-again callback, which defers to
        // showDialog.
        PermissionManager.with(context).key(801)
                .permission(PermissionEnum.ACCESS_FINE_LOCATION)
                .askAgain(true)
                .askAgainCallback(new AskAgainCallback() {
                    @Override
                    public void showRequestPermission(final UserResponse response) {
                        showDialog(response);
                    }


                }).callback(fullCallback).ask();
    }

    /**
     * Not cancelable, so back presses and outside taps cannot close it without an answer. OK tells
     * the library to ask again, and NOT NOW tells it not to.
     */
    private void showDialog(final AskAgainCallback.UserResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("Permission needed")
                .setMessage("This app really need to use this permission, you wont to authorize it?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        response.result(true);
                    }
                })
                .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        response.result(false);
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The library learns of the system's grant results only through this call, so the pending
        // request depends on it to reach its callback.
        PermissionManager.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void result(ArrayList<PermissionEnum> permissionsGranted,
                       ArrayList<PermissionEnum> permissionsDenied,
                       ArrayList<PermissionEnum> permissionsDeniedForever,
                       ArrayList<PermissionEnum> permissionsAsk) {
        // Labels are added in a fixed order: granted, denied, denied forever, then asked. For
        // example, a single granted permission gives one item, its enum text followed by "
        // [Granted]".
        List<String> permissionLabels = new ArrayList<>();

        for (PermissionEnum p : permissionsGranted)
            permissionLabels.add(p.toString() + " [Granted]");

        for (PermissionEnum p : permissionsDenied)
            permissionLabels.add(p.toString() + " [Denied]");

        for (PermissionEnum p : permissionsDeniedForever)
            permissionLabels.add(p.toString() + " [DeniedForever]");


        for (PermissionEnum p : permissionsAsk)
            permissionLabels.add(p.toString() + " [Asked]");

        // The array is sized exactly, so toArray fills it in place rather than allocating a new
        // one.
        String[] permissionsArray = new String[permissionLabels.size()];
        permissionsArray = permissionLabels.toArray(permissionsArray);

        new AlertDialog.Builder(context)
                .setTitle("Permission result")
                .setItems(permissionsArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
