/*
 * Fills a WebView with the bundled help.html asset, putting the device's diagnostics ID wherever
 * the page contains {deviceid}. If the asset cannot be read, it shows a short fallback message
 * with a link instead. A button below opens the FAQ page in another app.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HelpControl extends RelativeLayout {
	private Context mCtx;
	
	public HelpControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.help_control, this);
		
		WebView web = (WebView)findViewById(R.id.webview);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// Any exception while opening or reading the asset lands in the catch, which loads the
		// fallback text instead.
		try {
			AssetManager manager = mCtx.getAssets();
			InputStream inputStream = manager.open("help.html");

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";         
			StringBuilder stringBuilder = new StringBuilder();  

			// readLine drops line terminators, so each line is joined with a newline and text split
			// across lines keeps its word break.
			while ( (receiveString = bufferedReader.readLine()) != null ) {        
				stringBuilder.append(receiveString).append("\n");
			}
			bufferedReader.close();
			
			// Writes the whole page to the debug log, tagged with this view's toString.
			Log.d(this.toString(), stringBuilder.toString());
			
			String helpText = stringBuilder.toString();
			// Every occurrence of the placeholder is replaced, so the page can show the ID in more
			// than one place.
			helpText = helpText.replace("{deviceid}", "Diagnostics ID: " + SettingsUtils.getDeviceID(mCtx));
			
			web.loadDataWithBaseURL(null, helpText, "text/html", "utf-8", null);
		}
		catch (Exception ex) {
			web.loadData("Please visit <a href=\"http://www.lapinfo.example\">http://www.lapinfo.example</a> for help information", "text/html", "UTF-8");
		}
		
		((Button)findViewById(R.id.btnOpenWebsite)).setOnClickListener(openWebsiteClickListener);
	}
	
	private View.OnClickListener openWebsiteClickListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// ACTION_VIEW with an http URI hands the page to whichever installed app handles web
        	// links.
        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lapinfo.example/Home/FAQ"));  
        	mCtx.startActivity(i);
        }
    };
}
