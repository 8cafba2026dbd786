/*
 * Info page: shows the race schedule HTML in a WebView using the current style's colors, and has a
 * results button that opens ResultsRaceActivity for this race. The loading state comes from
 * showProgressBar, which hides the web view and results. setRaceInformation, through setHtml,
 * removes the progress bar and shows the content. showErrorMessage replaces the progress bar with
 * text. The error message's visibility is separate, so callers clear it with hideErrorMessage.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.ResultsRaceActivity;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

public class RaceInfoInformation extends RelativeLayout
{
    public RaceInfoInformation(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.race_info_information, this);

        mWeb = (WebView)findViewById(R.id.webview);
        mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        mResultsContainer = (RelativeLayout)findViewById(R.id.results_container);
        
        mResultsButton = (Button)findViewById(R.id.results_button);
        mResultsButton.setOnClickListener(resultsClickListener);
        
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mFailedMessage = (TextView)findViewById(R.id.failed_message);
        
        IStyle style = Style.getStyle();
        
        mResultsContainer.setBackgroundColor(style.darkBackgroundColor());
        
        mResultsButton.setTextColor(style.primaryFontColor());
    }
    
    public void hideProgressBar()
    {
        mProgressBar.setVisibility(View.GONE);        
    }
    
    /**
     * Does not touch the error message; RaceInfo.loadRaceInfo calls hideErrorMessage next to this.
     */
    public void showProgressBar()
    {
    	mWeb.setVisibility(View.GONE);
        mResultsContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }
    
    public void showErrorMessage(String message)
    {
        hideProgressBar();
        mFailedMessage.setText(message);
        mFailedMessage.setVisibility(View.VISIBLE);
    }
    
    public void hideErrorMessage()
    {
        mFailedMessage.setVisibility(View.GONE);
    }
    
    /**
     * Wraps the fragment in a whole document whose body text and links use the style's text color
     * on its background color. The content is declared and loaded as UTF-8 with a null base URL.
     */
    public void setHtml(String html)
    {
    	hideProgressBar();
        
        IStyle style = Style.getStyle();
        
        String backgroundHexColor = style.raceScheduleWebviewBackgroundHexColor();
        String textHexColor = style.raceScheduleWebviewTextHexColor();
        
        html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
            "<style>a, a:visited { color: " + textHexColor + "; } </style>" +
        	"</head><body style=\"color: " + textHexColor + "; background-color: " + backgroundHexColor + ";\">" +
    		html + "</body></html>";
        
    	mWeb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        mWeb.setVisibility(View.VISIBLE);
    }
    
    /**
     * hasResults is unboxed, so it must not be null. RaceInfo passes the result of optBoolean,
     * which never is.
     */
    public void setRaceInformation(int raceID, String scheduleHtml, Boolean hasResults)
    {
        mRaceID = raceID;
        
        setHtml(scheduleHtml);
        
        int resultsContainerVisibility = View.GONE;
        
        if (hasResults)
        {
            resultsContainerVisibility = View.VISIBLE;
        }
        
        mResultsContainer.setVisibility(resultsContainerVisibility);
    }
    
    /**
     * Sends the stored race id, which is 0 until setRaceInformation runs, with the fixed title
     * "Race Results".
     */
    public OnClickListener resultsClickListener = new OnClickListener() 
    {                
        @Override
        public void onClick(View v) 
        {
            Intent intent = new Intent(getContext(), ResultsRaceActivity.class);
            intent.putExtra("raceID", mRaceID);
            intent.putExtra("name", "Race Results");
            getContext().startActivity(intent);
        }        
    };
    
    private int mRaceID = 0;
    
    private WebView mWeb;
    private RelativeLayout mResultsContainer;
    private Button mResultsButton;
    private ProgressBar mProgressBar;
    private TextView mFailedMessage;
}
