/*
 * Holds the helpers the other test classes import statically, plus tests of the start screen and
 * the drawer. pref() opens the same "pref" file the app uses, and startWithProfile fills it so the
 * app opens on the dashboard. shown() and waitFor() let tests wait for asynchronous screen changes
 * and requests by idling the main looper between checks.
 */
package de.ralnezo.xlsmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Used as the stored regId and as the key under which Backend records this device's data.
	 */
	static final String REG_ID = "device-1";

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	/** Starts the app as after a saved profile: it opens on the dashboard. */
	static MainActivity startWithProfile() {
		// With firstStart false, the app opens MainFragment. Start weight 80 and target 75 are the
		// base of the weight and graph expectations.
		pref().edit().putBoolean("firstStart", false).putString("regId", REG_ID)
				.putString("startgewicht", "80").putString("wunschgewicht", "75").commit();
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** The screen on top in R.id.main. */
	static Fragment shown(MainActivity activity) {
		// Pending commits from clicks are applied first, so the lookup sees the screen that was
		// just requested.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	static void openFromDrawer(MainActivity activity, int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		// Calls the drawer's item click listener with the row as position, just as a tap would.
		drawer.performItemClick(null, row, row);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of 20 ms, about ten seconds. Each round idles the main looper so posted
		// work and request callbacks can run before the condition is checked again.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static void waitForScreen(final MainActivity activity, final Class<?> screen) throws Exception {
		waitFor(() -> screen.isInstance(shown(activity)));
	}

	@Test
	public void firstStartShowsTheStartButton() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(shown(activity) instanceof InitFragment);
		assertNotNull(activity.findViewById(R.id.initButton));
	}

	@Test
	public void laterStartsShowTheDashboard() {
		assertTrue(shown(startWithProfile()) instanceof MainFragment);
	}

	@Test
	public void eachDrawerRowOpensItsScreen() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// The home item makes the toggle open the drawer.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		for (int i = 0; i < 50; i++) {
			// nothing draws here, so the drawer's slide is stepped by hand
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			drawerLayout.computeScroll();
		}
		assertTrue(drawerLayout.isDrawerOpen(drawer));
		Class<?>[] screens = { MainFragment.class, TwoFragment.class, ThreeFragment.class,
				FourFragment.class, GraphFragment.class, SixFragment.class, SevenFragment.class };
		// There must be exactly one drawer row for each screen.
		assertEquals(screens.length, drawer.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			openFromDrawer(activity, i);
			assertEquals(screens[i], shown(activity).getClass());
			if (shown(activity) instanceof GraphFragment) {
				// lets the graph's request end within this test
				GraphFragment graph = (GraphFragment) shown(activity);
				waitFor(() -> !graph.pDialog.isShowing());
			}
		}
	}
}
