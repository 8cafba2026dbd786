/*
 * Shows each broadcast it receives as a cancelable AlertDialog, using the intent's "title" and
 * "message" extras as the dialog's title and body.
 */
package com.fentetor.racemonitor.notifications;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        // The dialog is built on the receiving context, so that context must be able to host a
        // window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(true);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
