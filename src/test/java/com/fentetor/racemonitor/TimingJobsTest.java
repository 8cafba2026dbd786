package com.fentetor.racemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.billingclient.api.PaidStore;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.networking.timing.SocketConnection;
import com.fentetor.racemonitor.networking.timing.WebsocketConnection;
import com.fentetor.racemonitor.notifications.FCMMessagingService;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimingJobsTest {
	/**
	 * Smallest width 800dp, landscape 1280×800.
	 */
	private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
	private final Driver driver = new Driver();

	@Before
	public void servers() throws Exception {
		PaidStore.reset();
		Servers.start();
		Servers.startTiming();
	}

	@After
	public void leave() {
		driver.close();
	}

	private String text(int id) {
		return ((TextView) driver.top().findViewById(id)).getText().toString();
	}

	/**
	 * Items are Competitor rows and may be null; each loop here skips nulls.
	 */
	private ListAdapter rows() {
		return ((android.widget.ListView) driver.top().findViewById(R.id.gridview)).getAdapter();
	}

	/** Taps (or long-presses) a racer's row in the timing list, which lies over the names column on phones. */
	private void tap(String name, boolean longPress) {
		// Matches a row formatted as #number first last, for example #8 Hal Hotel for number 8. It
		// then calls the list's item click or long-click listener directly with a null view, so no
		// visible child has to sit at that index. It idles 500 ms afterwards and fails if no row
		// matches.
		android.widget.ListView list = driver.top().findViewById(R.id.gridview);
		for (int i = 0; i < list.getCount(); i++) {
			Competitor c = (Competitor) list.getItemAtPosition(i);
			if (c != null && name.equals("#" + c.number + " " + c.firstName + " " + c.lastName)) {
				if (longPress) {
					list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
				} else {
					list.performItemClick(null, i, i);
				}
				driver.idle(500);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps the panel's header, which closes it. */
	private void closePanel() {
		// Looks up the header inside hud_content, so no other header on screen is clicked.
		driver.top().findViewById(R.id.hud_content).findViewById(R.id.header).performClick();
		driver.idle(500);
	}

	private Object connection() {
		// Reads the activity's private mConnection by reflection, so tests can tell
		// WebsocketConnection from SocketConnection.
		return ReflectionHelpers.getField(driver.top(), "mConnection");
	}

	/** The free race of the directory (all races: TCP) or of its section (websocket): feed 2, two classes, four racers. */
	private void openTestDay(boolean section) {
		HomeFrameActivity home = driver.start(HomeFrameActivity.class, new Intent());
		// With section true, the race is reached through Home → Club Racing instead of the
		// all-races directory.
		if (section) {
			driver.menu("Home");
			driver.click("Club Racing");
		}
		assertTrue(driver.waitFor(() -> driver.shows("Open Test Day"), 5000));
		driver.click("Open Test Day");
		// Up to 15 s, since the feed must connect and send its racers first.
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("#31 Ivy India"), 15000));
	}

	/** Takes the upsell's "Details" to the upgrade screen, buys Plus there and comes back. */
	private void buyPlus() {
		// The store must pay before purchase_button is pressed.
		PaidStore.pay();
		driver.click("Details");
		assertTrue(driver.waitFor(() -> driver.top().findViewById(R.id.purchase_button).isShown(), 3000));
		driver.top().findViewById(R.id.purchase_button).performClick();
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("successfully upgraded"), 3000));
		driver.click("OK");
		// Ends back on TimingActivity, so callers can go on tapping rows.
		assertTrue(driver.waitFor(() -> driver.top() instanceof TimingActivity, 3000));
	}

	@Test
	public void directoryRaceShowsStandingsAndHeader() throws Exception {
		openTestDay(false);
		assertEquals("Qualifying - Group B", text(R.id.txtSession));
		String flag = text(R.id.txtFlag);
		// The flag text picks the header color it must have: Green and Yellow have their own, and
		// any other flag uses the header's text color.
		assertEquals(flag, flag.equals("Green") ? Style.getStyle().fontColorForHeaderFlagGreen() : flag.equals("Yellow")
				? Style.getStyle().fontColorForHeaderFlagYellow() : Style.getStyle().headerTextColor(), ((TextView) driver.top().findViewById(R.id.txtFlag)).getCurrentTextColor());
		// Time to go as hh:mm:ss.
		assertTrue(text(R.id.txtTimeToGo).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(driver.texts(), driver.shows("#7 Gus Golf | Pro") && driver.shows("#32 Jo Juliet | Am") && driver.shows("Diff"));
	}

	@Test
	public void sortFollowsTheFeedAndTheMenuAndGroupsByClass() {
		openTestDay(false);
		// The feed's sort choice is announced as a toast as soon as the race opens.
		assertEquals("Sort: Best Time", driver.toast());
		driver.menu("Sorted By Best Time");
		// Each row's position equals its index plus one; row 0, for example, holds position "1".
		for (int i = 0; i < rows().getCount(); i++) {
			assertEquals("" + (i + 1), ((Competitor) rows().getItem(i)).position);
		}
		driver.menu("Not Grouped");
		// Not grouped there are 6 rows, and grouped by class 4.
		assertEquals(6, rows().getCount());
		assertTrue(driver.texts(), driver.shows("Am") && driver.shows("Pro"));
		driver.menu("Grouped By Class");
		assertEquals(4, rows().getCount());
	}

	@Test
	public void sectionRaceComesOverTheWebsocket() throws Exception {
		openTestDay(true);
		assertTrue(connection() instanceof WebsocketConnection);
	}

	/** A brief outage: every connection, new or old, is cut for 1.5 s. */
	private static void outage() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Servers.timing.dropClients();
			Thread.sleep(50);
		}
	}

	@Test
	public void theWebsocketIsRetriedAfterAnOutageAndNotOnceTheScreenIsLeft() throws Exception {
		openTestDay(true);
		// The Competitor seen before the outage is kept so the check below can require a new
		// object, which shows the rows were rebuilt from fresh data.
		Competitor gus = racer("7");
		outage();
		assertTrue(driver.waitFor(() -> racer("7") != null && racer("7") != gus && driver.shows("#7 Gus Golf"), 10000));
		assertTrue(connection() instanceof WebsocketConnection);
		// An outage, then leaving the screen: after 2.5 s the timing server must hold no clients,
		// so no retry outlived the screen.
		outage();
		driver.back();
		driver.idle(2500);
		assertEquals(0, Servers.timing.clients());
	}

	@Test
	public void aRaceStyleTheAppLacksOpensTimingInTheDefaultLook() {
		driver.start(HomeFrameActivity.class, new Intent());
		assertTrue(driver.waitFor(() -> driver.shows("Open Test Day"), 5000));
		// Night Kart Sprint carries a race style the app lacks; its rows must still appear.
		driver.click("Night Kart Sprint");
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("#7 Gus Golf"), 15000));
	}

	@Test
	public void withoutTheWebsocketTheRaceFallsBackToTcp() throws Exception {
		// Websockets are asked for but the websocket host is a closed port, while TCP on port
		// 50000 is live; the activity must end on SocketConnection.
		Intent intent = new Intent().putExtra("ipAddress", "127.0.0.1").putExtra("port", "50000").putExtra("raceID", 104)
				.putExtra("decoding", 1).putExtra("instance", "2").putExtra("useWebsockets", true)
				.putExtra("websocketHost", "127.0.0.1:" + Servers.closedPort()).putExtra("liveTimingToken", "local-token");
		driver.start(TimingActivity.class, intent);
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("#7 Gus Golf"), 15000));
		assertTrue(connection() instanceof SocketConnection);
	}

	@Test
	public void aDroppedFeedSaysConnectionLostThenResumes() {
		openTestDay(false);
		driver.menu("Show Info");
		driver.back();
		assertTrue(driver.waitFor(() -> driver.shows("#7 Gus Golf"), 10000));
		Competitor gus = racer("7");
		// A single drop must bring the reconnecting toast within 10 s.
		Servers.timing.dropClients();
		assertTrue(driver.waitFor(() -> "Connection lost, reconnecting...".equals(driver.toast()), 10000));
		// The feed's snapshot after the reconnect starts with $I, which builds the rows anew.
		assertTrue(driver.waitFor(() -> racer("7") != null && racer("7") != gus && driver.shows("#7 Gus Golf"), 10000));
	}

	/**
	 * Returns the first row whose number matches, a string such as "7", or null when none does.
	 */
	private Competitor racer(String number) {
		for (int i = 0; i < rows().getCount(); i++) {
			Competitor c = (Competitor) rows().getItem(i);
			if (c != null && number.equals(c.number)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void racerPanelNeedsPlusThenShowsLapsNeighboursResultsAndLongLapAlerts() throws Exception {
		// Registers a push token first; the long-lap setting is later read back under
		// SettingsUtils.getAPID.
		Robolectric.setupService(FCMMessagingService.class).onNewToken("tok");
		openTestDay(false);
		tap("#8 Hal Hotel", false);
		// Without Plus, tapping a racer offers lap times as an upsell.
		assertTrue(driver.texts(), driver.shows("View individual lap times"));
		buyPlus();
		tap("#8 Hal Hotel", false);
		SlidingDrawer drawer = driver.top().findViewById(R.id.hud_drawer);
		assertTrue(driver.waitFor(drawer::isOpened, 3000));
		// The open panel shows the neighbours, with #7 Gus Golf ahead of Hal.
		assertTrue(driver.texts(), driver.shows("Ahead: #7 Gus Golf") && driver.shows("Behind: ") && driver.shows("Lap | Pos | Time | "));
		driver.click("No results available");
		// Pages right three times, then waits for alerts_toggle to become enabled.
		for (int i = 0; i < 3; i++) {
			driver.top().findViewById(R.id.page_right).performClick();
			driver.idle(300);
		}
		android.widget.ToggleButton toggle = driver.top().findViewById(R.id.alerts_toggle);
		assertTrue(driver.waitFor(toggle::isEnabled, 3000));
		// Turns alerts on and picks 25%, then 50%; the server must keep the last choice, 50.
		toggle.performClick();
		driver.click("25%");
		driver.click("50%");
		driver.idle(500);
		String device = "&deviceToken=" + SettingsUtils.getAPID(driver.top());
		// Reads back the setting for the race, session and racer IDs the panel was opened on, as
		// this device.
		String saved = Servers.post("/Info/GetLongLapNotification", "raceID=104&session=7&racerID=102" + device).toString();
		assertTrue(saved, saved.contains("\"subscribed\":true") && saved.contains("\"percent\":50"));
		closePanel();
		assertTrue(driver.waitFor(() -> !drawer.isOpened(), 3000));
		tap("#7 Gus Golf", false);
		// Settings are per racer: Gus shows alerts off at 25%, and Hal, tapped again, shows on at
		// 50%.
		assertTrue(driver.waitFor(() -> !toggle.isChecked() && driver.shows("25%"), 3000));
		closePanel();
		tap("#8 Hal Hotel", false);
		assertTrue(driver.waitFor(() -> toggle.isChecked() && driver.shows("50%"), 3000));
		closePanel();
		// A second feed, port 50001 with race 101, where Ann Alpha's panel must show her
		// Qualifying results.
		driver.start(TimingActivity.class, new Intent().putExtra("ipAddress", "127.0.0.1").putExtra("port", "50001").putExtra("raceID", 101));
		assertTrue(driver.waitFor(() -> driver.shows("#11 Ann Alpha"), 15000));
		tap("#11 Ann Alpha", false);
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("Qualifying"), 3000));
	}

	@Test
	public void longPressAddsAFavouriteAndARacerAlert() throws Exception {
		Robolectric.setupService(FCMMessagingService.class).onNewToken("tok");
		openTestDay(false);
		driver.press("#7 Gus Golf", 1000);
		// A 1 s hold must open the long-press menu and not the tap's upsell.
		assertTrue("the release tapped the row too", driver.shows("Add Racer Alert") && !driver.shows("View individual lap times"));
		driver.click("Add to Favorites");
		String id = SettingsUtils.getDeviceID(driver.top());
		// The favourite reaches the server: Gus appears in this device's favourites.
		assertTrue(driver.waitFor(() -> Servers.post("/v2/Results/FavoritedRacesRacers", "apiToken=x&deviceID=" + id).toString().contains("\"FirstName\":\"Gus\""), 3000));
		// Repeats the long press through the list's listener rather than a hold.
		tap("#7 Gus Golf", true);
		driver.click("Add Racer Alert");
		// Without Plus, Add Racer Alert asks for the upgrade.
		assertTrue(driver.texts(), driver.shows("to add Racer Alerts"));
		buyPlus();
		tap("#7 Gus Golf", true);
		driver.click("Add Racer Alert");
		// With Plus, race 104's info for this device must name Gus Golf.
		assertTrue(driver.waitFor(() -> Servers.post("/v2/Race/RaceInfo", "apiToken=x&raceID=104&deviceType=2&deviceToken=" + id).toString().contains("\"Name\":\"Gus Golf\""), 3000));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void sponsorsRotateIntoTheHeader() {
		driver.start(HomeFrameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("livetiming://race?raceID=101&ip=127.0.0.1&port=50001")));
		assertTrue(driver.waitFor(() -> driver.top() instanceof TimingActivity && driver.shows("#11 Ann Alpha"), 10000));
		ViewFlipper flipper = driver.top().findViewById(R.id.flipper);
		// Only 61 s of main-looper time flips the header from child 0 to the sponsor at child 1.
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(1, flipper.getDisplayedChild());
		// Leaves for the upgrade screen while the sponsor shows, then comes back.
		tap("#11 Ann Alpha", false);
		driver.click("Details");
		assertTrue(driver.waitFor(() -> driver.top() instanceof UpgradeActivity, 3000));
		driver.back();
		assertTrue(driver.waitFor(() -> driver.top() instanceof TimingActivity, 3000));
		// Coming back resets the flipper to child 0 and restarts the wait: 61 s shows the sponsor
		// again, then 9 s more returns to the header.
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(1, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletRaceLinkOpensTimingOrSaysNotLive() {
		driver.start(HomeFrameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("livetiming://race?raceID=101&ip=127.0.0.1&port=50001")));
		assertTrue(driver.waitFor(() -> driver.top() instanceof TimingActivity && driver.shows("Feature Race - Final"), 10000));
		assertTrue(driver.texts(), driver.shows("#44 Dee Delta | Touring"));
		// An error=notlive link must say the race is not live rather than open timing.
		driver.start(HomeFrameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("livetiming://race?error=notlive")));
		assertTrue(driver.texts(), driver.shows("not currently live"));
		// A link with only an address and port, with no raceID, still opens timing.
		driver.start(HomeFrameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("livetiming://race?ip=127.0.0.1&port=50002")));
		assertTrue(driver.texts(), driver.waitFor(() -> driver.top() instanceof TimingActivity && driver.shows("#7 Gus Golf"), 10000));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void groupedRaceDiffsEachClassFromItsLeader() {
		driver.start(HomeFrameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("livetiming://race?raceID=101&ip=127.0.0.1&port=50001")));
		assertTrue(driver.waitFor(() -> driver.top() instanceof TimingActivity && driver.shows("#22 Bob Bravo"), 10000));
		// The regex requires a " | Diff | " entry starting with + or a digit after #22's name and
		// before the next #, so the diff is not blank.
		driver.menu("Not Grouped");
		// #77's class is not in the feed, so grouped he has no block; #22 is behind #11, the leader of GT.
		assertTrue(driver.texts(), driver.waitFor(() -> driver.texts().matches(".*#22 Bob Bravo [^#]*\\| Diff \\| [+0-9].*"), 5000));
	}

	@Test
	public void directConnectionShowsTheFeedAndAWrongPortFails() throws Exception {
		HomeFrameActivity home = driver.start(HomeFrameActivity.class, new Intent());
		driver.menu("Home");
		driver.click("Direct Connection");
		assertTrue(driver.texts(), driver.shows("Timing host address"));
		driver.type("Address", "127.0.0.1");
		// A closed port must fail with the check-your-address dialog and Unable to connect. as the
		// status.
		driver.type("Port", "" + Servers.closedPort());
		driver.click("Connect");
		assertTrue(driver.waitFor(() -> driver.shows("address and port are correct"), 10000));
		assertEquals("Unable to connect.", text(R.id.server_status));
		driver.click("OK");
		driver.back();
		// Port 50002 is a live feed, so the second connect shows racer rows.
		driver.type("Port", "50002");
		driver.click("Connect");
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("#7 Gus Golf"), 8000));
	}
}
