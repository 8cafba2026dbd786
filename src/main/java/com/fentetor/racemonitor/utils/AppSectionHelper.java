/*
 * Picks a background image for an app section, falling back to two bundled generic images and
 * fetching missing ones in the background. The JSON that HttpPostRequest.fetchLocalData returns
 * for the AppSections URL holds a "Sections" array, each entry with an "ID" and an "Images" array
 * of name prefixes, plus a "GenericImages" array. imageForSection turns each prefix into a device
 * file name and looks for a bundled resource or a saved JPEG in the files directory. It queues the
 * rest for DownloadImagesTask and returns a random available image. When no data was found,
 * notifyAppSectionDataCached repeats the lookup later so the downloads start.
 */
package com.fentetor.racemonitor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSectionHelper {

    private static AppSectionHelper instance;
    /**
     * Set when a read found no data; notifyAppSectionDataCached acts only while it is true.
     */
    private boolean mPendingAppSectionData;

    protected AppSectionHelper() {
        mPendingAppSectionData = false;
    }

    public static AppSectionHelper getInstance() {
        if (instance == null) {
            instance = new AppSectionHelper();
        }
        return instance;
    }

    /**
     * Re-reads and parses the JSON on every call; with no data the list is empty.
     */
    public ArrayList<JSONObject> getAppSections(Context fContext) {
        JSONObject appSectionObject = getCachedAppSectionData(fContext);
        if (appSectionObject == null) {
            return new ArrayList<JSONObject>();
        }

        JSONArray array = appSectionObject.optJSONArray("Sections");
        ArrayList<JSONObject> appSections = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject sectionObject = array.optJSONObject(i);
            appSections.add(sectionObject);
        }
        return appSections;
    }

    public ArrayList<String> getImageNamesForSectionId(Context fContext, int aSectionID) {
        ArrayList<JSONObject> sections = getAppSections(fContext);
        // Section id 0 means all images: generic ones first, then every section's in order, with
        // duplicates kept. For example, GenericImages ["g"] and one section with Images ["a", "b"]
        // give ["g", "a", "b"].
        if (aSectionID == 0) {
            ArrayList<String> images = new ArrayList<String>();
            ArrayList<String> genericImages = getAppSectionGenericImages(fContext);
            images.addAll(genericImages);
            // each section's "Images" is an array of image prefixes
            for (int i = 0; i < sections.size(); i++) {
                JSONObject section = sections.get(i);
                JSONArray array = section.optJSONArray("Images");
                for (int j = 0; j < array.length(); j++) {
                    String prefix = array.optString(j);
                    images.add(prefix);
                }
            }
            return images;
        } else {
            // find the section which has the matching id
            for (int i = 0; i < sections.size(); i++) {
                JSONObject section = sections.get(i);
                // A section without an "ID" reads as -1, so it matches no positive id; if no
                // section matches, null is returned and imageForSection falls back to the generic
                // list.
                int sectionId = section.optInt("ID", -1);
                if (sectionId == aSectionID) {
                    ArrayList<String> imageNames = new ArrayList<String>();
                    JSONArray array = section.optJSONArray("Images");
                    for (int j = 0; j < array.length(); j++) {
                        String prefix = array.optString(j);
                        imageNames.add(prefix);
                    }
                    return imageNames;
                }
            }
            return null;
        }
    }

    public void notifyAppSectionDataCached(final Context fContext) {
        if (mPendingAppSectionData) {
            // A Handler made with no arguments uses the calling thread's Looper, so this must run
            // on a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The returned drawable is discarded; the call is made for the downloads it
                    // starts. The flag is cleared afterwards, so even if there is still no data
                    // then, the flag stays false until another read finds none.
                    imageForSection(fContext, 0);
                    mPendingAppSectionData = false;
                }
            }, 500);
        }
    }

    public JSONObject getCachedAppSectionData(Context fContext) {
        // The lookup is keyed by the AppSections URL under the current API host.
        String url = SettingsUtils.getAPIHost() + "/v2/Info/AppSections";

        HttpPostRequest task = new HttpPostRequest(fContext, url);
        String results = task.fetchLocalData(url);
        // Only a missing or empty result marks data as pending; unparseable JSON below returns
        // null without setting the flag.
        if ( results == null || results.equals("") ) {
            mPendingAppSectionData = true;
            return null;
        }

        try {
            JSONObject appSectionObject = new JSONObject(results);
            return appSectionObject;
        } catch (Exception e) {
        }

        return null;
    }

    public ArrayList<String> getAppSectionGenericImages(Context fContext) {
        JSONObject appSectionObject = getCachedAppSectionData(fContext);
        if (appSectionObject == null)
            return new ArrayList<String>();

        JSONArray array = appSectionObject.optJSONArray("GenericImages");
        ArrayList<String> appSectionGenericImages = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            String image = array.optString(i);
            appSectionGenericImages.add(image);
        }
        return appSectionGenericImages;
    }

    public Drawable imageForSection(Context fContext, int aSectionID) {
        ArrayList<String> imageNames = getImageNamesForSectionId(fContext, aSectionID);
        if (imageNames == null || imageNames.size() == 0) // if no images for given sectionId, default to generic list
            imageNames = getAppSectionGenericImages(fContext);

        // sort the imagePrefix's that we'd like and determine what needs downloading
        ArrayList<String> availableImages = new ArrayList<String>();
        ArrayList<String> requestImages = new ArrayList<String>();
        for (int i = 0; i < imageNames.size(); i++) {
            String imagePrefix = imageNames.get(i);
            // On a phone the name gains "_phone", so prefix "track" is looked for as resource
            // track_phone or file track_phone.jpg; on a tablet it stays "track".
            String deviceImageName = getFileNameForPrefix(fContext, imagePrefix);

            boolean foundImage = false;
            // A bundled resource is preferred over a downloaded file; 0 means no resource by that
            // name.
            int imageResourceId = Style.getStyle().getResourceIdentifier(fContext.getResources(), deviceImageName);
            if (imageResourceId != 0) {
                availableImages.add(imagePrefix);
                foundImage = true;
            }
            if (!foundImage && new File(fContext.getFilesDir(), deviceImageName + ".jpg").exists()) {
                availableImages.add(imagePrefix);
                foundImage = true;
            }

            if (!foundImage) {
                // we need to download this image
                requestImages.add(imagePrefix);
            }
        }

        // if necessary, download the missing images and use the generic set for now
        boolean appSectionGenericImagesRequested = false;
        // For id 0, or when nothing is on the device yet, the list is replaced by the baked-in
        // generic names, so the result is bg_generic_1 or bg_generic_2. Example on a phone:
        // section 5 lists "track" with no resource and no track_phone.jpg, so "track" is queued
        // and a generic image is shown; once the file is saved, a later call can return it.
        if (availableImages.size() == 0 || aSectionID == 0) {
            appSectionGenericImagesRequested = true;

            // Downloads run asynchronously, so files queued here are not yet on disk when this
            // call picks its image.
            downloadImages(fContext, requestImages);

            availableImages.clear();
            ArrayList<String> existingImages = getExistingAppSectionGenericImages(fContext);
            availableImages.addAll(existingImages);

            if (availableImages.size() == 0) {
                ArrayList<String> bakedInGenericImages = getBakedInGenericImages();
                availableImages.addAll(bakedInGenericImages);
            }
        }


        if (requestImages.size() > 0 && !appSectionGenericImagesRequested) { // Only request the images if we've not just done so above
            downloadImages(fContext, requestImages);
        }

        // select and return a random image from the list
        int randomImageIdx = new Random().nextInt(availableImages.size());
        // The index from nextInt runs from 0 to size-1; the list is never empty here, since it
        // holds either at least one found image or the two baked-in names.
        String randomImagePrefix = availableImages.get(randomImageIdx);
        String randomDeviceImageName = getFileNameForPrefix(fContext, randomImagePrefix);

        // prefer a bundled resource, fall back to a downloaded file
        try {
            Resources r = fContext.getResources();
            int identifier = Style.getStyle().getResourceIdentifier(r, randomDeviceImageName);
            // getDrawable throws when the identifier is 0, which sends control to the file path
            // below; createFromPath returns null if that file cannot be decoded.
            return r.getDrawable(identifier);
        } catch (Exception e) {
            Drawable d = Drawable.createFromPath(new File(fContext.getFilesDir(), randomDeviceImageName + ".jpg").getPath());
            return d;
        }
    }

    private String getFileNameForPrefix(Context fContext, String imagePrefix) {
        String fimageFileName;
        if (SettingsUtils.isTabletDevice(fContext))
            fimageFileName = imagePrefix;
        else
            fimageFileName = imagePrefix + "_phone";
        return fimageFileName;
    }

    /**
     * Returns the same two baked-in names as getBakedInGenericImages.
     */
    private ArrayList<String> getExistingAppSectionGenericImages(Context fContext) {
        return getBakedInGenericImages();
    }

    private ArrayList<String> getBakedInGenericImages() {
        ArrayList<String> images = new ArrayList<String>();
        images.add("bg_generic_1");
        images.add("bg_generic_2");
        return images;
    }

    private void downloadImages(Context fContext, ArrayList<String> imagePrefixes) {
        // Starts one AsyncTask per missing image and skips prefixes whose file already exists.
        String resolutionStr = getResolutionString(fContext);
        String merchantId = SettingsUtils.getAPIToken();
        String tabletStr = "false";
        if (SettingsUtils.isTabletDevice(fContext))
            tabletStr = "true";

        for (int i = 0; i < imagePrefixes.size(); i++) {
            String apiImagePrefix = imagePrefixes.get(i);
            String imagePrefix = getFileNameForPrefix(fContext, apiImagePrefix);
            String fimageFileName = imagePrefix;

            // check if file exists
            File imageFile = new File(fContext.getFilesDir(), fimageFileName + ".jpg");
            if (imageFile.exists()) {
                continue;
            }

            // download on another thread
            String urlStr = "/v2/Info/BackgroundImage?apiToken=%s&prefix=%s&deviceType=2&tablet=%s&resolution=%s";
            // The server gets the prefix without "_phone" plus the tablet flag, while the saved
            // file uses the suffixed name.
            String path = String.format(urlStr, merchantId, apiImagePrefix, tabletStr, resolutionStr);
            String imageUrl = String.format("%s%s", SettingsUtils.getAPIHost(), path);

            final DownloadImagesTask downloadImagesTask = new DownloadImagesTask(imageFile.getPath());
            downloadImagesTask.execute(imageUrl);
        }
    }

    private String getResolutionString(Context fContext) {
        int densityDpi = fContext.getResources().getDisplayMetrics().densityDpi;
        // Only the exact low, medium and high densities (120, 160, 240 dpi) map to their names;
        // any other value, such as 213 or 320, asks for xhdpi.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
        }
        return "xhdpi";
    }


    /**
     * Downloads one URL to a Bitmap on a worker thread, then writes it as JPEG to the given path
     * in onPostExecute, which runs on the main thread.
     */
    public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {
        private String mFileName;

        public DownloadImagesTask(String fileName) {
            mFileName = fileName;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return download_Image(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download yields null and writes no file, so the image is still missing at
            // the next request. Quality 100 is the highest JPEG quality.
            if (result == null)
                return;
            try {
                FileOutputStream out = new FileOutputStream(mFileName);
                result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                Log.e(toString(), "save exception: " + e.toString());
            }
        }

        private Bitmap download_Image(String url) {
            Bitmap bm = null;
            try {
                // getResponseCode sends the request; on a 301, 302 or 303, the Location header is
                // opened as a new connection, one hop only.
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                int responseCode = con.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode==HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode==HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode==HttpURLConnection.HTTP_SEE_OTHER) {

                        String location = con.getHeaderField("Location");
                        URL newUrl = new URL(location);
                        con = (HttpURLConnection) newUrl.openConnection();
                    }
                }
                con.connect();
                // For an error status, getInputStream throws; that is caught below and gives a
                // null bitmap, and decodeStream also returns null for data that is not an image.
                InputStream in = con.getInputStream();
                bm = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e(toString(), "download image exception: " + e.toString());
            }
            return bm;
        }
    }


}
