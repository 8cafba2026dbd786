/*
 * Shared base for requests: it keeps a listener set, fans out callbacks and runs a file cache
 * keyed by the MD5 of the URL. Each notify method calls every listener, posting to the UI thread
 * when the context is an Activity and calling directly otherwise. storeLocalData writes the body
 * to "<hash>.txt" in the app cache directory and records the write time under the same hash in a
 * private SharedPreferences file. cacheIsValid compares that time to a window, and fetchLocalData
 * reads the file back. mCtx must be set by the subclass before any cache or notify call.
 */
package com.fentetor.racemonitor.networking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fentetor.racemonitor.utils.MD5;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class HttpRequestBase {
	protected static final int BUFSIZE = 4096;
	protected static final int SMALL_BUFSIZE = 128;
	protected Context mCtx;
	/**
	 * A HashSet, so callbacks have no fixed order and a listener added twice is called once.
	 */
	private Set<DataListener> mListeners;
	public Boolean isCacheable = false;
	public int cacheMinutes = 5; // default 5 minutes
	public Boolean executeAlways = false;
	private static final String TAG = HttpRequestBase.class.getSimpleName();
	
	public HttpRequestBase() {
		mListeners = new HashSet<DataListener>();
	}
	
	public void addListener(DataListener listener) {
		mListeners.add(listener);
	}
	
	public void addListeners(Set<DataListener> listeners) {
		mListeners.addAll(listeners);
	}
	
	public void removeListener(DataListener listener) {
		mListeners.remove(listener);
	}
	
	public void removeAllListeners() {
		mListeners.clear();
	}
	
	public void notifyDataReceived(JSONObject results) {
		for(final DataListener uiListener : mListeners){
			final JSONObject uiData;
			uiData = results;
			// Without an Activity the listener runs on whatever thread called this method, such as
			// the request's worker thread.
			if(mCtx instanceof Activity){
			((Activity)mCtx).runOnUiThread(new Runnable() {
				public void run() {
					uiListener.dataReceived(uiData);
				}
			});
			}else{
				uiListener.dataReceived(uiData);
			}
		}
	}
	
	public void notifyRetreivalFailed() {
		for(final DataListener uiListener : mListeners){
			if(mCtx instanceof Activity){
				((Activity)mCtx).runOnUiThread(new Runnable() {
					public void run() {
						uiListener.retrievalFailed();
					}
				});
				}else{
					uiListener.retrievalFailed();
				}
			
		}
	}
	
	public void notifyNotAuthorized(JSONObject results) {
		for(final DataListener uiListener : mListeners){
			final JSONObject uiData;
			uiData = results;
			if(mCtx instanceof Activity){
			((Activity)mCtx).runOnUiThread(new Runnable() {
				public void run() {
					uiListener.notAuthorized(uiData);
				}
			});
			}else{
				uiListener.notAuthorized(uiData);
			}
		}
	}
	
	public void notifyCachedData(JSONObject results) {
		for(final DataListener uiListener : mListeners){
			final JSONObject uiData;
			uiData = results;
			if(mCtx instanceof Activity){
			((Activity)mCtx).runOnUiThread(new Runnable() {
				public void run() {
					uiListener.cachedDataRetrieved(uiData);
				}
			});
			}else{
				uiListener.cachedDataRetrieved(uiData);
			}
		}
	}
	
	/*
	 * Checks if the cache was set within the provided minutes
	 */
	public Boolean cacheIsValid(String url, int minutes) {
		SharedPreferences cachePrefs = mCtx.getSharedPreferences("com.fentetor.racemonitor.cache", Context.MODE_PRIVATE);
		// A missing key reads as 0, which means the URL was never cached.
		Long cacheDate = cachePrefs.getLong(MD5.hashString(url), 0);
		
		if (cacheDate == 0) {
			return false;
		}
		
		// Example: minutes 5 gives a cutoff 300000 ms before now; a cache written 4 minutes ago is
		// newer and valid, one written exactly 5 minutes ago is not.
		Long cacheTime = new Date().getTime() - (minutes * 60 * 1000);
		
		if (cacheDate > cacheTime) {
			return true;
		}
		
		return false;
	}
	
	public void setCacheDate(String url) {
		SharedPreferences cachePrefs = mCtx.getSharedPreferences("com.fentetor.racemonitor.cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cachePrefs.edit();
		editor.putLong(MD5.hashString(url), new Date().getTime());
		// commit writes synchronously, so the date is stored before storeLocalData writes the data
		// file.
		editor.commit();
	}
	
	public Boolean saveData(String fileName, String data) {
		// Uses the same file name as storeLocalData but leaves the cache date unchanged, so the
		// freshness window is not restarted.
		return writeDataToFile(mCtx, MD5.hashString(fileName) + ".txt", data);
	}
	
	public String fetchLocalData(String url) {
        String fileName = MD5.hashString(url) + ".txt";

        File file = new File(mCtx.getCacheDir(), fileName);
        if (file.exists()) {
            try {
                return readDataFromFile(fileName);
            } catch (Exception e) {
                Log.e(toString(), "fetchlocaldata: " + e.toString());
                // A file that fails to read is deleted, so the next call returns null instead of
                // failing again.
                file.delete();
                return null;
            }
        }

        return null;
    }
	
	public Boolean storeLocalData(String url, String data) {
		String fileName = MD5.hashString(url) + ".txt";
		setCacheDate(url);
		return writeDataToFile(mCtx, fileName, data);
    }
	
	protected String readDataFromFile(String fileName) throws IOException {
        File filePath = new File(mCtx.getCacheDir(), fileName);
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath), SMALL_BUFSIZE);
        // The file length is cast to int, and the whole file is read into one array of that size.
        int size = (int) filePath.length();
        byte[] bytes = new byte[size];
        int bytesRead = 0;
        int offset = 0;

        // read data in small chunks until the file is read
        while (offset < size && (bytesRead = inputStream.read(bytes, offset, Math.min(SMALL_BUFSIZE, size - offset))) != -1) {
                offset += bytesRead;
        }
        inputStream.close();

        // Decodes with the platform default charset, the same one getBytes uses in
        // writeDataToFile.
        String fileData = new String(bytes);

        return fileData;
    }
	
	protected Boolean writeDataToFile(Context ctx, String fileName, String data) {
		try {
			File file = new File(mCtx.getCacheDir(), fileName);
			// FileOutputStream overwrites any earlier file with this name rather than appending.
			FileOutputStream writer = new FileOutputStream(file);
			writer.write(data.getBytes());
			writer.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
	}

	protected String getResponseBody(InputStream inputStream) {
		// The reader decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				sb.append(line);
			}
		} catch (Exception e) {
			// A read error yields an empty string, which onPostExecute treats as a failure.
			return "";
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}

		return sb.toString();
	}
}
