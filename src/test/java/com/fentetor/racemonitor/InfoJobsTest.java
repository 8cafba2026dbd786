/*
 * Tests of the race info screens, Help and Settings, each driving the app through Driver against
 * responses from Servers. Server state is read back directly through raceInfo and Servers.post, so
 * a test can check that a tap reached the server and not just the screen. A push token and a paid
 * Plus purchase are set up only by the tests that need them, and the paid store is reset after
 * each test so no purchase carries into the next one.
 */
package com.fentetor.racemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.android.billingclient.api.PaidStore;
import com.fentetor.racemonitor.notifications.FCMMessagingService;
import com.fentetor.racemonitor.styles.LightStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoJobsTest {
	private final Driver driver = new Driver();
	/**
	 * The same application context the app uses, so SettingsUtils reads the same preferences and
	 * device ID the app writes.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		Servers.start();
	}

	@After
	public void unpaid() {
		// Clears the paid flag and any owned purchases left by a purchase test.
		PaidStore.reset();
	}

	/**
	 * The wait's result is ignored; if the row never shows, the following click fails instead with
	 * the screen's texts.
	 */
	private void home() {
		driver.start(HomeFrameActivity.class, new Intent());
		driver.waitFor(() -> driver.shows("Sunday Kart Cup"), 5000);
	}

	/** Taps the action bar's home icon, which opens the sliding menu, then the menu's row. */
	private void menu(String row) {
		// The home icon itself may not take clicks; the nearest clickable ancestor is what a tap
		// reaches.
		View v = driver.top().findViewById(android.R.id.home);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		driver.idle(800);
		driver.click(row);
	}

	/** Opens a directory race; its info screen (phone) or dialog (tablet) has loaded when the pager shows its pages. */
	private void openRace(String name) {
		driver.click(name);
		// Looked up in the shown window, so the tablet's dialog counts as well as the phone's
		// activity; "Loading" must be gone too, since the toggle can appear before the data.
		assertTrue(driver.waitFor(() -> driver.screen().findViewById(R.id.notifications_toggle) != null
				&& !driver.shows("Loading"), 5000));
		driver.idle(500);
	}

	private void token() {
		// Delivers a token as the messaging service would on a real device; tests that skip this
		// run with no push ID.
		Robolectric.setupService(FCMMessagingService.class).onNewToken("push-token-1");
		driver.idle(500);
	}

	private JSONObject raceInfo(int raceID) throws Exception {
		// Sends this app's device ID, so per-device fields such as Favorited,
		// SubscribedToNotifications and NameNotifications reflect what this test did in the app.
		return Servers.post("/v2/Race/RaceInfo", "raceID=" + raceID + "&deviceID=" + SettingsUtils.getDeviceID(app)).getJSONObject("Info");
	}

	private Intent sent(String action) {
		// Only intents bound outside the app land in sentIntents; a missing one fails the test
		// with an AssertionError.
		return driver.sentIntents.stream().filter(i -> action.equals(i.getAction())).findFirst().orElseThrow(AssertionError::new);
	}

	@Test
	public void phoneRaceInfoShowsScheduleAndOpensResults() {
		home();
		openRace("Sunday Kart Cup");
		WebView web = driver.top().findViewById(R.id.webview);
		// The schedule is loaded into the WebView as data, so the text is read from what was
		// passed in, not from a rendered page.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("final at 15:00"));
		assertEquals(View.GONE, driver.top().findViewById(R.id.subscription_container).getVisibility());
		driver.click("View Results");
		assertTrue(driver.top() instanceof ResultsRaceActivity);
		// Sunday Kart Cup is race 201, the ID the results screen must be opened with.
		assertEquals(201, driver.top().getIntent().getIntExtra("raceID", 0));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletRaceInfoDialogShowsUpsellAndSentNotifications() {
		home();
		openRace("Summer Sprint");
		assertTrue(driver.dialog() != null);
		// The tablet dialog hides the results section for a race that has none to show.
		assertEquals(View.GONE, driver.screen().findViewById(R.id.results_container).getVisibility());
		assertTrue(driver.shows("Entries close on Friday"));
		// Entry 0 is the home activity, which hosts the dialog on a tablet.
		driver.stack.get(0).recreate(); // the tablet turns: the dialog is made anew for the same race
		assertTrue(driver.waitFor(() -> driver.dialog() != null && driver.shows("Entries close on Friday"), 5000));
		driver.click("Subscribe");
		assertTrue(driver.top() instanceof SubscriptionOptionsActivity);
	}

	@Test
	public void favouriteStarAgreesWithServerAfterReload() throws Exception {
		home();
		openRace("Sunday Kart Cup");
		driver.click("Favorite");
		driver.idle(500);
		driver.back();
		openRace("Sunday Kart Cup");
		View star = driver.find("Favorite");
		// Index 0 is the left compound drawable; its source resource shows whether the star was
		// drawn as selected after the reload.
		assertEquals(R.drawable.favorite_selected, shadowOf(((android.widget.TextView) star).getCompoundDrawables()[0]).getCreatedFromResId());
		assertTrue(raceInfo(201).getBoolean("Favorited"));
	}

	@Test
	public void notificationsToggleIsSavedAndReadBack() throws Exception {
		token();
		home();
		openRace("Sunday Kart Cup");
		assertTrue(driver.shows("No notifications"));
		driver.top().findViewById(R.id.notifications_toggle).performClick();
		// The toggle saves in the background, so the server is polled; a failed read counts as not
		// yet saved.
		assertTrue(driver.waitFor(() -> { try { return raceInfo(201).getBoolean("SubscribedToNotifications"); } catch (Exception e) { return false; } }, 3000));
		driver.back();
		openRace("Sunday Kart Cup");
		assertTrue(((ToggleButton) driver.top().findViewById(R.id.notifications_toggle)).isChecked());
	}

	@Test
	public void withoutPushIdTheToggleIsOff() {
		home();
		openRace("Sunday Kart Cup");
		ToggleButton toggle = driver.top().findViewById(R.id.notifications_toggle);
		// The toggle must be both disabled and unchecked.
		assertFalse(toggle.isEnabled() || toggle.isChecked());
		assertTrue(driver.shows("Push notifications are currently disabled"));
	}

	@Test
	public void nameAlertsAfterBuyingPlus() throws Exception {
		PaidStore.pay();
		token();
		driver.start(UpgradeActivity.class, new Intent());
		// Purchase stays disabled until the store has answered; the result is not checked here,
		// and the purchase is confirmed below through SettingsUtils.isPlus.
		driver.waitFor(() -> driver.find("Purchase").isEnabled(), 3000);
		driver.click("Purchase");
		assertTrue(driver.waitFor(() -> SettingsUtils.isPlus(app), 3000));
		driver.click("OK");
		home();
		openRace("Sunday Kart Cup");
		// Two page turns reach the name-alert page.
		driver.click("Next page");
		driver.click("Next page");
		// Adding with an empty field shows an error dialog instead of sending anything.
		driver.click("Add");
		assertTrue(driver.shows("You must enter a name to add."));
		driver.click("OK");
		for (String name : new String[] {"Ann Lee", "Bob Ray"}) {
			driver.type("Racer name", name);
			driver.click("Add");
			// The wait's result is not asserted; the server check at the end confirms the names.
			driver.waitFor(() -> driver.shows(name), 3000);
		}
		// Tapping a name opens an AlertDialog; its positive button confirms the removal.
		driver.click("Ann Lee");
		((AlertDialog) driver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(driver.waitFor(() -> !driver.shows("Ann Lee"), 3000));
		assertTrue(driver.shows("Bob Ray"));
		// The server must hold exactly the one name left, so the removal reached it, not just the
		// list on screen.
		JSONArray names = raceInfo(201).getJSONArray("NameNotifications");
		assertEquals(1, names.length());
		assertEquals("Bob Ray", names.getJSONObject(0).getString("Name"));
	}

	@Test
	public void nameAlertFormStaysOffForPlusWithoutPushId() {
		PaidStore.pay();
		driver.start(UpgradeActivity.class, new Intent());
		driver.waitFor(() -> driver.find("Purchase").isEnabled(), 3000);
		driver.click("Purchase");
		driver.click("OK");
		home();
		openRace("Sunday Kart Cup");
		driver.click("Next page");
		assertTrue(driver.shows("Android Push Notifications are not currently available on this device."));
		// Plus alone is not enough: without a push token the add button stays disabled.
		assertFalse(driver.top().findViewById(R.id.add_button).isEnabled());
	}

	@Test
	public void helpShowsTheDiagnosticsIdAndOpensTheWebsite() {
		home();
		menu("Help");
		WebView web = driver.top().findViewById(R.id.webview);
		// The help page embeds the device ID so support can match a report to a device.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Diagnostics ID: " + SettingsUtils.getDeviceID(app)));
		driver.click("Open Help Website");
		assertEquals("http://www.lapinfo.example/Home/FAQ", sent(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void settingsStyleFreeRacesAndSupport() {
		home();
		menu("Settings");
		// Tapping Dark and then Light switches the style; the check reads both the global Style
		// and the value shown in the row.
		driver.click("Dark");
		driver.click("Light");
		assertTrue(Style.getStyle() instanceof LightStyle && driver.shows("App style | Light"));
		driver.top().findViewById(R.id.display_free).performClick();
		assertTrue(SettingsUtils.alwaysDisplayFreeRaces(app));
		driver.click("Contact Support");
		driver.click("Email");
		String id = SettingsUtils.getDeviceID(app);
		Intent mail = sent(Intent.ACTION_SENDTO);
		// The address and subject are percent-encoded, so a space appears as %20 and the at sign
		// as %40.
		assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support%40timing-app.example?subject=Race%20Monitor%20Android%20App%20Support%20("));
		// "Device ID: " plus the ID and a line break encode as Device%20ID%3A%20, the ID, then
		// %0A; the same text fills the contact form's details parameter below.
		assertTrue(mail.getDataString().contains("Device%20ID%3A%20" + id + "%0A"));
		driver.click("Contact Support");
		driver.click("Website Contact Form");
		assertTrue(sent(Intent.ACTION_VIEW).getDataString().startsWith("http://www.timing-app.example/Home/Contact?details=Device%20ID%3A%20" + id + "%0A"));
	}

	@Test
	public void settingsPanelWithoutSubscription() {
		home();
		menu("Settings");
		// The container for having no subscription appears only once the subscription state has
		// loaded.
		assertTrue(driver.waitFor(() -> driver.top().findViewById(R.id.none_container).isShown(), 3000));
		driver.find("Subscription Options");
		driver.click("Redeem Share Code");
		assertTrue(driver.top() instanceof SubscriptionRedeemShareCodeActivity);
	}

	@Test
	public void pushTokenRegistersAndMessageShowsAsAlert() throws Exception {
		home();
		token();
		// Registration is checked on the server: the newest device in its list must carry this
		// app's device ID.
		JSONArray devices = Servers.post("/local/Devices", "").getJSONArray("Devices");
		assertEquals(SettingsUtils.getDeviceID(app), devices.getJSONObject(devices.length() - 1).getString("DeviceID"));
		Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Race news", "Track opens at 8")));
		driver.idle(300);
		// The message shows as a dialog over home, and Driver lists dialog text first, so title
		// and body lead the texts.
		assertTrue(driver.texts().startsWith("Race news | Track opens at 8"));
	}
}
