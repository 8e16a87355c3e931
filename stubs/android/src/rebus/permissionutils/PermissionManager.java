/*
 * Stand-in for the PermissionUtils library class rebus.permissionutils.PermissionManager. Written
 * from the app's calls only: a builder that asks for permissions through
 * ActivityCompat.requestPermissions when its Context is an Activity, and reports the outcome to
 * the FullCallback. The host activity must pass its onRequestPermissionsResult arguments to the
 * static handleResult, which completes the request with the same key (request code).
 */
package rebus.permissionutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    private static final int DEFAULT_KEY = 100;

    /** Requests waiting for handleResult, by request code. */
    private static final Map<Integer, PermissionManager> PENDING = new HashMap<>();

    private final Context context;
    private int key = DEFAULT_KEY;
    private final ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private boolean askAgain;
    private AskAgainCallback askAgainCallback;
    private FullCallback fullCallback;

    private final ArrayList<PermissionEnum> alreadyGranted = new ArrayList<>();
    private final ArrayList<PermissionEnum> asked = new ArrayList<>();

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager with(Context context) {
        return new PermissionManager(context);
    }

    public PermissionManager key(int key) {
        this.key = key;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public PermissionManager askAgain(boolean askAgain) {
        this.askAgain = askAgain;
        return this;
    }

    public PermissionManager askAgainCallback(AskAgainCallback askAgainCallback) {
        this.askAgainCallback = askAgainCallback;
        return this;
    }

    public PermissionManager callback(FullCallback fullCallback) {
        this.fullCallback = fullCallback;
        return this;
    }

    /**
     * Reports at once when everything is granted or the Context is not an Activity (then the
     * missing permissions count as denied). Otherwise, if askAgain is set and a permission was
     * refused before, the AskAgainCallback decides first; then the system request is made and
     * handleResult reports.
     */
    public void ask() {
        alreadyGranted.clear();
        asked.clear();
        final ArrayList<PermissionEnum> missing = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (PermissionUtils.isGranted(context, permission)) {
                alreadyGranted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            report(new ArrayList<PermissionEnum>(), new ArrayList<PermissionEnum>());
            return;
        }
        if (!(context instanceof Activity)) {
            report(missing, new ArrayList<PermissionEnum>());
            return;
        }
        final Activity activity = (Activity) context;
        boolean refusedBefore = false;
        for (PermissionEnum permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.toString())) {
                refusedBefore = true;
            }
        }
        if (askAgain && refusedBefore && askAgainCallback != null) {
            askAgainCallback.showRequestPermission(new AskAgainCallback.UserResponse() {
                @Override
                public void result(boolean askAgain) {
                    if (askAgain) {
                        request(activity, missing);
                    } else {
                        report(missing, new ArrayList<PermissionEnum>());
                    }
                }
            });
        } else {
            request(activity, missing);
        }
    }

    private void request(Activity activity, ArrayList<PermissionEnum> missing) {
        asked.clear();
        asked.addAll(missing);
        String[] names = new String[missing.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = missing.get(i).toString();
        }
        PENDING.put(key, this);
        ActivityCompat.requestPermissions(activity, names, key);
    }

    /** Pass the arguments of Activity.onRequestPermissionsResult here. */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager manager = PENDING.remove(requestCode);
        if (manager == null) {
            return;
        }
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        ArrayList<PermissionEnum> answered = new ArrayList<>();
        int n = permissions == null || grantResults == null ? 0 : Math.min(permissions.length, grantResults.length);
        for (int i = 0; i < n; i++) {
            PermissionEnum permission = PermissionEnum.fromManifestPermission(permissions[i]);
            if (permission == null) {
                continue;
            }
            answered.add(permission);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                manager.alreadyGranted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) manager.context, permissions[i])) {
                denied.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        // An interrupted request (no answers) leaves the asked permissions denied.
        for (PermissionEnum permission : manager.asked) {
            if (!answered.contains(permission)) {
                denied.add(permission);
            }
        }
        manager.report(denied, deniedForever);
    }

    private void report(ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> deniedForever) {
        if (fullCallback != null) {
            fullCallback.result(new ArrayList<>(alreadyGranted), denied, deniedForever,
                    new ArrayList<>(asked));
        }
    }
}
