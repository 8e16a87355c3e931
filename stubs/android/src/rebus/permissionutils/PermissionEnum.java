/*
 * Stand-in for the PermissionUtils library enum rebus.permissionutils.PermissionEnum (the library
 * is not served by any registry). Written from the app's calls only: each constant carries its
 * Android permission string, which toString() returns.
 */
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }

    /** The constant for an Android permission string, or null if there is none. */
    static PermissionEnum fromManifestPermission(String permission) {
        for (PermissionEnum value : values()) {
            if (value.permission.equals(permission)) {
                return value;
            }
        }
        return null;
    }
}
