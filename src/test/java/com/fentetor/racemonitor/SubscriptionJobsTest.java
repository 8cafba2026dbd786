/*
 * Drives the subscription and Plus purchase flows under Robolectric, against the local API server
 * and a billing store whose purchases grant something only after PaidStore.pay. Most tests begin
 * with subscribe, which buys the monthly plan from the home screen. They then walk Settings, the
 * device list and share codes. Results are read from the screen, from the intents the app sends,
 * or from posts made to the server as another device. Each test gets an API server from
 * Servers.start, and PaidStore.reset after each test returns the store to unpaid.
 */
package com.fentetor.racemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {
	private final Driver driver = new Driver();

	@Before
	public void servers() throws Exception {
		Servers.start();
	}

	@After
	public void unpaid() {
		PaidStore.reset();
	}

	/**
	 * Nothing is asserted here; callers wait for their own text.
	 */
	private void home() {
		driver.start(HomeFrameActivity.class, new Intent());
		driver.idle(1000);
	}

	/**
	 * On timeout the failure message holds both the missing text and every text on screen.
	 */
	private void waitFor(String text) {
		assertTrue(text + " not in: " + driver.texts(), driver.waitFor(() -> driver.shows(text), 8000));
	}

	/** A new user buys the monthly subscription in a paying store, through the directory's Subscribe button. */
	private void subscribe() {
		// The store must pay before Purchase, or the purchase grants nothing.
		PaidStore.pay();
		home();
		driver.click("Subscribe");
		waitFor("Purchase");
		driver.click("Purchase");
		waitFor("successfully activated");
		driver.click("OK");
		// Gives the home screen time to refresh after the dialog closes.
		driver.idle(1500);
	}

	private void settings() {
		driver.menu("Home");
		driver.click("Settings");
		// The result of waitFor is not asserted, so a slow load shows up at the caller's next
		// check.
		driver.waitFor(() -> !driver.top().findViewById(R.id.progress_bar).isShown(), 8000);
	}

	/**
	 * Needs a subscription first; Add Device shows the code once share_code_container is shown.
	 */
	private String shareCode() {
		settings();
		driver.click("Devices");
		driver.menu("Add Device");
		assertTrue(driver.waitFor(() -> driver.top().findViewById(R.id.share_code_container).isShown(), 8000));
		return ((TextView) driver.top().findViewById(R.id.share_code)).getText().toString();
	}

	/** Taps the first competitor of the session on screen (the scrolling list over the names column). */
	private void tapRacer() {
		ListView list = driver.top().findViewById(R.id.sessions_list);
		assertTrue(driver.waitFor(() -> list.getChildCount() > 0, 8000));
		// Clicks position 0 with its child view, as a finger on the first row would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		driver.idle(500);
	}

	private void tap(int id) {
		driver.top().findViewById(id).performClick();
		driver.idle(500);
	}

	@Test
	public void anUnpaidStoreListsTheSubscriptionsButAPurchaseOrRestoreGrantsNothing() {
		home();
		driver.click("Subscribe");
		SubscriptionOptionsActivity options = (SubscriptionOptionsActivity) driver.top();
		assertTrue(driver.waitFor(() -> !options.findViewById(R.id.progress_bar).isShown(), 5000));
		// The unpaid store still lists both plans, at $2.99 and $24.99.
		assertEquals(2, ((ListView) options.findViewById(R.id.list_view)).getAdapter().getCount());
		assertTrue(driver.texts(), driver.shows("$2.99") && driver.shows("$24.99"));
		driver.click("Purchase");
		driver.idle(1000);
		// No dialog after Purchase or after Restore means nothing was granted to confirm.
		assertNull(driver.dialog());
		driver.click("Restore");
		driver.idle(1000);
		assertNull(driver.dialog());
		driver.back();
		assertTrue(driver.shows("Subscribe"));
		// Settings must lead to the same options screen.
		settings();
		driver.click("Subscription Options");
		assertTrue(driver.top() instanceof SubscriptionOptionsActivity);
	}

	@Test
	public void aPurchasedSubscriptionIsValidatedAndTheDirectoryReportsIt() {
		subscribe();
		assertTrue(driver.top() instanceof HomeFrameActivity);
		// A subscriber's home offers Upgrade to Plus, but neither Subscribe nor Free Races.
		waitFor("Upgrade to Plus");
		assertFalse(driver.shows("Subscribe"));
		assertFalse(driver.shows("Free Races"));
	}

	@Test
	public void devicesListMarksThisDeviceRefusesItsRemovalAndRemovesAnother() throws Exception {
		subscribe();
		String code = shareCode();
		// Redeems the code straight at the server under a random device ID named Second Phone, as
		// a second phone would.
		assertTrue(Servers.post("/v2/Subscription/RedeemSubscriptionOrShareCode", "deviceID=" + UUID.randomUUID() + "&deviceName=Second+Phone&deviceType=2&code=" + code).optBoolean("Successful"));
		driver.back();
		waitFor("Second Phone");
		// The current device is marked This Device ( and cannot be removed.
		assertTrue(driver.shows("This Device ("));
		driver.click("This Device");
		waitFor("Can't Remove");
		driver.click("OK");
		// Keeps the working host so it can be restored; the closed port makes the first removal
		// fail.
		String api = System.getProperty("racemonitor.apiHost");
		System.setProperty("racemonitor.apiHost", "http://127.0.0.1:" + Servers.closedPort()); // the removal fails
		driver.click("Second Phone");
		((AlertDialog) driver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("An unspecified error");
		driver.click("OK");
		assertTrue("the list stays hidden after a failed removal", driver.shows("Second Phone"));
		System.setProperty("racemonitor.apiHost", api);
		driver.click("Second Phone");
		((AlertDialog) driver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the host back, the removal succeeds and only this device remains.
		assertTrue(driver.waitFor(() -> driver.shows("This Device (") && !driver.shows("Second Phone"), 8000));
	}

	@Test
	public void aShareCodeIsSentByEmailAndByTextMessage() {
		subscribe();
		String code = shareCode();
		// Share codes are 8 characters.
		assertEquals(8, code.length());
		tap(R.id.share_button);
		driver.click("Email");
		// The last sent intent is the one from the Email choice.
		Intent mail = driver.sentIntents.get(driver.sentIntents.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));
		tap(R.id.share_button);
		driver.click("Text Message");
		Intent sms = driver.sentIntents.get(driver.sentIntents.size() - 1);
		// The text message goes to the bare sms: URI, with the code at the end of sms_body.
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith(code));
	}

	@Test
	public void anotherDeviceRedeemsAShareCodeAndLeavesTheSubscription() {
		subscribe();
		String code = shareCode();
		// From here on the app runs as another device.
		driver.top().getSharedPreferences("com.fentetor.racemonitor.prefs", Context.MODE_PRIVATE).edit()
				.putString("deviceid", UUID.randomUUID().toString()).commit();
		// Backs out to where Redeem Share Code must now be offered, since the new device ID has no
		// subscription.
		driver.back();
		driver.back();
		waitFor("Redeem Share Code");
		driver.click("Redeem Share Code");
		// Tries an empty code, then an invalid one, then the real one, dismissing each error
		// before retyping.
		tap(R.id.redeem_button);
		waitFor("You must enter a share code");
		driver.click("OK");
		driver.type("Share code", "NOPE2345");
		tap(R.id.redeem_button);
		waitFor("That code is not valid.");
		driver.click("OK");
		driver.type("Share code", code);
		tap(R.id.redeem_button);
		waitFor("Your device is now associated with a subscription.");
		driver.click("OK");
		waitFor("Expires:");
		// A device that joined by code shows shared_container.
		assertTrue(driver.top().findViewById(R.id.shared_container).isShown());
		driver.click("Remove This Device");
		waitFor("This device has been removed from the subscription");
		driver.click("OK");
		waitFor("Redeem Share Code");
	}

	@Test
	public void settingsShowThePrimaryDeviceAndCanKeepTheFreeRaces() {
		subscribe();
		settings();
		assertTrue(driver.texts(), driver.top().findViewById(R.id.primary_container).isShown());
		assertTrue(driver.shows("Monthly") && driver.shows("Expires:") && driver.shows("Devices"));
		// The primary device is not offered Remove This Device.
		assertFalse(driver.shows("Remove This Device"));
		driver.top().findViewById(R.id.primary_manage_button).performClick();
		driver.idle(300);
		// Manage opens the store's subscriptions page for this package.
		assertTrue(driver.sentIntents.get(driver.sentIntents.size() - 1).getDataString().contains("subscriptions?&package=com.fentetor.racemonitor"));
		// Turning display_free on brings Free Races back to a subscriber's directory, which
		// subscribe alone hides.
		driver.top().findViewById(R.id.display_free).performClick();
		driver.menu("Home");
		driver.click("All Races");
		waitFor("Free Races");
		assertFalse(driver.shows("Subscribe"));
	}

	@Test
	public void withoutPlusTheRacerPanelUpsellLeadsToAnUpgradeScreenWhosePurchaseGrantsNothing() {
		driver.start(ResultsSessionActivity.class, new Intent().putExtra("sessionID", 1012).putExtra("name", "Feature Race"));
		tapRacer();
		waitFor("Upgrade Available");
		driver.click("Details");
		assertTrue(driver.top() instanceof UpgradeActivity);
		waitFor("$4.99");
		driver.click("Purchase");
		driver.idle(1000);
		// With the store unpaid, Purchase shows no dialog and isPlus stays false.
		assertNull(driver.dialog());
		assertFalse(SettingsUtils.isPlus(driver.top()));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void plusBoughtFromTheUpgradePromptHidesItAndOpensTheRacerPanel() {
		PaidStore.pay();
		home();
		driver.click("Upgrade to Plus");
		waitFor("$4.99");
		// Restore before any purchase finds nothing.
		driver.click("Restore Purchase");
		waitFor("Not Restored");
		driver.click("OK");
		driver.click("Purchase");
		waitFor("You have been successfully upgraded");
		driver.click("OK");
		driver.idle(1000);
		assertTrue(driver.top() instanceof HomeFrameActivity);
		// Once upgraded, home no longer offers Upgrade to Plus.
		assertFalse(driver.shows("Upgrade to Plus"));
		ResultsSessionActivity session = driver.start(ResultsSessionActivity.class, new Intent().putExtra("sessionID", 1012));
		tapRacer();
		// With Plus the tap brings up no upsell dialog; the drawer opens instead.
		assertNull(driver.dialog());
		assertTrue(driver.waitFor(() -> ((SlidingDrawer) session.findViewById(R.id.hud_drawer)).isOpened(), 5000));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void anUpgradeLinkIsSentToTheServerAndItsRefusalShown() {
		// The link's code, TRYME, goes to the server; its refusal must show and Plus must stay
		// off.
		driver.start(HomeFrameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("livetiming://upgrade?code=TRYME")));
		waitFor("That upgrade code is not valid.");
		assertFalse(SettingsUtils.isPlus(driver.top()));
	}

}
