/*
 * Callback told either that permissions were granted or which ones were denied.
 */
package one.widebox.umbus.listener;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);
}
