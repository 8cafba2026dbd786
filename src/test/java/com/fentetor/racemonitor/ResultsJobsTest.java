/*
 * Drives the race results screens end to end under Robolectric, against the local API server. Each
 * test opens an activity through the shared Driver and waits for texts from the server's data to
 * appear. It then clicks, holds rows or taps dialog buttons, and checks either the screen that
 * follows or the server's state, read back with a form post. Before each test, Servers.start
 * points racemonitor.apiHost at a fresh API server unless the property is already set, and the
 * app's own device ID is read so that posts act as the same device. After each test,
 * PaidStore.reset returns the store to unpaid, so a purchase in one test does not carry into the
 * next.
 */
package com.fentetor.racemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.android.billingclient.api.PaidStore;
import com.fentetor.racemonitor.utils.SettingsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;


/**
 * JUnit makes a new instance for each test, so each test gets its own Driver and device field.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {
	private final Driver driver = new Driver();
	/**
	 * The ID the app reports for this device; post puts it first in every form, so what the server
	 * returns is this device's state.
	 */
	private String device;

	/**
	 * Servers.start leaves racemonitor.apiHost alone when it is already set, and a test may still
	 * overwrite it after this runs, as aFailedLoadShowsTheListsNotABlankPage does.
	 */
	@Before
	public void servers() throws Exception {
		Servers.start();
		device = SettingsUtils.getDeviceID(RuntimeEnvironment.getApplication());
	}

	/**
	 * Undoes PaidStore.pay, which lapTimesOpenAfterBuyingPlus calls.
	 */
	@After
	public void unpaid() {
		PaidStore.reset();
	}

	/** Asks the API server as the app would, for this device. */
	private JSONObject post(String path, String form) {
		// Sends deviceID=<id>& followed by the form. For example, ("/v2/Results/WatchedResults",
		// "deviceType=2&appSectionID=0") posts deviceID=<id>&deviceType=2&appSectionID=0. A failed
		// request surfaces as the AssertionError that Servers.post throws.
		return Servers.post(path, "deviceID=" + device + "&" + form);
	}

	/** The texts of one page of the hub. */
	private String page(int position) {
		// Finds the pager's page by the android:switcher:<pager id>:<position> fragment tag and
		// reads only that page's view. The tests use 0 for the watched list, 1 for Recent, 2 for
		// Search and 3 for Favorite.
		return driver.texts(((ResultsActivity) driver.top()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView());
	}

	/**
	 * Waits up to 5 s for Autumn Enduro, so the hub's first load is in before a test switches
	 * tabs.
	 */
	private void hub() {
		driver.start(ResultsActivity.class, new Intent());
		assertTrue(driver.waitFor(() -> driver.shows("Autumn Enduro"), 5000));
	}

	/**
	 * which is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE; the 300 ms idle lets the click's
	 * follow-up run before the next check.
	 */
	private void button(int which) {
		((AlertDialog) driver.dialog()).getButton(which).performClick();
		driver.idle(300);
	}

	@Test
	public void watchedListsTheRacesLookedAtAndRemovesOne() throws Exception {
		driver.start(HomeFrameActivity.class, new Intent());
		assertTrue(driver.waitFor(() -> driver.shows("Race Results"), 5000));
		// Fetching race 103's sessions as this device, as looking at a race does, is what puts
		// Autumn Enduro on the watched list that the hub shows next.
		post("/v2/Results/GroupedSessionsForRace", "raceID=103");
		driver.click("Race Results");
		assertTrue(driver.top() instanceof ResultsActivity);
		assertTrue(driver.waitFor(() -> driver.texts().startsWith("Autumn Enduro"), 5000));
		// A 1000 ms hold is a long press; the next two checks require both the removal dialog and
		// that releasing the finger did not also open the race.
		driver.press("Autumn Enduro", 1000);
		assertTrue(driver.texts(), driver.shows("Remove from Watched") && driver.shows("Remove: Autumn Enduro"));
		assertTrue("the release opened the race too", driver.top() instanceof ResultsActivity);
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(driver.waitFor(() -> driver.texts().startsWith("No results"), 5000));
		// The server must agree: after the removal, this device's watched list for section 0 has
		// no races.
		assertEquals(0, post("/v2/Results/WatchedResults", "deviceType=2&appSectionID=0").getJSONArray("Races").length());
	}

	@Test
	public void aFailedLoadShowsTheListsNotABlankPage() throws Exception {
		// Set after @Before, so every request goes to a port where nothing listens and each load
		// fails.
		System.setProperty("racemonitor.apiHost", "http://127.0.0.1:" + Servers.closedPort());
		driver.start(ResultsActivity.class, new Intent());
		// Each screen must fall back to its empty state rather than a blank page: the hub's first
		// page, the Favorite page with both headings, a racer's races, and a racer's results in
		// one race.
		assertTrue(driver.texts(), driver.waitFor(() -> page(0).contains("No results"), 5000));
		driver.click("Favorite");
		assertTrue(driver.texts(), driver.waitFor(() -> page(3).contains("Favorite Races") && page(3).contains("Favorite Racers"), 5000));
		driver.start(ResultsRacerActivity.class, new Intent().putExtra("transponder", "1001").putExtra("racerName", "Ann Alpha"));
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("No results"), 5000));
		driver.start(ResultsRacerRaceActivity.class, new Intent().putExtra("raceID", 101).putExtra("transponder", "1001"));
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("No results available"), 5000));
	}

	@Test
	public void recentShowsTheSectionsLatestRaces() {
		// With section 2 passed in, Recent must list Sunday Kart Cup but not Spring Nationals, so
		// the list is limited to that section.
		driver.start(ResultsActivity.class, new Intent().putExtra("appSectionID", 2));
		driver.click("Recent");
		assertTrue(driver.waitFor(() -> page(1).contains("Sunday Kart Cup | @ Lakeside Kart Park"), 5000));
		assertFalse(page(1).contains("Spring Nationals"));
	}

	@Test
	public void searchShowsMatchesNoResultsAndClears() {
		hub();
		driver.click("Search");
		// An empty hint leaves the choice of field to Driver; zzz matches no race.
		driver.type("", "zzz");
		assertTrue(driver.waitFor(() -> page(2).contains("No results"), 5000));
		// glen matches the venue line, Watkins Glen, not the race name.
		driver.type("", "glen");
		assertTrue(driver.waitFor(() -> page(2).contains("Autumn Enduro | @ Watkins Glen"), 5000));
		assertFalse(page(2).contains("Spring Nationals"));
		// Clearing the query empties the page rather than listing every race.
		driver.type("", "");
		assertFalse(page(2).contains("Autumn Enduro"));
	}

	@Test
	public void favouritesListRacesAndRacersAndRemoveOneOfEach() throws Exception {
		// Both favourites are stored on the server before the hub opens, so the Favorite page gets
		// them on its first load.
		post("/v2/Info/AddUpdateFavoriteRace", "raceID=101&favorited=true");
		post("/v2/Info/AddUpdateFavoriteRacer", "transponder=7002&favorited=true&firstName=Tom&lastName=Ward");
		hub();
		driver.click("Favorite");
		assertTrue(driver.texts(), driver.waitFor(() -> driver.shows("Tom Ward | Transponder #7002"), 5000));
		driver.press("Tom Ward", 1000);
		assertTrue(driver.shows("Remove Favorite Racer"));
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(driver.waitFor(() -> driver.shows("No favorite racers"), 5000));
		// Spring Nationals is race 101, favourited above; removing it must leave the races heading
		// empty too.
		driver.press("Spring Nationals", 1000);
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(driver.waitFor(() -> driver.shows("No favorite races"), 5000));
		// Neither removal may open the race or racer under the finger.
		assertTrue(driver.top() instanceof ResultsActivity);
	}

	/**
	 * Builds the options menu afresh into a RoboMenu and returns the resource the Favorite icon
	 * was created from, so a test can tell favorite_selected from favorite_unselected.
	 */
	private int star() {
		RoboMenu menu = new RoboMenu(driver.top());
		driver.top().onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		return shadowOf(menu.findMenuItem("Favorite").getIcon()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void aRaceGroupsItsSessionsKeepsTheStarAndOpensASession() throws Exception {
		Intent race = new Intent().putExtra("raceID", 101).putExtra("name", "Spring Nationals");
		driver.start(ResultsRaceActivity.class, race);
		// Sessions are grouped under their day: Saturday's Qualifying, then Sunday's Feature Race.
		assertTrue(driver.waitFor(() -> driver.shows("Saturday | Qualifying | Sunday | Feature Race"), 5000));
		assertEquals(R.drawable.favorite_unselected, star());
		// The tap must reach the server: the test waits until the favourites reply no longer holds
		// an empty Races array.
		driver.click("Favorite");
		assertTrue(driver.waitFor(() -> !post("/v2/Results/FavoritedRacesRacers", "appSectionID=0")
				.toString().contains("\"Races\":[]"), 5000));
		// Read back on a new screen, here with the reply in before the menu is made.
		ActivityController<ResultsRaceActivity> again = Robolectric.buildActivity(ResultsRaceActivity.class, race).create();
		// Waiting for sessions_list to become visible between create() and start() orders the
		// reply before the menu is made.
		assertTrue(driver.waitFor(() -> again.get().findViewById(R.id.sessions_list).getVisibility() == View.VISIBLE, 5000));
		again.start().resume().visible();
		// Pushed by hand so that driver.top(), and so star(), see this second activity.
		driver.stack.add(again);
		assertEquals(R.drawable.favorite_selected, star());
		driver.click("Feature Race");
		assertTrue(driver.top() instanceof ResultsSessionActivity);
	}

	/**
	 * The Laps heading shows once the session's results are in.
	 */
	private void session(int id) {
		driver.start(ResultsSessionActivity.class, new Intent().putExtra("sessionID", id));
		assertTrue(driver.waitFor(() -> driver.shows("Laps"), 5000));
	}

	@Test
	public void aSessionSortsItsRacersTakesAFavouriteAndUpsellsLapTimes() {
		session(2011);
		String t = driver.texts();
		// Lena Weber at position 1 comes before Tom Ward at 2, and the summary line shows total
		// and best time as mm:ss.mmm and diff and gap in seconds.
		assertTrue(t, t.indexOf("1 | GER | #3 Lena Weber") < t.indexOf("2 | GBR | #18 Tom Ward")
				&& t.contains("Total | 03:10.900 | Best Lap | 2 | Best Time | 00:47.100 | Diff | 0.790 | Gap | 0.790"));
		// Switching the sort must put Tom Ward ahead of Lena Weber.
		driver.click("Sorted By Position");
		t = driver.texts();
		assertTrue(t, t.indexOf("#18 Tom Ward") < t.indexOf("#3 Lena Weber"));
		driver.press("Tom Ward", 1000);
		assertTrue(driver.shows("Add 'Tom Ward' to favorites?"));
		button(AlertDialog.BUTTON_POSITIVE);
		// Transponder 7002, Tom Ward's, must now be among this device's favourites on the server.
		assertTrue(driver.waitFor(() -> post("/v2/Results/FavoritedRacesRacers", "appSectionID=0").toString().contains("7002"), 5000));
		// A plain tap, without Plus, offers the upgrade; the negative button dismisses it.
		driver.press("Lena Weber", 0);
		assertTrue(driver.shows("Upgrade Available"));
		button(AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void lapTimesOpenAfterBuyingPlus() {
		// The store pays, so Purchase below grants Plus.
		PaidStore.pay();
		session(1011);
		driver.press("Maria Lopez", 0);
		// The prompt's positive button leads to UpgradeActivity.
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(driver.top() instanceof UpgradeActivity);
		assertTrue(driver.waitFor(() -> driver.shows("$4.99"), 5000));
		driver.click("Purchase");
		assertTrue(driver.shows("Upgraded"));
		// The negative button of the Upgraded dialog returns to the session.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(driver.top() instanceof ResultsSessionActivity);
		driver.press("Maria Lopez", 0);
		// Laps are listed fastest first: lap 2 at 01:00.655, lap 3 at 01:01.012, then lap 1 at
		// 01:03.901.
		assertTrue(driver.waitFor(() -> driver.shows("Lap | Pos | Time | 2 | 1 | 01:00.655 | 3 | 1 | 01:01.012 | 1 | 1 | 01:03.901"), 5000));
		assertTrue(((SlidingDrawer) driver.top().findViewById(R.id.hud_drawer)).isOpened());
	}

	@Test
	public void aRacersRacesThenItsResultsInOneRaceThenTheSession() throws Exception {
		// Favourites transponder 1234567, so John Smith is on the Favorite page to start the walk
		// from racer to race to session.
		post("/v2/Info/AddUpdateFavoriteRacer", "transponder=1234567&favorited=true&firstName=John&lastName=Smith");
		hub();
		driver.click("Favorite");
		assertTrue(driver.waitFor(() -> driver.shows("John Smith"), 5000));
		driver.press("John Smith", 0);
		assertTrue(driver.top() instanceof ResultsRacerActivity);
		assertTrue(driver.waitFor(() -> driver.shows("Spring Nationals") && driver.shows("Autumn Enduro"), 5000));
		driver.click("Spring Nationals");
		assertTrue(driver.top() instanceof ResultsRacerRaceActivity);
		assertTrue(driver.waitFor(() -> driver.shows("Feature Race"), 5000));
		// Qualifying shows place, best time and best lap; Feature Race shows place, total time and
		// lap count.
		assertTrue(driver.shows("2nd | 01:00.877 | Best Time: | 3 | Best Lap: | Qualifying")
				&& driver.shows("2nd | 06:15.890 | Total Time: | 6 | Laps: | Feature Race"));
		driver.click("Feature Race");
		assertTrue(driver.top() instanceof ResultsSessionActivity);
		assertTrue(driver.waitFor(() -> driver.shows("#7 John Smith"), 5000));
	}
}
