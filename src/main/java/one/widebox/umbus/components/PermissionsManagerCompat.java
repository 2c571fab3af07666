package one.widebox.umbus.components;

public class PermissionsManagerCompat {

    /**
     * The outcome of a permission request.
     */
    public interface OnPermissionsCallback {
        void hasPermissions();

        void noPermissions();
    }
}
