/*
 * Shows a plain message dialog on top of the given Activity.
 */
package com.dalmevex.stplayer.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Utils {

    /**
     * Shows the message in an alert whose OK button closes it.
     */
    public static void ShowErrorAlert(Activity activity, String message) {
        // The builder gets the Activity rather than an application context because the dialog
        // attaches to that activity's window; show() both creates the dialog and displays it.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only closes the dialog; OK runs no other action.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
