/*
 * A form for entering the IP address and port of a timing source. It fills both fields from saved
 * preferences, and on Connect it saves the entered values back and opens TimingActivity with them
 * as string extras. The two key constants are shared between the read in the constructor and the
 * write in the click listener.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.TimingActivity;

public class ConnectControl extends RelativeLayout {
	public static final String IP_KEY = "kIPAddress";
	public static final String PORT_KEY = "kPortKey";
	
	private Context mCtx;
	private EditText mIPText;
	private EditText mPortText;

	public ConnectControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mCtx = context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.connect_control, this);

        Button button = (Button)this.findViewById(R.id.connect_button);
        button.setOnClickListener(connectListener);

        SharedPreferences settings = mCtx.getSharedPreferences( "com.fentetor.racemonitor.prefs", Context.MODE_PRIVATE );
        String ipString = settings.getString(ConnectControl.IP_KEY, "192.168.4.1");
        String portString = settings.getString(ConnectControl.PORT_KEY, "50000");
        
        mIPText = ((EditText)findViewById(R.id.ip_address_text));
        mPortText = ((EditText)findViewById(R.id.port_text));
        
        mIPText.setText(ipString);
        mPortText.setText(portString);
    }
	
	private View.OnClickListener connectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    	    Intent timingIntent = new Intent(mCtx, TimingActivity.class);
    	    // The values are passed as typed, without validation, under the extra names ipAddress
    	    // and port.
    	    timingIntent.putExtra("ipAddress", mIPText.getText().toString());
            timingIntent.putExtra("port", mPortText.getText().toString());

	        SharedPreferences settings = mCtx.getSharedPreferences( "com.fentetor.racemonitor.prefs", Context.MODE_PRIVATE );
	        SharedPreferences.Editor editor = settings.edit();

	        editor.putString(ConnectControl.IP_KEY, mIPText.getText().toString());
	        editor.putString(ConnectControl.PORT_KEY, mPortText.getText().toString());
	        // commit writes synchronously, so the values are stored before the timing screen
	        // starts.
	        editor.commit();
	        
    	    mCtx.startActivity(timingIntent);
        }
     };
}
