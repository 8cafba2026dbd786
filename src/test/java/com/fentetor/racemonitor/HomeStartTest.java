/*
 * Checks which fragment the home activity puts in its content frame for the screen size: the
 * directory on a phone, the tablet home on a wide landscape screen. Both tests run the same helper
 * and differ only in the qualifiers from @Config.
 */
package com.fentetor.racemonitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fentetor.racemonitor.fragments.DirectoryFragment;
import com.fentetor.racemonitor.fragments.MenuFragment;
import com.fentetor.racemonitor.fragments.TabletHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
	private final Driver driver = new Driver();

	@Before
	public void servers() throws Exception {
		Servers.start();
	}

	/**
	 * Waits a fixed second rather than for a condition, since fragments are added through
	 * transactions run by the looper; String.valueOf gives "null" in the message when the frame
	 * holds nothing. The menu frame and directory view must be present on both sizes.
	 */
	private void assertHome(Class<? extends Fragment> content) {
		HomeFrameActivity home = driver.start(HomeFrameActivity.class, new Intent());
		driver.idle(1000);
		Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(shown), content.isInstance(shown));
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
		assertNotNull(home.findViewById(R.id.directory));
	}

	@Test
	public void phoneOpensTheDirectoryWithTheMenu() {
		assertHome(DirectoryFragment.class);
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletOpensTheTabletHome() {
		assertHome(TabletHomeFragment.class);
	}
}
