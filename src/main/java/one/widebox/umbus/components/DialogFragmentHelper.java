/*
 * Builds and shows a two-button confirm dialog as a DialogFragment. The static helper copies the
 * title, message, listeners and cancel flags straight onto the fragment's fields and then shows it
 * under CONFIRM_TAG. The fragment builds the AlertDialog from those fields when it is created. It
 * reports a button press to the IDialogResultListener and a cancel (back key or outside touch) to
 * the OnCancelListener.
 */
package one.widebox.umbus.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import one.widebox.umbus.listener.IDialogResultListener;

public class DialogFragmentHelper {
    /**
     * The tag the fragment is shown under, so the FragmentManager can find it by this name.
     */
    private static final String CONFIRM_TAG = "confirm_dialog";

    /**
     * Shows a dialog with the title, the message and 確定/取消 buttons; the pressed button
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) goes to the listener.
     */
    public static void showConfirmDialog(FragmentManager fragmentManager, String title, String message,
                                         IDialogResultListener<Integer> listener, boolean cancelable,
                                         boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        // The values live only in the fragment object's fields, not in an arguments Bundle.
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.listener = listener;
        fragment.canceledOnTouchOutside = canceledOnTouchOutside;
        fragment.cancelListener = cancelListener;
        // setCancelable on a DialogFragment controls whether the back key can cancel it. Outside
        // touches are set separately on the Dialog in onCreateDialog.
        fragment.setCancelable(cancelable);
        fragment.show(fragmentManager, CONFIRM_TAG);
    }

    public static class ConfirmDialogFragment extends DialogFragment {
        private String title;
        private String message;
        private IDialogResultListener<Integer> listener;
        private boolean canceledOnTouchOutside;
        private DialogInterface.OnCancelListener cancelListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both buttons share this listener. which tells them apart, for example
            // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2.
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDataResult(which);
                    }
                }
            };
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("確定", onClick)
                    .setNegativeButton("取消", onClick)
                    .create();
            // Applied after create() because the flag belongs to the built Dialog, not to the
            // builder.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The button presses only dismiss the dialog and do not cancel it, so cancelListener
            // hears about back-key and outside-touch cancels, not about 確定 or 取消.
            super.onCancel(dialog);
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }
}
