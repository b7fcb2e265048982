/*
 * Holds one set of permissions, the action they guard, and the request code that matches a prompt
 * to its answer. request either runs the action at once or asks for the whole set. The host then
 * calls onGranted or onDenied for that code, and only onGranted runs the action.
 */
package utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Runs an action once its permissions are held, asking for them first when they are not. The
 * answer to the prompt reaches the host activity, which hands it to onGranted or onDenied.
 */
public class PermissionHelper {

    private final String[] permissions;
    private final Runnable action;
    private final int requestCode;

    public PermissionHelper(String[] permissions, Runnable action, int requestCode) {
        this.permissions = permissions;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void request(Activity activity) {
        for (String permission : permissions) {
            // As soon as one permission is missing, the whole array is requested. An empty array
            // skips the loop and runs the action directly.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        action.run();
    }

    public void onGranted(Activity activity) {
        // This does not check the permissions again; the caller decides from the result array that
        // they were granted.
        action.run();
    }

    public void onDenied(Activity activity) {
        // The message always names storage, whatever permissions this helper holds.
        Toast.makeText(activity, "This needs permission to write to your storage.", Toast.LENGTH_LONG).show();
    }
}
