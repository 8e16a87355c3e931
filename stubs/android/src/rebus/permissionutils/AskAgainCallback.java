/*
 * Stand-in for the PermissionUtils library interface rebus.permissionutils.AskAgainCallback.
 * PermissionManager calls it before asking again for a permission the user refused before; the
 * app answers through UserResponse.result(true = ask again, false = do not ask).
 */
package rebus.permissionutils;

public interface AskAgainCallback {

    void showRequestPermission(UserResponse response);

    interface UserResponse {
        void result(boolean askAgain);
    }
}
