/*
 * Extends ImageView to fetch a bitmap from a URL on a new thread and set it on the UI thread
 * through the given Activity. Only the latest requested URL may set its image: each call records
 * its URL, and a finished download is dropped if a newer URL was asked for.
 */
package com.fentetor.racemonitor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteImageView extends ImageView {

    /**
     * Volatile so the worker threads see the newest URL written on the calling thread.
     */
    private volatile String requestedUrl = "";

    public RemoteImageView(Context context, AttributeSet attr, int defstyle)
    {
        super(context, attr, defstyle);
    }

    public RemoteImageView(Context context)
    {
        // Both shorter constructors end in the three-argument one, with null attributes and style
        // 0.
        this(context, null);
    }

    public RemoteImageView(Context context, AttributeSet attr)
    {
        this(context, attr, 0);
    }

    public void setImageURI(final Activity activity, final String inputURL)
    {
        requestedUrl = inputURL;

        new Thread()
        {
            public void run()
            {
                try
                {
                    URL url = new URL(inputURL);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // If the data is not an image, decodeStream returns null and
                    // setImageBitmap(null) clears the view.
                    final Bitmap bm = BitmapFactory.decodeStream(is);
                    is.close();

                    if (!inputURL.equals(requestedUrl)) {
                        // url request has been updated
                        return;
                    }

                    activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Checked again here, as a newer URL may have been requested meanwhile.
                            if (inputURL.equals(requestedUrl))
                                setImageBitmap(bm);
                        }
                    });
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } .start();
    }
}
