package com.fentetor.racemonitor;

import android.app.Activity;
import android.content.Intent;

import com.fentetor.racemonitor.controls.ConnectControl;
import com.fentetor.racemonitor.notifications.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the local servers, has Robolectric create the application and the manifest's
 * launcher activity, lets it run, then follows the steps given in -Dsteps (separated by ";"):
 * click:TEXT, long:TEXT, touch:TEXT or hold:TEXT (a finger on the window), type:TEXT or type:HINT=TEXT,
 * menu:TITLE, back, wait:SECONDS, shot:NAME, and the push server's part: token:VALUE (a new push
 * token) and push:TITLE=TEXT (a message).
 * After each step it prints the texts on screen; at the end it saves target/start-phone.png (or
 * -tablet with -Dtablet=true). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		boolean tablet = Boolean.getBoolean("tablet");
		if (tablet) {
			RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land-xhdpi");
		}
		Servers.start();
		try {
			Servers.startTiming();
		} catch (IllegalStateException e) {
			System.out.println("timing server not started: " + e.getMessage());
		}
		// Direct Connection dials the saved address, else one the code names: here it is the local feed 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.fentetor.racemonitor.prefs", 0).edit()
				.putString(ConnectControl.IP_KEY, "127.0.0.1").putString(ConnectControl.PORT_KEY, "50001").commit();
		Driver driver = new Driver();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (System.getProperty("uri") != null) {
			launch.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(System.getProperty("uri")));
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		driver.start(launcher, launch);
		driver.idle(Long.getLong("seconds", 4) * 1000);
		report(driver, "started " + launcher.getSimpleName());
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			if (step.startsWith("click:")) {
				driver.click(arg);
			} else if (step.startsWith("long:")) {
				driver.longClick(arg);
			} else if (step.startsWith("touch:") || step.startsWith("hold:")) {
				driver.press(arg, step.startsWith("hold:") ? 1000 : 0);
			} else if (step.startsWith("type:")) {
				driver.type(arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : "", arg.substring(arg.indexOf('=') + 1));
			} else if (step.startsWith("menu:")) {
				driver.menu(arg);
			} else if (step.equals("back")) {
				driver.back();
			} else if (step.startsWith("wait:")) {
				driver.idle((long) (Double.parseDouble(arg) * 1000));
			} else if (step.startsWith("token:")) {
				Robolectric.setupService(FCMMessagingService.class).onNewToken(arg);
			} else if (step.startsWith("push:")) {
				Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(null,
						new RemoteMessage.Notification(arg.substring(0, Math.max(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1))));
			} else if (step.startsWith("shot:")) {
				driver.screenshot("target/" + arg + ".png");
				continue;
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			driver.idle(1500);
			report(driver, step);
		}
		driver.screenshot(tablet ? "target/start-tablet.png" : "target/start-phone.png");
	}

	private static void report(Driver driver, String step) {
		System.out.println("== " + step + " -> " + driver.top().getClass().getSimpleName()
				+ (driver.top() instanceof com.actionbarsherlock.app.SherlockFragmentActivity
						? " [" + ((com.actionbarsherlock.app.SherlockFragmentActivity) driver.top()).getSupportActionBar().getTitle() + "]" : ""));
		System.out.println(driver.texts());
		if (driver.toast() != null) {
			System.out.println("toast: " + driver.toast());
		}
		for (Intent intent : driver.sentIntents) {
			System.out.println("sent intent: " + intent + " " + intent.getExtras());
		}
		driver.sentIntents.clear();
	}
}
