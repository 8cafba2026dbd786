/*
 * Builds and shows one-off AlertDialogs with a title and message, either an OK-only alert or a
 * confirm-or-cancel alert. Each passes only its main button's click to the optional listener.
 */
package com.fentetor.racemonitor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtils {

    public static void showOKAlert(Context context, String title, String message, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                // OK is the negative button, so the listener receives
                // DialogInterface.BUTTON_NEGATIVE as id; setCancelable(true) lets back dismiss the
                // dialog without calling it.
                public void onClick(DialogInterface dialog,int id) {
                    if (onClickListener != null)
                        onClickListener.onClick(dialog, id);
                }
            });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showConfirmCancelAlert(Context context, String title, String message, String confirmButtonTitle, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Cancel gets no listener, so it only closes the dialog; just the confirm button reaches
        // the caller's listener, with BUTTON_POSITIVE as id.
        builder
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .setNegativeButton("Cancel", null)
            .setPositiveButton(confirmButtonTitle,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    if (onClickListener != null)
                        onClickListener.onClick(dialog, id);
                }
            });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
