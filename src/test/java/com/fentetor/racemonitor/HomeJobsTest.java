/*
 * Each test starts the home activity on a phone screen, or on a large landscape one where marked
 * with TABLET, and waits for a known row before acting through Driver as a person would. Directory
 * contents are checked through listed(), which renders every group and child from the list's
 * adapter, so rows scrolled out of view still count and the order of sections can be asserted as
 * one string. Failure messages carry the screen's or the list's text, so a failing run shows what
 * was there.
 */
package com.fentetor.racemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fentetor.racemonitor.styles.Style;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Home screen jobs: the directory, its search, pins, sections with their styles, and the prompts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {
	/**
	 * Resource qualifiers for a wide landscape screen; tests that use it get the tablet layout,
	 * the others the default phone one.
	 */
	private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
	private final Driver driver = new Driver();
	private HomeFrameActivity home;

	@Before
	public void startHome() throws Exception {
		// Runs before the activity starts, so the first directory request made during start has
		// something to answer it.
		Servers.start();
		home = driver.start(HomeFrameActivity.class, new Intent());
		// The first load is asynchronous; this row shows that the directory has arrived before any
		// test acts on it.
		assertTrue(driver.texts(), showsSoon("Open Test Day"));
	}

	private boolean showsSoon(String text) {
		// Ten seconds covers a slow network round trip; the check is repeated after each short
		// idle, so a quick answer returns early.
		return driver.waitFor(() -> driver.shows(text), 10000);
	}

	private boolean listsSoon(String text) {
		return driver.waitFor(() -> listed().contains(text), 10000);
	}

	/** The directory's groups and rows as its adapter draws them, whether scrolled into view or not. */
	private String listed() {
		ExpandableListView list = (ExpandableListView) driver.top().findViewById(R.id.directory_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Groups are drawn as expanded and children with isLastChild false; the views are made
			// fresh and never attached to a window.
			collect(adapter.getGroupView(g, true, null, list), out);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				collect(adapter.getChildView(g, c, false, null, list), out);
			}
		}
		return out.toString();
	}

	/**
	 * Visibility is checked with getVisibility rather than isShown, because these adapter views
	 * have no window and isShown would be false for all of them. Whitespace runs collapse to one
	 * space, and an empty TextView adds nothing, not even a separator.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			String text = ((TextView) view).getText().toString().replaceAll("\\s+", " ");
			out.append(text.isEmpty() ? "" : text + " | ");
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private String title() {
		return String.valueOf(((SherlockFragmentActivity) driver.top()).getSupportActionBar().getTitle());
	}

	@Test
	public void browseRefreshAndAFailingServer() throws Exception {
		String listed = listed();
		assertTrue(listed, listed.startsWith("Results | Race Results | Followed Races | No followed races | "));
		// The date pattern accepts, for example, "6/14 9:05 AM - " after the track line, whatever
		// the day the test runs.
		assertTrue(listed, listed.matches(".*Free Races \\| Open Test Day \\| @ Road Atlanta \\| \\d+/\\d+ \\d+:\\d\\d [AP]M - .*"));
		assertTrue(listed, listed.contains("Current Races | Subscribe | Spring Nationals | @ Road America | "));
		assertTrue(listed, listed.contains("Upcoming Races | Subscribe | Summer Sprint | @ Mid-Ohio | "));
		// The live image sits beside the race name in the same row, so it is looked up from the
		// name's parent.
		View live = ((View) driver.find("Open Test Day").getParent()).findViewById(R.id.live_image);
		assertEquals(View.VISIBLE, live.getVisibility());
		driver.menu("Refresh");
		assertTrue(listsSoon("Winter Kart Classic"));
		// The API host is read from a system property; it is pointed at a port that
		// Servers.closedPort() gives so the next refresh fails, and restored in finally because
		// the property outlives this test.
		String host = System.getProperty("racemonitor.apiHost");
		System.setProperty("racemonitor.apiHost", "http://127.0.0.1:" + Servers.closedPort());
		try {
			driver.menu("Refresh");
			assertTrue(driver.texts(), showsSoon("Unable to load directory. Please try again."));
			// A failed refresh leaves no earlier rows showing.
			assertFalse(driver.shows("Open Test Day"));
		} finally {
			System.setProperty("racemonitor.apiHost", host);
		}
	}

	@Test
	@Config(qualifiers = TABLET)
	public void searchByNameOrTrackKeepsMatchesOverAReload() {
		driver.menu("Search");
		driver.type("Search", "kart");
		assertTrue(listed(), listsSoon("Upcoming Races | Subscribe | Winter Kart Classic"));
		assertFalse(listed().contains("Open Test Day"));
		driver.type("Search", "Atlanta");
		assertTrue(listed(), listed().contains("Free Races | Open Test Day | @ Road Atlanta"));
		assertFalse(listed().contains("Sunday Kart Cup"));
		driver.menu("Refresh");
		// A fixed wait, not waitFor: the filtered rows are already there, so a condition check
		// would pass before the reload lands and prove nothing.
		driver.idle(2000);
		assertTrue(listed(), listed().contains("Free Races | Open Test Day | @ Road Atlanta"));
		assertFalse(listed().contains("Sunday Kart Cup"));
		driver.type("Search", "zzz");
		// A query matching nothing leaves each section with its empty-state row.
		assertTrue(listed(), listed().contains("No free races | Current Races | Subscribe | No current races"));
		driver.type("Search", "");
		assertTrue(listed(), listed().contains("Sunday Kart Cup") && listed().contains("Summer Sprint"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void followAndStopFollowingARaceAndASeries() {
		// A long press on a row offers following the race or its series; the choice is picked by
		// its whole text.
		driver.longClick("Open Test Day");
		driver.click("Race: Open Test Day");
		assertTrue(listed(), listsSoon("Followed Races | Open Test Day"));
		driver.longClick("Sunday Kart Cup");
		driver.click("Series: Kart Series");
		// Following the series adds all of its races, so the followed section grows beyond the one
		// race.
		assertTrue(listed(), listsSoon("Followed Races | Open Test Day | @ Road Atlanta | "));
		assertTrue(listed(), listed().contains("Winter Kart Classic | @ Harbour Kart Centre | "));
		driver.longClick("Open Test Day");
		driver.click("Stop Following Race");
		assertTrue(listed(), listsSoon("Followed Races | Sunday Kart Cup"));
		driver.longClick("Sunday Kart Cup");
		// On a row followed only through its series, the long-press dialog is titled with the
		// series and offers to stop following it; Driver lists dialog text first, hence
		// startsWith.
		assertTrue(driver.texts(), driver.texts().startsWith("Kart Series | Stop Following Series"));
		driver.click("Stop Following Series");
		assertTrue(listed(), listsSoon("Followed Races | No followed races"));
	}

	@Test
	public void switchSectionsAndOpenSettingsAndHelpFromTheMenu() {
		// Kept to compare identity later: a section change must install a new drawable object, not
		// just redraw the old one.
		Drawable before = ((ImageView) home.findViewById(R.id.phone_background)).getDrawable();
		// Matches the home button's content description, which opens the section menu.
		driver.click("Navigate up");
		driver.click("Club Racing");
		assertTrue(listed(), listsSoon("Spring Nationals"));
		assertFalse(listed().contains("Sunday Kart Cup"));
		assertEquals("Club Racing", title());
		// Choosing the section sets the global style key and a custom style; Karting below returns
		// to a non-custom one.
		assertEquals("scca", Style.getStyleKey());
		assertTrue(Style.getStyle().isCustomStyle());
		Drawable club = ((ImageView) home.findViewById(R.id.phone_background)).getDrawable();
		assertNotSame(before, club);
		driver.click("Navigate up");
		driver.click("Karting");
		assertTrue(listed(), listsSoon("Winter Kart Classic"));
		assertFalse(listed().contains("Open Test Day"));
		assertEquals("Karting", title());
		assertFalse(Style.getStyle().isCustomStyle());
		assertNotSame(club, ((ImageView) home.findViewById(R.id.phone_background)).getDrawable());
		driver.click("Navigate up");
		driver.click("Settings");
		assertEquals("Settings", title());
		assertTrue(driver.texts(), driver.shows("Always show free races"));
		driver.click("Navigate up");
		driver.click("Help");
		assertTrue(driver.texts(), showsSoon("Open Help Website"));
	}

	@Test
	public void phoneWithoutSubscriptionPromptsToSubscribe() {
		// On a phone without a subscription only the subscribe prompt shows; the upgrade prompt
		// stays gone.
		assertEquals(View.VISIBLE, home.findViewById(R.id.subscription_prompt).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.upgrade_prompt).getVisibility());
		driver.click("Subscribe to follow current races live");
		assertTrue(driver.top() instanceof SubscriptionOptionsActivity);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletWithoutPlusPromptsToUpgrade() {
		// On a tablet the upgrade container shows instead, and its button leads to the upgrade
		// screen.
		assertEquals(View.VISIBLE, home.findViewById(R.id.upgrade_container).getVisibility());
		driver.click("Upgrade to Plus");
		assertTrue(driver.top() instanceof UpgradeActivity);
	}
}
