package de.ralnezo.xlsmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static Fragment shown(MainActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	@Test
	public void firstStartShowsTheStartButton() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(shown(activity) instanceof InitFragment);
		assertNotNull(activity.findViewById(R.id.initButton));
	}

	@Test
	public void laterStartsShowTheDashboard() {
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE)
				.edit().putBoolean("firstStart", false).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(shown(activity) instanceof MainFragment);
	}

	@Test
	public void eachDrawerRowOpensItsScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		Class<?>[] screens = { MainFragment.class, TwoFragment.class, ThreeFragment.class,
				FourFragment.class, GraphFragment.class, SixFragment.class, SevenFragment.class };
		assertEquals(screens.length, drawer.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
			ShadowLooper.idleMainLooper();
			assertEquals(screens[i], shown(activity).getClass());
		}
	}
}
