/*
 * Stand-in for the PermissionUtils library interface rebus.permissionutils.FullCallback: the
 * outcome of PermissionManager.ask(), split into granted, denied, denied-forever (refused with
 * "don't ask again") and asked (the permissions shown in the system request).
 */
package rebus.permissionutils;

import java.util.ArrayList;

public interface FullCallback {

    void result(ArrayList<PermissionEnum> permissionsGranted,
                ArrayList<PermissionEnum> permissionsDenied,
                ArrayList<PermissionEnum> permissionsDeniedForever,
                ArrayList<PermissionEnum> permissionsAsked);
}
